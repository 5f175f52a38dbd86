/*
 * Stand-in for the maker's printerlang printer library (not served by any registry): a connection
 * to a printer that a job is written into. By default the job goes into the stream `out` that
 * open sets, and close closes it.
 */
package printerlang.conn;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public abstract class PrinterSocket implements AutoCloseable {

    public static final int DEFAULT_TIMEOUT = 8000;

    public OutputStream out;

    public abstract void open(int timeout) throws IOException;

    public void open() throws IOException {
        open(DEFAULT_TIMEOUT);
    }

    @Override
    public void close() throws IOException {
        try {
            if (out != null) out.close();
        } finally {
            out = null;
        }
    }

    public void close(int timeout) throws IOException {
        close();
    }

    public boolean isConnected() throws IOException {
        return out != null;
    }

    public InputStream getInputStream() throws IOException {
        return new ByteArrayInputStream(new byte[0]);
    }

    public OutputStream getOutputStream() throws IOException {
        return out;
    }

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
