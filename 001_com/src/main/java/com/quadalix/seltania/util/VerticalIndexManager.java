/*
 * Produces string sort keys so that an item can be placed between two neighbours without
 * renumbering the others. Keys use a 64-symbol alphabet in ASCII order, so plain String comparison
 * matches list position. appendIndex walks both bounds character by character, taking the midpoint
 * symbol until it finds one that differs from both bounds, then pads with random symbols.
 * generateIndexes builds several keys by repeatedly filling the gaps between keys it has already
 * made.
 */
package com.quadalix.seltania.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * A small class to handle indexes when reordering is necessary.
 * <p/>
 * Used chars (sort order):
 * -.0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz
 */
public class VerticalIndexManager {

	/**
	 * appendIndex throws once a key grows past this many characters.
	 */
	private static final int maxLength = 50;
	/**
	 * After a distinguishing character is found, random padding continues through position 26;
	 * e.g. a key that diverges at position 3 ends up 27 characters long.
	 */
	private static final int halfLength = 25;
	private static Random random = new Random();

	private static char midpointChar(char a, char b) {
		int aInt = charToIndex(a);
		int bInt = charToIndex(b);

		// Floor average of the two positions, e.g. '0' (2) and 'z' (63) give 32, which is 'U'.
		// An upper symbol below the lower one means the bounds already differ; only 'z' limits.
		if (bInt < aInt) {
			bInt = 63;
		}
		int avg = aInt + Math.abs(bInt - aInt) / 2;

		return indexToChar(avg);
	}

	static char indexToChar(int i) {
		// Maps a position 0..63 onto the sorted alphabet '-', '.', 0-9, A-Z, a-z.
		if (i < 2) {
			return (char) (45 + i);
			// '-.' = (45, 46)
		} else if (i < 12) {
			return (char) (48 - 2 + i);
			// '0123456789' = (48, 49, 50, 51, 52, 53, 54, 55, 56, 57)
		} else if (i < 38) {
			return (char) (65 - 12 + i);
			// A-Z = (65, ..., 90)
		} else {
			return (char) (97 - 38 + i);
			// a-z = (97, ..., 122)
		}

	}

	private static char charAt(String s, int i) {
		return s.charAt(i);
	}

	static int charToIndex(char c) {
		// This is the inverse of indexToChar.
		if (c < 48) {
			return c - 45;
			// '-.'

		} else if (c < 65) {
			return c - 48 + 2;
			// '0123456789'

		} else if (c < 97) {
			return c - 65 + 12;
			// 'A-Z'

		} else {
			return c - 97 + 38;
			// 'a-z'

		}
	}

	/**
	 * Generates a vertical index that lies before indexAfter
	 *
	 * @param indexAfter The index before which to generate the new index
	 *
	 * @return The new index
	 */
	public static String generateIndex(String indexAfter) {
		return generateIndexBetween(null, indexAfter);
	}

	/**
	 * Generates an index that should lie between indexBefore and IndexAfter.
	 * If any of the parameters is null or empty, the following applies:
	 * - If indexBefore is empty/null, generate an index before indexAfter
	 * - If indexAfter is empty/null, generate an index after IndexBefore
	 *
	 * @param indexBefore The lower bound
	 * @param indexAfter The upper bound
	 *
	 * @return The generated index
	 */
	public static String generateIndexBetween(String indexBefore, String indexAfter) {

		StringBuffer result = new StringBuffer();
		appendIndex(result, indexBefore, indexAfter);

		return "" + result;
	}

	public static List generateIndexes(int n, String indexBefore, String indexAfter) {

		List result = new ArrayList();
		return fillIndexes(result, indexBefore, indexAfter, n);

	}

	private static List truncate(List a, int n) {

		return a.size() > n ? a.subList(0, n) : a;

	}

	/**
	 * Each pass first adds one key between the bounds, then one key between each consecutive pair
	 * starting from indexBefore, doubling the list; truncate keeps the first n, and the recursion
	 * continues until n keys exist. Example n=3: 1, then 2, then 4 trimmed to 3.
	 */
	private static List fillIndexes(List a, String indexBefore, String indexAfter, int n) {

		if (a.size() < n) {

			if (a.size() < 1) {
				a.add(generateIndexBetween(indexBefore, indexAfter));

			} else {
				List t = new ArrayList();
				String ib = indexBefore;
				String ia;

				Iterator it = a.iterator();

				while (it.hasNext()) {

					String s = (String) it.next();

					ia = s;

					t.add(generateIndexBetween(ib, ia));

					ib = ia;
				}

				a.addAll(t);

				a = truncate(a, n);
				sortList(a);
			}

			a = fillIndexes(a, indexBefore, indexAfter, n);

		}

		sortList(a);
		return a;

	}

	private static void appendIndex(StringBuffer buf, String indexBefore, String indexAfter) {

		int n = 0;
		boolean keepGoing = true;
		boolean collision = false;

		while (keepGoing) {

			keepGoing = shouldContinue(collision, n);

			char cur;

			if (collision) {

				// Once the index is distinct from both bounds, append random characters.
				cur = indexToChar(random.nextInt(64));

			} else {

				char start;
				char end;

				try {
					// A null or too-short indexBefore reads as '-', the lowest symbol; a missing
					// indexAfter reads as 'z', the highest.
					start = charAt(indexBefore, n);
				} catch (Exception e) {
					start = (char) 45;
				}
				try {
					end = charAt(indexAfter, n);
				} catch (Exception e) {
					end = (char) 122;
				}

				cur = midpointChar(start, end);

				// A midpoint equal to a bound keeps the key a prefix of that bound, so the loop
				// goes one position deeper; e.g. 'a' and 'b' give 'a'.
				if (cur != start && cur != end) {
					collision = true;
				}

			}

			buf.append(cur);

			if (buf.length() > maxLength) {
				throw new RuntimeException("Maximum vertical index length reached: " + buf.length());
			}

			n += 1;

		}

	}

	private static void sortList(List a) {
		Collections.sort(a);
	}

	private static boolean shouldContinue(boolean collision, int n) {

		// Evaluated before each character is appended, so the iteration where this first becomes
		// false still adds one more character.
		return !collision || n <= halfLength;

	}

	/**
	 * Generates an index for a task that should be placed after indexBefore
	 *
	 * @param indexBefore The index after which to generate the new index
	 *
	 * @return The new index
	 */
	public static String generateIndexAfter(String indexBefore) {
		return generateIndexBetween(indexBefore, null);
	}

}
