/*
 * Stand-in for the maker's juno utility library (not served by any registry): the array helpers
 * the program calls.
 */
package juno.util;

import org.apache.commons.lang3.StringUtils;

public final class Collect {

    private Collect() {
    }

    public static String[] toArrayString(Object[] array) {
        String[] result = new String[array.length];
        for (int i = 0; i < array.length; i++) {
            result[i] = String.valueOf(array[i]);
        }
        return result;
    }

    public static String joinToStr(Object[] array, String separator) {
        return StringUtils.join(array, separator);
    }
}
