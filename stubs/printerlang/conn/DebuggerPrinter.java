/*
 * Stand-in for the maker's printerlang printer library (not served by any registry): writes the
 * job to standard output.
 */
package printerlang.conn;

import java.io.ByteArrayInputStream;
import java.io.FilterOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DebuggerPrinter extends PrinterSocket {

    private OutputStream out;

    @Override
    public void open(int timeout) {
        out = new FilterOutputStream(System.out) {
            @Override
            public void close() {
                System.out.println();
                System.out.flush();
            }
        };
    }

    @Override
    public void close() {
        if (out != null) {
            printerlang.Util.closeQuietly(out);
            out = null;
        }
    }

    @Override
    public boolean isConnected() {
        return out != null;
    }

    @Override
    public InputStream getInputStream() {
        return new ByteArrayInputStream(new byte[0]);
    }

    @Override
    public OutputStream getOutputStream() {
        return out;
    }
}
