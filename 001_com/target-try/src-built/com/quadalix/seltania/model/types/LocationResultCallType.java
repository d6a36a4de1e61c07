package com.quadalix.seltania.model.types;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Tags a location request so its result can be routed to the right handler.
 */
@IntDef({LocationResultCallType.REFRESH_GEOFENCING, LocationResultCallType.PLACES_AUTOCOMPLETE, LocationResultCallType.PLACE_DETAILS})
@Retention(RetentionPolicy.SOURCE)
public @interface LocationResultCallType {
    int REFRESH_GEOFENCING = 0;
    int PLACES_AUTOCOMPLETE = 1;
    int PLACE_DETAILS = 2;
}
