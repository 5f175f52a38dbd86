/*
 * Stand-in for the maker's juno utility library (not served by any registry): the stream helpers
 * the program calls, handed to commons-io.
 */
package juno.io;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public final class IOUtils {

    private IOUtils() {
    }

    public static byte[] toByteArray(InputStream in) throws IOException {
        return org.apache.commons.io.IOUtils.toByteArray(in);
    }

    public static void closeQuietly(Closeable closeable) {
        org.apache.commons.io.IOUtils.closeQuietly(closeable);
    }

    public static ByteArrayOutputStream arrayOutputStream() {
        return new ByteArrayOutputStream();
    }
}
