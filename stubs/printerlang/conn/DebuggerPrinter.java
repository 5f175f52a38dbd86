/*
 * Stand-in for the maker's printerlang printer library (not served by any registry): writes the
 * job to standard output.
 */
package printerlang.conn;

import java.io.FilterOutputStream;

public class DebuggerPrinter extends PrinterSocket {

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
}
