/*
 * Small static string helpers: picking a country search host from the default locale, doubling
 * quotes for SQL-style literals, joining and splitting lists, a case-insensitive membership test
 * and right-to-left detection.
 */
package com.quadalix.seltania.util;

import java.util.ArrayList;
import java.util.Locale;

public class StringUtils {
    public static String getGoogleDomain() {
        String retVal = "www.google.com";
        Locale current = Locale.getDefault();
        if (current != null) {
            if (current.getISO3Country().toLowerCase().equals("gbr")) {
                retVal = "www.google.co.uk";
            } else if (current.getISO3Country().toLowerCase().equals("fra")) {
                retVal = "www.google.fr";
            } else if (current.getISO3Country().toLowerCase().equals("deu")) {
                retVal = "www.google.de";
            } else if (current.getISO3Country().toLowerCase().equals("rus")) {
                retVal = "www.google.ru";
            } else if (current.getISO3Country().toLowerCase().equals("pak")) {
                retVal = "www.google.com.pk";
            } else if (current.getISO3Country().toLowerCase().equals("ind")) {
                retVal = "www.google.co.in";
            } else if (current.getISO3Country().toLowerCase().equals("aus")) {
                retVal = "www.google.com.au";
            } else if (current.getISO3Country().toLowerCase().equals("idn")) {
                retVal = "www.google.co.id";
            } else if (current.getISO3Country().toLowerCase().equals("hkg")) {
                retVal = "www.google.com.hk";
            } else if (current.getISO3Country().toLowerCase().equals("chn")) {
                retVal = "www.google.ch";
            } else if (current.getISO3Country().toLowerCase().equals("are")) {
                retVal = "www.google.ae";
            } else if (current.getISO3Country().toLowerCase().equals("dnk")) {
                retVal = "www.google.dk";
            } else if (current.getISO3Country().toLowerCase().equals("fsm")) {
                retVal = "www.google.fm";
            } else if (current.getISO3Country().toLowerCase().equals("pol")) {
                retVal = "www.google.pl";
            } else if (current.getISO3Country().toLowerCase().equals("sau")) {
                retVal = "www.google.com.sa";
            } else if (current.getISO3Country().toLowerCase().equals("nzl")) {
                retVal = "www.google.com.nz";
            } else if (current.getISO3Country().toLowerCase().equals("usa")) {
                retVal = "www.google.com";
            }
        }


        return retVal;
    }


    /**
     * Doubles every single quote, so O'Neil becomes O''Neil; null passes through as null.
     */
    public static String escapeQuotes(String src) {
        if (src != null)
            return  src.replaceAll("'", "''");
        else
            return null;
    }

    /**
     * Appends a separator after every word and then cuts the last one off: [a, b] with ", " builds
     * "a, b, " and trims to "a, b". An empty list gives an empty string.
     */
    public static String joinStrings(ArrayList words, String separator) {
        StringBuilder sb = new StringBuilder("");
        for(String word : (ArrayList<String>) words) {
            sb.append(word).append(separator);
        }
        if (words.size() > 0)
            sb.delete(sb.length() - separator.length(), sb.length());
        return sb.toString();
    }

    /**
     * The separator is a regular expression for String.split, and trailing empty pieces are
     * dropped: "a,,b," split on "," gives [a, , b]. Null input or separator gives an empty list.
     */
    public static ArrayList splitToList(String input, String separator)
    {
        ArrayList retval = new ArrayList();

        if (input != null && separator != null) {
            String[] split = input.split(separator);
            for (String str : split)
                retval.add(str);
        }

        return retval;
    }

    /**
     * Stops at the first entry equal to testString ignoring case; a null testString matches
     * nothing.
     */
    public static boolean containsIgnoreCase(String testString, String... strings) {
        boolean found = false;

        for (String str : strings) {
            if (str.equalsIgnoreCase(testString)) {
                found = true;
                break;
            }
        }

        return found;
    }

    /**
     * Detects RTL string by its first non-whitespace character.
     *
     * @param text the text to test for rtl
     * @return true if text is rtl
     */
    public static boolean isRtl(String text) {
        // Skips leading characters at or below the space code; if the text is empty or made only
        // of such characters, the tested char is in no right-to-left range and the result is
        // false.
        if (text != null) {
            char dir = 0;
            for (int i = 0; i < text.length(); i++) {
                dir = text.charAt(i);
                if (dir > ' ') {
                    break;
                }
            }
            // Hebrew block, then the Arabic and Arabic Supplement blocks, and the right-to-left
            // embedding mark U+202B.
            if (((int)dir) >= 0x0590 && ((int)dir) <= 0x05F0)
                return true;
            else if(
                    ((int)dir) >= 0x0600 && ((int)dir) <= 0x06FF
                    || ((int)dir) >= 0x0750 && ((int)dir) <= 0x077F
                    || ((int)dir) == 0x202B)
                return true;
        }
        return false;
    }
}
