/*
 * Stand-in for the maker's printerlang printer library (not served by any registry): a printer
 * reached by raw TCP on port 9100 of its address.
 */
package printerlang.conn;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class EthernetPrinter extends PrinterSocket {

    public static final int PORT = 9100;

    public final String ip;
    private Socket socket;

    public EthernetPrinter(String ip) {
        this.ip = ip;
    }

    @Override
    public void open(int timeout) throws IOException {
        socket = new Socket();
        socket.connect(new InetSocketAddress(ip, PORT), timeout);
        out = socket.getOutputStream();
    }

    @Override
    public void close() throws IOException {
        try {
            super.close();
        } finally {
            if (socket != null) socket.close();
            socket = null;
        }
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return socket.getInputStream();
    }
}
