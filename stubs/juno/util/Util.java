/*
 * Stand-in for the maker's juno utility library (not served by any registry): the text and null
 * helpers the program calls, handed to commons-lang3 where it does the work.
 */
package juno.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.apache.commons.lang3.StringUtils;

public final class Util {

    private Util() {
    }

    public static boolean isEmpty(CharSequence cs) {
        return StringUtils.isEmpty(cs);
    }

    public static boolean isNotEmpty(CharSequence cs) {
        return StringUtils.isNotEmpty(cs);
    }

    public static boolean isBlank(CharSequence cs) {
        return StringUtils.isBlank(cs);
    }

    public static String trim(String str) {
        return str == null ? "" : str.trim();
    }

    public static String concat(Object... values) {
        return StringUtils.join(values);
    }

    public static <T> T ifNull(T value, T def) {
        return value == null ? def : value;
    }

    public static double roundAvoid(double value, int places) {
        return new BigDecimal(Double.toString(value)).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }
}
