package com.quadalix.seltania.model.types;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Each value except CUSTOM is a server base URL; CUSTOM is a marker string, not a URL.
 */
@Retention(RetentionPolicy.SOURCE)
 @StringDef({CalDAVServerType.CUSTOM, CalDAVServerType.FASTMAIL, CalDAVServerType.ICLOUD, CalDAVServerType.FRUUX, CalDAVServerType.YAHOO})
public @interface CalDAVServerType {
   String CUSTOM = "CUSTOM_CALDAV_SERVER";
   String FASTMAIL = "https://caldav.fastmail.com";
   String ICLOUD = "https://caldav.icloud.com";
   String FRUUX = "https://dav.fruux.com:443";
   String YAHOO = "https://yahoo.com";
}
