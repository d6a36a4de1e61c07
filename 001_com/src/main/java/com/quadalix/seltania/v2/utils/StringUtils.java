/*
 * Holds stateless string helpers. The splitting functions share one core: splitLimit and
 * splitTokens both call splitInternal with preserveAllTokens true. splitInternal cuts at a whole
 * separator string and hands an empty separator to splitTokensInternal for whitespace splitting.
 * replaceAll and replaceLimit likewise both go through replaceInternal with case-sensitive
 * matching.
 */
package com.quadalix.seltania.v2.utils;

import android.util.Base64;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class StringUtils {
    /**
     * True when str equals any of strings, ignoring case; a null str matches nothing, and a null
     * element throws NullPointerException.
     */
    public static boolean containsIgnoreCase(String str, String... strings) {
        for (String string : strings) {
            if (string.equalsIgnoreCase(str))
                return true;
        }

        return false;
    }

    /** Whether str equals one of the candidates; a null str equals none. */
    public static boolean equalsAny(String str, String... candidates) {
        for (String candidate : candidates) {
            if (candidate.equals(str))
                return true;
        }

        return false;
    }

    public static String getGoogleDomain() {
        Locale locale = Locale.getDefault();
        if (locale != null) {
            if (locale.getISO3Country().toLowerCase().equals("gbr")) {
                return "www.google.co.uk";
            } else if (locale.getISO3Country().toLowerCase().equals("fra")) {
                return "www.google.fr";
            } else if (locale.getISO3Country().toLowerCase().equals("deu")) {
                return "www.google.de";
            } else if (locale.getISO3Country().toLowerCase().equals("rus")) {
                return "www.google.ru";
            } else if (locale.getISO3Country().toLowerCase().equals("pak")) {
                return "www.google.com.pk";
            } else if (locale.getISO3Country().toLowerCase().equals("ind")) {
                return "www.google.co.in";
            } else if (locale.getISO3Country().toLowerCase().equals("aus")) {
                return "www.google.com.au";
            } else if (locale.getISO3Country().toLowerCase().equals("idn")) {
                return "www.google.co.id";
            } else if (locale.getISO3Country().toLowerCase().equals("hkg")) {
                return "www.google.com.hk";
            } else if (locale.getISO3Country().toLowerCase().equals("chn")) {
                return "www.google.ch";
            } else if (locale.getISO3Country().toLowerCase().equals("are")) {
                return "www.google.ae";
            } else if (locale.getISO3Country().toLowerCase().equals("dnk")) {
                return "www.google.dk";
            } else if (locale.getISO3Country().toLowerCase().equals("fsm")) {
                return "www.google.fm";
            } else if (locale.getISO3Country().toLowerCase().equals("pol")) {
                return "www.google.pl";
            } else if (locale.getISO3Country().toLowerCase().equals("sau")) {
                return "www.google.com.sa";
            } else if (locale.getISO3Country().toLowerCase().equals("nzl")) {
                return "www.google.com.nz";
            } else if (locale.getISO3Country().toLowerCase().equals("usa")) {
                return "www.google.com";
            }
        }

        return ("www.google.com");
    }

    public static String escapeSql(String term) {
        if (term == null)
            return null;
        // Doubles every single quote so the term can sit inside a quoted SQL literal: it's becomes
        // it''s.
        return (term.replaceAll("'", "''"));
    }

    /**
     * Returns one asterisk per UTF-16 char, so 'abc' gives '***'; the length of the text stays
     * visible.
     */
    public static String maskString(String text) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            b.append("*");
        }

        return (b.toString());
    }

    /**
     * Determines if RTL should be applied to a string.
     * It looks at the first non-whitespace character and checks whether it falls in the
     * Hebrew or Arabic ranges, or is the right-to-left embedding mark.
     *
     * @param notes the string being evaluated
     * @return true if rtl should be applied to the string
     */
    public static boolean isRightToLeft(String notes) {
        if (notes == null) return false;
        // Stays 0 for an empty string, which falls outside every range and returns false.
        char firstChar = (char) 0;
        for (int i = 0; i < notes.length(); i++) {
            firstChar = notes.charAt(i);
            // Skips spaces and control characters (code 32 and below); in an all-blank string, the
            // last character is the one tested.
            if (firstChar > (char) 32)
                break;
        }
        // For example, '  שלום' skips the spaces, tests ש and returns true.
        if (firstChar >= '\u0590' && firstChar <= '\u05f0')
            return true;
        return firstChar >= '\u0600' && firstChar <= '\u06ff'
            || firstChar >= '\u0750' && firstChar <= '\u077f'
            || firstChar == '\u202b';
    }

    /**
     * The prefix of the fixed ids of the system lists. It is empty: the lists carry the same ids on
     * every device, as the system groups do.
     */
    public static String idPrefix() {
        return "";
    }

    public static String randomId() {
        // A random UUID without its dashes: 32 lowercase hex characters.
        return (UUID.randomUUID().toString().replaceAll("-", "").toLowerCase());
    }

    public static String join(ArrayList<String> array, String separator) {
        // A separator follows every element and the last one is then cut off: [a, b] with ', '
        // gives 'a, b, ', then 'a, b'. An empty list gives ''.
        StringBuilder buffer = new StringBuilder("");

        for (String string : array) {
            buffer.append(string);
            buffer.append(separator);
        }

        if (array.size() > 0)
            buffer.setLength(buffer.length() - separator.length());

        return (buffer.toString());
    }

    public static ArrayList<String> split(String source, String delimeter) {
        ArrayList<String> array = new ArrayList<>();

        if (source == null || delimeter == null)
            return (array);

        // String.split takes a regular expression, so '.' or '|' must be escaped, and trailing
        // empty strings are dropped: 'a,,b,' with ',' gives [a, '', b].
        String[] splitted = source.split(delimeter);
        for (String entry : splitted) {
            array.add(entry);
        }

        return (array);
    }

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static String decodeBase64(@androidx.annotation.NonNull String src) {
        try {
            // Any decoding failure, such as input that is not valid Base64, yields an empty string
            // instead of an exception.
            return new String(Base64.decode(src, Base64.DEFAULT), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Cuts at the whole separatorChars string into at most max pieces, the last holding the rest:
     * ('a::b::c', '::', 2) gives [a, b::c]. A max of zero or less sets no limit.
     */
    public static String[] splitLimit(String str, String separatorChars, int max) {
        return splitInternal(str, separatorChars, max, true);
    }

    private static String[] splitInternal(String str, String separatorChars, int max, boolean preserveAllTokens) {
        if (str == null) {
            return null;
        }
        int len = str.length();
        int idx = 0;
        if (len == 0) {
            return new String[0];
        }
        if (separatorChars == null || separatorChars.equals("")) {
            // Split on whitespace.
            return splitTokensInternal(str, null, max, preserveAllTokens);
        }
        int separatorCharLen = separatorChars.length();

        ArrayList<String> list = new ArrayList<String>();
        // Tokens added so far plus one; comparing it with max before the increment tells when the
        // next token is the last one allowed.
        int sizePlus1 = 1;
        int i = 0;
        while (idx < len) {
            idx = str.indexOf(separatorChars, i);
            if (idx > -1) {
                // A separator right at i, at the start or just after another separator, yields an
                // empty token: '::a' gives ['', a] and 'a::::b' gives [a, '', b].
                if (idx <= i) {
                    if (preserveAllTokens) {
                        if (sizePlus1++ == max) {
                            // The last allowed token takes the rest of the string
                            list.add(str.substring(i));
                            idx = len;
                        } else {
                            list.add("");
                        }
                    }

                    i = idx + separatorCharLen;
                    continue;
                }

                if (sizePlus1++ != max) {
                    list.add(str.substring(i, idx));
                    i = idx + separatorCharLen;
                    continue;
                }
                list.add(str.substring(i));
            } else {
                // No separator remains, so the rest becomes the last token; it is empty when the
                // string ends with a separator, so 'a::' gives [a, ''].
                list.add(str.substring(i));
            }
            // Ends the loop once the final token is added.
            idx = len;
        }
        return list.toArray(new String[list.size()]);
    }

    public static String encodeBase64(@NonNull String data) {
        // getBytes uses the platform default charset while decodeBase64 reads UTF-8; DEFAULT
        // output is wrapped into lines and ends with a newline.
        return Base64.encodeToString(data.getBytes(), Base64.DEFAULT);
    }

    public static String[] splitTokens(String str, String separatorChars) {
        return splitInternal(str, separatorChars, -1, true);
    }

    /**
     * A null separatorChars splits on any whitespace, a single character splits on that character,
     * and a longer string splits on any one of its characters. With preserveAllTokens, each
     * separator ends a token, so 'a  b' gives [a, '', b].
     */
    private static String[] splitTokensInternal(String str, String separatorChars, int max, boolean preserveAllTokens) {
        if (str == null) {
            return null;
        }
        int len = str.length();
        if (len == 0) {
            return new String[0];
        }
        List<String> list = new ArrayList<String>();
        int sizePlus1 = 1;
        int i = 0, start = 0;
        boolean match = false;
        boolean lastMatch = false;
        if (separatorChars == null) {
            // Optimise null search case
            while (i < len) {
                if (Character.isWhitespace(str.charAt(i))) {
                    if (match || preserveAllTokens) {
                        lastMatch = true;
                        // When the next token is the last one allowed, i jumps to the end so that
                        // token takes the rest of the string, separators included; clearing
                        // lastMatch stops the trailing empty token added below.
                        if (sizePlus1++ == max) {
                            i = len;
                            lastMatch = false;
                        }
                        list.add(str.substring(start, i));
                        match = false;
                    }
                    start = ++i;
                    continue;
                }
                lastMatch = false;
                match = true;
                i++;
            }
        } else if (separatorChars.length() == 1) {
            // Optimise 1 character case
            char sep = separatorChars.charAt(0);
            while (i < len) {
                if (str.charAt(i) == sep) {
                    if (match || preserveAllTokens) {
                        lastMatch = true;
                        if (sizePlus1++ == max) {
                            i = len;
                            lastMatch = false;
                        }
                        list.add(str.substring(start, i));
                        match = false;
                    }
                    start = ++i;
                    continue;
                }
                lastMatch = false;
                match = true;
                i++;
            }
        } else {
            // Optimise 2+ character case
            while (i < len) {
                if (separatorChars.indexOf(str.charAt(i)) >= 0) {
                    if (match || preserveAllTokens) {
                        lastMatch = true;
                        if (sizePlus1++ == max) {
                            i = len;
                            lastMatch = false;
                        }
                        list.add(str.substring(start, i));
                        match = false;
                    }
                    start = ++i;
                    continue;
                }
                lastMatch = false;
                match = true;
                i++;
            }
        }
        // A trailing separator leaves lastMatch set, which adds a final empty token: 'a ' gives
        // [a, ''].
        if (match || (preserveAllTokens && lastMatch)) {
            list.add(str.substring(start, i));
        }
        return list.toArray(new String[list.size()]);
    }

    public static String replaceAll(String text, String searchString, String replacement) {
        return replaceLimit(text, searchString, replacement, -1);
    }

    public static String replaceLimit(String text, String searchString, String replacement, int max) {
        return replaceInternal(text, searchString, replacement, max, false);
    }

    private static String replaceInternal(String text, String searchString, String replacement, int max, boolean ignoreCase) {
        // An empty text or search string, a null replacement or a max of 0 returns text unchanged;
        // a negative max replaces every occurrence.
        if (isEmpty(text) || isEmpty(searchString) || replacement == null || max == 0) {
            return text;
        }
        String searchText = text;
        if (ignoreCase) {
            // Matching runs on the lowercased copy, but the pieces appended below come from the
            // original text.
            searchText = text.toLowerCase();
            searchString = searchString.toLowerCase();
        }
        int start = 0;
        int end = searchText.indexOf(searchString, start);
        if (end == -1) {
            return text;
        }
        int replLength = searchString.length();
        int increase = replacement.length() - replLength;
        increase = (increase < 0 ? 0 : increase);
        // Sizes the buffer for the growth of up to 64 replacements, or 16 when unlimited: 'aXbXc'
        // with X replaced by YY and max -1 starts at 5 + 16 = 21.
        increase *= (max < 0 ? 16 : (max > 64 ? 64 : max));
        StringBuilder buf = new StringBuilder(text.length() + increase);
        while (end != -1) {
            buf.append(text, start, end).append(replacement);
            start = end + replLength;
            // Counts down the replacements left; starting from a negative max, it never reaches 0.
            if (--max == 0) {
                break;
            }
            end = searchText.indexOf(searchString, start);
        }
        buf.append(text, start, text.length());
        return buf.toString();
    }
}
