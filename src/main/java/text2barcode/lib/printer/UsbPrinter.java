/*
 * A PrinterSocket backed by a usb4j device, chosen by port number or serial number, with all
 * lookups sharing one static Usb4 instance. open obtains a pipe and wraps it in the nested Socket.
 * Bytes written to that Socket's output stream are held in memory and sent to the device in a
 * single write only when the stream is first closed. Closing the printer closes that stream and
 * then the pipe.
 */
package text2barcode.lib.printer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.List;

import javax.swing.JComboBox;

import org.usb4java.BufferUtils;
import org.usb4java.LibUsb;

import printerlang.Util;
import printerlang.conn.PrinterSocket;

import usb4j.Usb4;

public class UsbPrinter extends PrinterSocket {

    private static final Usb4 USB4 = new Usb4();
    public final Usb4.Device device;
    /**
     * This is null before open and after close; isConnected and both stream getters rely on that.
     */
    Socket socket;

    public UsbPrinter(Usb4.Device device) {
        this.device = device;
    }

    public UsbPrinter(int port) {
        this(USB4.findByPort(port));
    }

    public UsbPrinter(String port) {
        this(parsePort(port));
    }

    /**
     * "usb:3" is upper-cased to "USB:3", stripped to "3" and parsed to 3. Text that is not numeric
     * once the prefix is removed throws NumberFormatException.
     */
    public static int parsePort(String str) {
        String port = str.toUpperCase().replace("USB:", "");
        return Integer.parseInt(port);
    }

    /**
     * Items are added as "USB:<port>", the same form that parsePort and UsbPrinter(String) read
     * back.
     */
    public static void fill(JComboBox cb) {
        List<Usb4.Device> list = USB4.getDevices();
        for (Usb4.Device device : list) {
            cb.addItem("USB:" + device.portNumber);
        }
    }

    /**
     * Returns null, rather than a printer, when no device has the serial or its first interface is
     * not printer class, so callers can fall back to another connection.
     */
    public static UsbPrinter findBySerialNumber(String sn) {
        Usb4.Device device = USB4.findBySerialNumber(sn);
        if (device == null) {
            return null;
        }
        return device.bInterfaceClass(0) == LibUsb.CLASS_PRINTER ? new UsbPrinter(device) : null;
    }

    @Override
    public void open(int timeout) throws IOException {
        Usb4.Pipe pipe = device.open();
        socket = new Socket(pipe);
    }

    public boolean isConnected() throws IOException {
        return socket != null;
    }

    @Override
    public void close() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    public InputStream getInputStream() throws IOException {
        if (socket == null) {
            throw new IOException("Socket input is shutdown");
        }
        return socket.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
        if (socket == null) {
            throw new IOException("Socket output is shutdown");
        }
        return socket.getOutputStream();
    }

    public String name() {
        return "" + device.portNumber;
    }

    @Override
    public String toString() {
        return "USB:" + device.portNumber + ", " + device.deviceDescriptor.dump();
    }

    public static class Socket implements Closeable {

        final Usb4.Pipe pipe;

        /**
         * Nothing reaches the device on flush. The bytes are written only the first time this
         * stream is closed, directly or through Socket.close.
         */
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream() {
            private boolean sent;

            @Override
            public void close() throws IOException {
                if (!sent) {
                    sent = true;
                    sendData(toByteArray());
                }
                super.close();
            }

        };
        InputStream inputStream;

        public Socket(Usb4.Pipe pipe) {
            this.pipe = pipe;
        }

        @Override
        public void close() {
            // The output stream is closed before the pipe so that its buffered bytes are sent
            // while the pipe is still open.
            Util.closeQuietly(outputStream);
            Util.closeQuietly(inputStream);
            pipe.close();
        }

        private void sendData(byte[] data) throws IOException {
            // BufferUtils allocates a buffer sized exactly to the job, filled in one put and
            // handed to the pipe in one write.
            final ByteBuffer buffer = BufferUtils.allocateByteBuffer(data.length);
            buffer.put(data);
            pipe.write(buffer);
        }

        public OutputStream getOutputStream() {
            return outputStream;
        }

        public InputStream getInputStream() {
            if (inputStream == null) {
            }
            return inputStream;
        }
    }
}
