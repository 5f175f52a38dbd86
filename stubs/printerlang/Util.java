/*
 * Stand-in for the maker's printerlang printer library (not served by any registry): the helper
 * the program calls.
 */
package printerlang;

import java.io.Closeable;

public final class Util {

    private Util() {
    }

    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) closeable.close();
        } catch (Exception e) {
        }
    }
}
