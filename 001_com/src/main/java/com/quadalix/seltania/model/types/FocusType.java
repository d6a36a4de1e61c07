/*
 * Int codes for focus filters plus helpers that turn a set of them into a comma separated string
 * and back again.
 */
package com.quadalix.seltania.model.types;

import android.text.TextUtils;

import com.quadalix.seltania.v2.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FocusType {
    public static final int TODAY = 0;
    public static final int HIGH_PRIORITY = 1;
    public static final int TOMORROW = 2;
    public static final int NEXT_3_DAYS = 3;
    public static final int NEXT_7_DAYS = 4;
    public static final int NEXT_30_DAYS = 5;
    public static final int NEXT_6_MONTHS = 6;
    public static final int NEXT_12_MONTHS = 7;
    /**
     * Codes 8, 10 and 12 are not assigned here, so the numbering has gaps.
     */
    public static final int NO_DUE_DATE = 9;
    public static final int STARRED = 11;
    public static final int OVERDUE = 13;
    public static final int THIS_WEEK = 14;
    public static final int IN_PROGRESS = 15;

    /**
     * Splits on commas, trims each part, skips empty parts and keeps duplicates and input order,
     * so "0, 4,,x,13" yields [0, 4, 13].
     */
    public static List<Integer> fromString(String csv) {
        List<String> elems = StringUtils.split(csv, ",");
        List<Integer> result = new ArrayList<>();
        for(String elem : elems) {
            elem = elem.trim();
            if (!TextUtils.isEmpty(elem)) {
                try {
                    // A catch on Throwable also drops numbers too large for an int, such as
                    // "99999999999", without stopping the loop.
                    result.add(Integer.parseInt(elem));
                } catch (Throwable t) {
                    // Skip values that are not numbers
                }
            }
        }

        return result;
    }

    /**
     * Joins the values with commas and no spaces, for example [0, 4, 13] becomes "0,4,13", and an
     * empty collection gives ""; fromString reads this format back.
     */
    public static String toString(Collection<Integer> values) {
        // Capacity of three characters per value fits a one or two digit code plus a comma.
        StringBuilder result = new StringBuilder(values.size() * 3);

        for(int value : values) {
            if (result.length() > 0) result.append(",");
            result.append(value);
        }

        return result.toString();
    }

}
