/*
 * Stand-in for the maker's juno utility library (not served by any registry): the conversions the
 * program calls. A value that does not convert gives the default.
 */
package juno.util;

public final class Convert {

    private Convert() {
    }

    public static String toString(Object value, String def) {
        return value == null ? def : value.toString();
    }

    public static String toString(Object value) {
        return toString(value, null);
    }

    public static boolean toBool(Object value, boolean def) {
        String s = toString(value, "").trim().toLowerCase();
        if (s.equals("true") || s.equals("1")) return true;
        if (s.equals("false") || s.equals("0")) return false;
        return def;
    }

    public static boolean toBool(Object value) {
        return toBool(value, false);
    }

    public static int toInt(Object value, int def) {
        try {
            return Integer.parseInt(toString(value, "").trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static int toInt(Object value) {
        return toInt(value, 0);
    }

    public static float toFloat(Object value, float def) {
        return (float) toDouble(value, def);
    }

    public static float toFloat(Object value) {
        return toFloat(value, 0f);
    }

    public static double toDouble(Object value, double def) {
        try {
            return Double.parseDouble(toString(value, "").trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
