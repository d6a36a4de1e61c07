package com.quadalix.seltania.model.types;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Source-only int constants for the kind of alarm; lint checks values passed where AlarmType is
 * declared.
 */
@IntDef({AlarmType.SOUND, AlarmType.MESSAGE, AlarmType.SMS, AlarmType.EMAIL, AlarmType.PROCEDURE})
@Retention(RetentionPolicy.SOURCE)
public @interface AlarmType {
    int SOUND = 0;
    int MESSAGE = 1;
    int SMS = 2;
    int EMAIL = 3;
    int PROCEDURE = 4;
}
