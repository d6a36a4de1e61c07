package com.quadalix.seltania.model.types;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Source-only badge count kinds; the values run from 0 to 10 with no gaps.
 */
@IntDef({BadgeType.ALL, BadgeType.OVERDUE, BadgeType.TODAY, BadgeType.TOMORROW, BadgeType.HI_PRIO, BadgeType.STARRED, BadgeType.NEXT_3_DAYS, BadgeType.NEXT_WEEK, BadgeType.NEXT_MONTH, BadgeType.NEXT_6_MONTHS, BadgeType.NEXT_YEAR})
@Retention(RetentionPolicy.SOURCE)
public @interface BadgeType {
     int ALL = 0;
     int OVERDUE = 1;
     int TODAY = 2;
     int TOMORROW = 3;
     int HI_PRIO = 4;
     int STARRED = 5;
     int NEXT_3_DAYS = 6;
     int NEXT_WEEK = 7;
     int NEXT_MONTH = 8;
     int NEXT_6_MONTHS = 9;
     int NEXT_YEAR = 10;
}
