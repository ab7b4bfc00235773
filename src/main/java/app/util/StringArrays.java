/*
 * Tests membership in a String array; TextUtils.equals lets null match null.
 */
package app.util;

import android.text.TextUtils;

public class StringArrays {

    public static boolean contains(String[] array, String value) {
        for (String item : array) {
            if (TextUtils.equals(item, value)) return true;
        }
        return false;
    }
}
