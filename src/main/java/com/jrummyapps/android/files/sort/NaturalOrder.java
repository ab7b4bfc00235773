package com.jrummyapps.android.files.sort;

/**
 * Natural Order Comparison of strings
 */
public class NaturalOrder {

    /**
     * Compares two strings chunk by chunk, where runs of digits are compared as numbers
     * and other runs are compared ignoring case.
     */
    public static int compareTo(String a, String b) {
        // Empty input: with an empty string the loop never runs and the length difference decides,
        // so "" sorts before any non-empty string.
        int lenA = a.length();
        int lenB = b.length();
        int indexA = 0;
        int indexB = 0;
        while ((indexA < lenA) && (indexB < lenB)) {
            String chunkA = nextChunk(a, lenA, indexA);
            // A chunk is never empty because nextChunk always takes the character at the index, so
            // every pass moves both indexes forward.
            indexA += chunkA.length();
            String chunkB = nextChunk(b, lenB, indexB);
            indexB += chunkB.length();

            int result;

            // both substrings start with a number: compare numbers
            if (isDigit(chunkA.charAt(0)) && isDigit(chunkB.charAt(0))) {
                // Compare numerically: the shorter number is smaller,
                // numbers of the same length are compared digit by digit
                int length = chunkA.length();
                // Leading zeros count toward the length, so "007" sorts after "7" (length 3
                // against 1).
                result = length - chunkB.length();
                if (result == 0) {
                    for (int i = 0; i < length; i++) {
                        result = chunkA.charAt(i) - chunkB.charAt(i);
                        if (result != 0) {
                            return result;
                        }
                    }
                }
            }
            // At least one compare is not a number:
            else {
                result = chunkA.compareToIgnoreCase(chunkB);
            }
            if (result != 0) return result;
        }
        // When every compared chunk is equal, the longer string sorts last, e.g. "a1" before
        // "a1b".
        return lenA - lenB;
    }

    /**
     * Returns the longest run starting at i that is all digits or all non-digits. i must be below
     * n.
     */
    private static String nextChunk(String s, int n, int i) {
        StringBuilder ret = new StringBuilder();
        char c = s.charAt(i);
        ret.append(c);
        if (isDigit(c)) {
            // a digit chunk collects all following digits
            for (int j = i + 1; j < n; j++) {
                c = s.charAt(j);
                if (isDigit(c)) {
                    ret.append(c);
                } else {
                    break;
                }
            }
        } else {
            // Not a number; collect everything up to the next digit.
            for (int j = i + 1; j < n; j++) {
                c = s.charAt(j);
                if (!isDigit(c)) {
                    ret.append(c);
                } else {
                    break;
                }
            }
        }
        return ret.toString();
    }

    private static boolean isDigit(char c) {
        // ASCII digits only
        return c >= '0' && c <= '9';
    }
}
