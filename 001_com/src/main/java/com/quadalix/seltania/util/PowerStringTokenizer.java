package com.quadalix.seltania.util;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Splits a string on multi-character delimiters, tested in the order given; the first one that
 * matches at a position wins.
 */
public class PowerStringTokenizer {

    private LinkedList tokens = new LinkedList();
    private int position = 0;

    public PowerStringTokenizer(String str, Collection delimiters) {
        tokenize(str, delimiters);
    }

    public PowerStringTokenizer(String str, String... delimiters) {
        this(str, Arrays.asList(delimiters));
    }

    /**
     * Returns the length of the matched delimiter, or 0 if none matches at offset.
     */
    protected int matchDelimiterAt(String str, int offset, Collection delimiterList) {
        int subStringLength = 0;
        for (Iterator i = delimiterList.iterator(); i.hasNext(); ) {
            String del = (String) i.next();
            if (del.length() + offset <= str.length()) {
                subStringLength = del.length();
                if (str.substring(offset, del.length() + offset).equals(del)) {
                    return subStringLength;
                }
            }
        }
        return 0;
    }

    protected void tokenize(String str, Collection delimiterList) {
        if (str == null || TextUtils.isEmpty(str))
            return;
        int length = str.length();
        int start = 0;
        int offset = 0;
        while (offset < length) {
            // try to detect a delimiter at current position
            int numberOfDelimiterCharactersConsumed = matchDelimiterAt(str, offset, delimiterList);
            // if we have a match then we extract a token
            if (numberOfDelimiterCharactersConsumed > 0) {
                // A delimiter at the start of the string, or straight after another delimiter,
                // leaves an empty token, so fields keep their places.
                tokens.add(str.substring(start, offset));
                start = offset + numberOfDelimiterCharactersConsumed;
                // Additionally we consume the offset-pointer by the number
                // of chars of the delimiter, less the one the loop adds.
                offset += numberOfDelimiterCharactersConsumed - 1;
            }

            // The remainder becomes the last token only when the loop visits the final index. A
            // trailing delimiter adds no empty token.
            if (offset == length - 1 && start < length) {
                tokens.add(str.substring(start, length));
            }
            offset++;
        }
    }

    /**
     * Returns null instead of throwing once the tokens are used up; callers rely on this for
     * missing fields.
     */
    public String nextToken() {
        String token;
        try {
            token = (String) tokens.get(position++);
        } catch (Throwable e) {
            token = null;
        }

        return token;
    }

    public boolean hasMoreTokens() {
        return (position < tokens.size());
    }

    public void reset() {
        position = 0;
    }

    /**
     * Random access that is not affected by position; a bad index is rethrown as
     * ArrayIndexOutOfBoundsException.
     */
    public String getToken(int index) {
        try {
            return (String) tokens.get(index);
        } catch (Throwable e) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
    }

    public int countTokens() {
        return tokens.size();
    }

    public static void runDemo(String[] args) {
        LinkedList delimiters = new LinkedList();
        delimiters.add(" and ");
        delimiters.add(" or ");

        String teststr = "select * from table where x=1 and y=0 and z=3 or www=555 and xxx=7 or yyy-xxx-1 or ";
        PowerStringTokenizer pst = new PowerStringTokenizer(teststr, delimiters);

        System.out.println("Test string: " + teststr);
        System.out.println("Total tokens found: " + pst.countTokens());
        System.out.println("Tokens found:\n");

        while (pst.hasMoreTokens()) {
            System.out.println("   " + pst.nextToken());
        }
    }
}
