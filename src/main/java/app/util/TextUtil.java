package app.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.regex.Pattern;

import app.res.ids.hex.HexFormat;

public class TextUtil {
    /**
     * \s does not match U+00A0 without the UNICODE_CHARACTER_CLASS flag, so it is listed
     * separately. The pattern matches one whitespace character plus any following \s run.
     */
    private static final Pattern whitespacePattern = Pattern.compile("(?: |\\u00A0|\\s|[\\s&&[^ ]])\\s*");

    /**
     * <p>Abbreviates a string using ellipses. A {@code maxWidth} below 4
     * leaves the string unchanged.</p>
     *
     * <pre>
     * TextUtil.abbreviate(null, *)      = null
     * TextUtil.abbreviate("", 0)        = ""
     * TextUtil.abbreviate("abcdefghij", 0)  = "abcdefghij"
     * TextUtil.abbreviate("abcdefghij", 1)  = "abcdefghij"
     * TextUtil.abbreviate("abcdefghij", 2)  = "abcdefghij"
     * TextUtil.abbreviate("abcdefghij", 3)  = "abcdefghij"
     * TextUtil.abbreviate("abcdefghij", 4)  = "a..."
     * TextUtil.abbreviate("abcdefghij", 5)  = "ab..."
     * TextUtil.abbreviate("abcdefghij", 6)  = "abc..."
     * TextUtil.abbreviate("abcdefghijklmno", -1) = "abcdefghijklmno"
     * TextUtil.abbreviate("abcdefghij", 8)  = "abcde..."
     * TextUtil.abbreviate("abcdefghij", 10) = "abcdefghij"
     * TextUtil.abbreviate("abcdefghij", 12) = "abcdefghij"
     * </pre>
     *
     * @param str    the String to check, may be null
     * @param maxWidth maximum length of result String
     * @return abbreviated String, {@code null} if null String input
     */
    public static String abbreviate(final String str, final int maxWidth) {
        return abbreviateWithOffset(str, 0, maxWidth);
    }

    /**
     * <p>Abbreviates a string using ellipses.</p>
     *
     * <p>Works like {@code abbreviate(String, int)}, but allows you to specify
     * a "left edge" offset.  Note that this left edge is not necessarily going to
     * be the leftmost character in the result, or the first character following the
     * ellipses.</p>
     *
     * @param str    the String to check, may be null
     * @param offset left edge of source String
     * @param maxWidth maximum length of result String
     * @return abbreviated String, {@code null} if null String input
     * @throws IllegalArgumentException       if the width is too small
     */
    public static String abbreviateWithOffset(final String str, int offset, final int maxWidth) {
        if (str == null) {
            return null;
        }
        // Below 4 there is no room for one character plus "...".
        if (maxWidth < 4) {
            return str;
        }
        if (str.length() <= maxWidth) {
            return str;
        }
        if (offset > str.length()) {
            offset = str.length();
        }
        // The offset is pulled left so that at least maxWidth - 3 characters remain after it.
        // Example: length 10, width 6, offset 9 becomes 7.
        if ((str.length() - offset) < (maxWidth - 3)) {
            offset = str.length() - (maxWidth - 3);
        }
        // An offset of 4 or less, negative included, counts as the start: keep the head and append
        // "...".
        if (offset <= 4) {
            return str.substring(0, maxWidth - 3) + "...";
        }
        // A leading "...", one character and a trailing "..." need 7. Widths 4 to 6 only work when
        // offset is 4 or less.
        if (maxWidth < 7) {
            throw new IllegalArgumentException("Minimum abbreviation width with offset is 7");
        }
        if ((offset + (maxWidth - 3)) < str.length()) {
            // Middle case: "..." plus a recursive abbreviation that adds the trailing "...".
            // Example: "abcdefghijklmno", offset 5, width 10 gives "...fghi...".
            return "..." + abbreviate(str.substring(offset), maxWidth - 3);
        }
        // Tail case: "..." followed by the last maxWidth - 3 characters.
        return "..." + str.substring(str.length() - (maxWidth - 3));
    }

    public static boolean isEmpty(final CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    /**
     * <p>Capitalizes all the whitespace separated words in a String.
     * Only the first letter of each word is changed. To convert the
     * rest of each word to lowercase at the same time,
     * use {@link #toTitleCase(String)}.</p>
     *
     * <p>Whitespace is defined by {@link Character#isWhitespace(char)}.
     * A {@code null} input String returns {@code null}.</p>
     *
     * <pre>
     * TextUtil.capitalize(null)  = null
     * TextUtil.capitalize("")    = ""
     * TextUtil.capitalize("i am FINE")  = "I Am FINE"
     * </pre>
     *
     * @param str the String to capitalize, may be null
     * @return capitalized String, {@code null} if null String input
     */
    public static String capitalize(final String str) {
        if (isEmpty(str)) {
            return str;
        }

        final char[] buffer = str.toCharArray();
        boolean capitalizeNext = true;
        String phrase = "";
        for (final char ch : buffer) {
            // Only a letter consumes the flag, so leading non-letters pass through unchanged.
            // Example: "(hi 1st" becomes "(Hi 1St".
            if (capitalizeNext && Character.isLetter(ch)) {
                phrase += Character.toUpperCase(ch);
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(ch)) {
                capitalizeNext = true;
            }
            phrase += ch;
        }
        return phrase;
    }


    /**
     * <p>Converts all the whitespace separated words in a String into capitalized words,
     * that is each word is made up of an uppercase letter and then a series of
     * lowercase characters.  </p>
     *
     * <p>Whitespace is defined by {@link Character#isWhitespace(char)}.
     * A {@code null} input String returns {@code null}.</p>
     *
     * <pre>
     * TextUtil.toTitleCase(null)  = null
     * TextUtil.toTitleCase("")    = ""
     * TextUtil.toTitleCase("i am FINE")  = "I Am Fine"
     * </pre>
     *
     * @param str the String to capitalize, may be null
     * @return capitalized String, {@code null} if null String input
     * @see #capitalize(String)
     */
    public static String toTitleCase(final String str) {
        // Null and "" pass through, because capitalize returns empty input as is.
        String value = toLowerCase(str);
        return capitalize(value);
    }

    //region 区分大小写

    public static String toHex(byte[] data) {
        if (data == null)
            return null;
        // Two uppercase digits a byte, leading zero bytes included, so {0x00, 0x0F} gives "000F";
        // an empty array gives "00".
        return data.length == 0 ? "00" : HexFormat.formatHex(data, 0, data.length);
    }

    public static String toLowerCase(final String str) {
        if (str == null) {
            return null;
        }
        // Locale.ENGLISH keeps the mapping fixed, so under a Turkish locale "I" still lowercases
        // to "i".
        return str.toLowerCase(Locale.ENGLISH);
    }

    public static String toUpperCase(final String str) {
        if (str == null) {
            return null;
        }
        return str.toUpperCase(Locale.ENGLISH);
    }
    //endregion

    /**
     * 摘要包装,返回字节数组
     *
     * @param data      原始数据
     * @param algorithm 算法
     * @return 返回字节数组, 算法不存在时返回null
     */
    public static byte[] digest(byte[] data, String algorithm) {
        MessageDigest messageDigest;
        try {
            // Each call uses a new MessageDigest, so no digest state carries between calls. Null
            // is returned only for an unknown algorithm.
            messageDigest = MessageDigest.getInstance(algorithm);
            messageDigest.update(data);
            return messageDigest.digest();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

}
