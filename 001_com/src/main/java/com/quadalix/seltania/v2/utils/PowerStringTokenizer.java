/*
 * Splits a string into tokens at any of several multi-character delimiters, then serves them by
 * index or through a forward cursor. The constructors tokenize once into the tokens list.
 * hasMoreTokens and nextToken advance position over that list, and reset rewinds it without
 * tokenizing again.
 */
package com.quadalix.seltania.v2.utils;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;

public class PowerStringTokenizer {
   private LinkedList<String> tokens = new LinkedList<String>();
   private int position = 0;

   public PowerStringTokenizer(String src, String... delim) {
      this(src, Arrays.asList(delim));
   }

   public PowerStringTokenizer(String src, Collection<String> delim) {
      tokenize(src, delim);
   }

   /**
    * A null or empty source leaves the list empty, so countTokens returns 0.
    */
   protected void tokenize(String src, Collection<String> delim) {
      if (src == null || TextUtils.isEmpty(src))
         return;

      int srcLen = src.length();
      int tokenStart = 0;

      for (int i = 0; i < srcLen; i++) {
         int len;

         if ((len = matchDelimiter(src, i, delim)) > 0) {
            // Every delimiter ends a token, so one at the start or right after another leaves an
            // empty token and fields keep their places. The next cut starts after the delimiter.
            tokens.add(src.substring(tokenStart, i));
            tokenStart = i + len;
            // Together with the loop's i++, this moves i to the first character after the
            // delimiter.
            i += len - 1;
         }

         // At the last character, whatever follows the last delimiter becomes the final token;
         // when a delimiter ends the string, tokenStart equals srcLen and no trailing empty token
         // is added.
         if (i == srcLen - 1 && tokenStart < srcLen) {
            tokens.add(src.substring(tokenStart, srcLen));
         }
      }
   }

   /**
    * Delimiters are tried in collection order and the first match wins, so where one delimiter
    * starts with another, the longer should come first. Returns the matched length, or 0 for no
    * match.
    */
   protected int matchDelimiter(String s, int pos, Collection<String> delim) {
      for (String aDelim : delim) {
         if (aDelim.length() + pos <= s.length()) {
            String subStr = s.substring(pos, aDelim.length() + pos);

            if (subStr.equals(aDelim)) {
               return aDelim.length();
            }
         }
      }

      return 0;
   }

   public boolean hasMoreTokens() {
      return position < tokens.size();
   }

   public String nextToken() throws ArrayIndexOutOfBoundsException {
      try {
         // position advances even past the end; an out-of-range get then makes this return null
         // instead of throwing.
         return tokens.get(position++);
      } catch (Throwable e) {
         return null;
      }
   }

   public void reset() {
      position = 0;
   }

   public int countTokens() {
      return tokens.size();
   }

   public String getToken(int index) throws ArrayIndexOutOfBoundsException {
      try {
         return tokens.get(index);
      } catch (Throwable e) {
         throw new ArrayIndexOutOfBoundsException(index);
      }
   }

   public static void main(String[] args) {
      LinkedList<String> delim = new LinkedList<>();

      delim.add(" and ");
      delim.add(" or ");
      // Yields six tokens, from 'select * from table where x=1' to 'yyy-xxx-1'; the trailing ' or
      // ' adds no empty token.
      String testString = "select * from table where x=1 and y=0 and z=3 or www=555 and xxx=7 or yyy-xxx-1 or ";
      PowerStringTokenizer t = new PowerStringTokenizer(testString, delim);

      System.out.println("Test string: " + testString);
      System.out.println("Total tokens found: " + t.countTokens());
      System.out.println("Tokens found:\n");

      while (t.hasMoreTokens()) {
         System.out.println("   " + t.nextToken());
      }
   }
}
