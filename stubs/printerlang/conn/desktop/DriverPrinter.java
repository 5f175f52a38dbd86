/*
 * Stand-in for the maker's printerlang printer library (not served by any registry): a printer
 * the system knows by name, reached through javax.print (on Linux Java reads the CUPS queues).
 * The job is collected and sent as one print job of raw bytes when the printer is closed.
 */
package printerlang.conn.desktop;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.print.DocFlavor;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.swing.JComboBox;

import printerlang.conn.PrinterSocket;

public class DriverPrinter extends PrinterSocket {

    public final String name;
    public boolean connect;
    protected PrintService service;

    public DriverPrinter(Object printerName) {
        this.name = printerName == null ? null : printerName.toString();
    }

    /** The name of the print service found by open, null before. */
    public String getPrinterName() {
        return service == null ? null : service.getName();
    }

    @Override
    public void open(int timeout) throws IOException {
        for (PrintService ps : PrintServiceLookup.lookupPrintServices(null, null)) {
            if (ps.getName().equals(name)) service = ps;
        }
        if (service == null) throw new IOException("Printer not found: " + name);
        out = new Output(service);
        connect = true;
    }

    @Override
    public void close() throws IOException {
        try {
            super.close();
        } finally {
            connect = false;
        }
    }

    @Override
    public boolean isConnected() {
        return connect;
    }

    public void doPrint(PrintService service, byte[] data) throws IOException {
        try {
            service.createPrintJob().print(new SimpleDoc(data, DocFlavor.BYTE_ARRAY.AUTOSENSE, null), null);
        } catch (PrintException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    public static void fill(JComboBox cb) {
        for (PrintService ps : PrintServiceLookup.lookupPrintServices(null, null)) {
            cb.addItem(ps.getName());
        }
    }

    /** Collects the job and hands it to writeTo when closed. */
    public class Output extends ByteArrayOutputStream {

        private final PrintService service;
        private boolean closed;

        public Output(PrintService service) {
            this.service = service;
        }

        public void writeTo(PrintService service, byte[] bytes) throws IOException {
            doPrint(service, bytes);
        }

        @Override
        public void close() throws IOException {
            if (closed) return;
            closed = true;
            writeTo(service, toByteArray());
        }
    }
}
