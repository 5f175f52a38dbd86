/*
 * Wraps one value and converts it on demand to a String, boolean, int, float or double through
 * juno.util.Convert. Each converter has a form that takes a fallback and a form that uses a fixed
 * one. The nullable flag affects only to_s(): a wrapper built with notNull gives "" instead of
 * null when its value is null.
 */
package text2barcode.lib;

import juno.util.Convert;

public class Any {
    final Object val;
    final boolean nullable;

    private Any(Object val, boolean nullable) {
        this.val = val;
        this.nullable = nullable;
    }

    public static Any of(Object val) {
        return new Any(val, true);
    }

    public static Any notNull(Object val) {
        return new Any(val, false);
    }

    public static Any ofNull() {
        return new Any(null, true);
    }

    public boolean isNull() {
        return val == null;
    }

    @Override
    public String toString() {
        return to_s();
    }

    public String to_s(String defVal) {
        return Convert.toString(val, defVal);
    }

    public String to_s() {
        return Convert.toString(val, nullable ? null : "");
    }

    public boolean to_b(boolean defVal) {
        // The value is turned into text first with a null fallback, so the boolean is parsed from
        // its string form rather than from the raw object.
        return Convert.toBool(to_s(null), defVal);
    }

    public boolean to_b() {
        return Convert.toBool(to_s(null), false);
    }

    public int to_i(int defVal) {
        return Convert.toInt(val, defVal);
    }

    public int to_i() {
        return Convert.toInt(val, 0);
    }

    public float to_f(float defVal) {
        return Convert.toFloat(val, defVal);
    }

    public float to_f() {
        return Convert.toFloat(val, 0f);
    }

    public double to_d(double defVal) {
        return Convert.toDouble(val, defVal);
    }

    public double to_d() {
        return Convert.toDouble(val, 0d);
    }
}
