/*
 * Stand-in for the maker's printerlang printer library (not served by any registry): a connection
 * to a printer that a job is written into.
 */
package printerlang.conn;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public abstract class PrinterSocket implements AutoCloseable {

    public static final int DEFAULT_TIMEOUT = 8000;

    public abstract void open(int timeout) throws IOException;

    public void open() throws IOException {
        open(DEFAULT_TIMEOUT);
    }

    @Override
    public abstract void close() throws IOException;

    public void close(int timeout) throws IOException {
        close();
    }

    public abstract boolean isConnected() throws IOException;

    public abstract InputStream getInputStream() throws IOException;

    public abstract OutputStream getOutputStream() throws IOException;

    public void write(String text) throws IOException {
        OutputStream out = getOutputStream();
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /** One byte per char: the low 8 bits of each. */
    public void writeAscii(CharSequence text) throws IOException {
        byte[] bytes = new byte[text.length()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) text.charAt(i);
        }
        OutputStream out = getOutputStream();
        out.write(bytes);
        out.flush();
    }
}
