/*
 * Stand-in for the maker's juno utility library (not served by any registry): the date formats
 * the program calls.
 */
package juno.text;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class Formats {

    private Formats() {
    }

    public static String date(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    public static String datetime(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    public static String datetime(long millis) {
        return datetime(new Date(millis));
    }
}
