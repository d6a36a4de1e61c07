/*
 * Orders strings naturally, so digit runs compare by numeric size and not character by character.
 * compare walks both toString() values in step, skipping space characters and '0', and where both
 * sides reach a digit it passes the rest of each string to compareDigitRuns. Equal runs fall back
 * to char-by-char comparison, and charAtOrZero gives a 0 char past the end. For example, "file9"
 * sorts before "file10" because the run "10" is longer.
 */
package com.samsung.sdraw;

import java.io.Serializable;
import java.util.Comparator;

public class NaturalOrderComparator implements Serializable, Comparator {
    // Compares two digit runs: the longer run wins, otherwise the first differing digit decides.
    int compareDigitRuns(String s1, String s2) {
        int result = 0;

        int pos1 = 0;
        int pos2 = 0;
        while (true) {
            char ch1 = charAtOrZero(s1, pos1);
            char ch2 = charAtOrZero(s2, pos2);

            // Both runs ended at the same length, so the first differing digit stored in result
            // decides, or 0 if none differed.
            if (!Character.isDigit(ch1) && !Character.isDigit(ch2)) {
                return result;
            }

            // Only one run has ended, so it is shorter: "99" against "123" returns -1 even though
            // 9 > 1.
            if (!Character.isDigit(ch1)) {
                return -1;
            }
            if (!Character.isDigit(ch2)) {
                return 1;
            }

            if (ch1 < ch2) {
                if (result == 0) {
                    result = -1;
                }
            } else if (ch1 > ch2) {
                if (result == 0) {
                    result = 1;
                }
            } else if (ch1 == 0 && ch2 == 0) {
                return result;
            }

            pos1++;
            pos2++;
        }
    }

    static char charAtOrZero(String str, int pos) {
        if (pos >= str.length()) {
            return 0;
        }
        return str.charAt(pos);
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        // Null arguments throw NullPointerException here.
        String s1 = obj1.toString();
        String s2 = obj2.toString();

        int pos1 = 0;
        int pos2 = 0;

        while (true) {
            char ch1 = charAtOrZero(s1, pos1);
            char ch2 = charAtOrZero(s2, pos2);

            // Counts '0' characters skipped on this pass, and a space resets the count; both
            // counts restart on each pass, so only the pass that reaches the ends uses them.
            int trailingZeros1 = 0;
            while (Character.isSpaceChar(ch1) || ch1 == '0') {
                if (ch1 == '0') {
                    trailingZeros1++;
                } else {
                    trailingZeros1 = 0;
                }
                pos1++;
                ch1 = charAtOrZero(s1, pos1);
            }

            int trailingZeros2 = 0;
            while (Character.isSpaceChar(ch2) || ch2 == '0') {
                if (ch2 == '0') {
                    trailingZeros2++;
                } else {
                    trailingZeros2 = 0;
                }
                pos2++;
                ch2 = charAtOrZero(s2, pos2);
            }

            if (Character.isDigit(ch1) && Character.isDigit(ch2)) {
                String run1 = s1.substring(pos1);
                String run2 = s2.substring(pos2);

                int result = compareDigitRuns(run1, run2);
                if (result != 0) {
                    return result;
                }
            }

            // When both strings end together, zeros skipped just before the end break the tie:
            // "a0" against "a" returns 1 - 0 = 1.
            if (ch1 == 0 && ch2 == 0) {
                return trailingZeros1 - trailingZeros2;
            } else if (ch1 < ch2) {
                return -1;
            } else if (ch1 > ch2) {
                return 1;
            }

            pos1++;
            pos2++;
        }
    }
}
