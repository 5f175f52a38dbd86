/*
 * A driver-backed printer that, on macOS, skips the Java print service. Raw job bytes are written
 * to a temporary file and submitted to the CUPS queue with lpr. noCups can instead hand back a
 * direct USB or network connection, found by parsing `lpstat -v` output for the queue's device
 * URI, and returns this printer when none is found. On other systems open and doPrint defer to
 * DriverPrinter.
 */
package text2barcode.lib.printer;

import java.io.File;
import java.io.IOException;

import javax.print.PrintService;

import juno.util.Util;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.SystemUtils;

import printerlang.conn.EthernetPrinter;
import printerlang.conn.PrinterSocket;
import printerlang.conn.desktop.DriverPrinter;

import text2barcode.lib.Sys;
import text2barcode.lib.Utils;

public class MDriverPrinter extends DriverPrinter {

    public MDriverPrinter(Object printername) {
        super(printername);
    }

    /**
     * Prefers the name from getPrinterName and falls back to the inherited name field when that is
     * empty.
     */
    public String destination() {
        String printername = getPrinterName();
        return Util.isNotEmpty(printername) ? printername : name;
    }

    @Override
    public void open(int timeout) throws IOException {

        // On macOS an Output whose writeTo routes through doPrint is installed, and connect is set
        // without calling super.open. The timeout argument is unused on this path.
        if (SystemUtils.IS_OS_MAC) {
            out = new DriverPrinter.Output(null) {

                @Override
                public void writeTo(PrintService service, byte[] bytes) throws IOException {
                    MDriverPrinter.this.doPrint(service, bytes);
                }
            };
            connect = true;
        } else {
            super.open(timeout);
        }
    }

    /**
     * Lookup order is a USB device matched by serial number (and of printer class), then an IP
     * address from ipp, lpd or socket URIs. The method returns this when acelerar is false, when
     * not on macOS, or when nothing resolves.
     */
    public PrinterSocket noCups(boolean acelerar) throws Exception {
        if (!acelerar) {
            return this;
        }
        if (!SystemUtils.IS_OS_MAC) {
            return this;
        }
        String printername = this.destination();
        String lpstat_v = lpstat_v();
        String serialNumber = usbSerialNumberOf(lpstat_v, printername);
        if (serialNumber != null) {
            UsbPrinter usbPrinter = UsbPrinter.findBySerialNumber(serialNumber);
            if (usbPrinter != null) {
                return usbPrinter;
            }
        }
        String ip = ipOf(lpstat_v, printername);
        if (ip != null) {
            return new EthernetPrinter(ip);
        }
        return this;
    }

    @Override
    public void doPrint(PrintService service, byte[] data) throws IOException {
        if (SystemUtils.IS_OS_MAC) {
            doPrintUnixOs(data);
        } else {
            super.doPrint(service, data);
        }
    }

    public void doPrintUnixOs(byte[] data) throws IOException {
        File tmp = File.createTempFile("print_", ".prn");
        FileUtils.writeByteArrayToFile(tmp, data);
        doPrintMacOs(tmp);
    }

    public void doPrintMacOs(File file) throws IOException {
        // "-o raw" passes the bytes to the printer unfiltered, and "-r" makes lpr remove the
        // temporary file after submitting it.
        Sys.system("lpr", "-P", destination(), "-o", "raw", file, "-r");
    }

    public static String lpstat_v() throws Exception {
        Process process = Sys.terminal("lpstat", "-v");
        return Utils.readLines(process);
    }

    public static String usbSerialNumberOf(String terminal, String printername) {
        String search = printername + ": usb://";
        return Utils.substr(terminal, search, "?serial=", "&");
    }

    public static String ipOf(String terminal, String printername) {
        String ipp = Utils.substr(terminal, printername + ": ipp://", "ipp://", "/");
        if (validateIP(ipp)) {
            return ipp;
        }
        String lpd = Utils.substr(terminal, printername + ": lpd://", "lpd://", "/");
        if (validateIP(lpd)) {
            return lpd;
        }
        String socket = Utils.substr(terminal, printername + ": socket://", "socket://", "/");
        if (validateIP(socket)) {
            return socket;
        }
        return null;
    }

    /**
     * Unlike Utils.isIP, this pattern rejects multi-digit octets with a leading zero ("05") and
     * accepts only 0–255; "256" fails because nothing can consume its trailing 6.
     */
    public static boolean validateIP(String ip) {
        if (ip == null) {
            return false;
        }
        final String PATTERN = "^((0|1\\d?\\d?|2[0-4]?\\d?|25[0-5]?|[3-9]\\d?)\\.){3}(0|1\\d?\\d?|2[0-4]?\\d?|25[0-5]?|[3-9]\\d?)$";
        return ip.matches(PATTERN);
    }

    /**
     * Prints the lookups for two fixed queue names as a manual check against the local `lpstat -v`
     * output.
     */
    public static void main(String[] args) throws Exception {
        String lpstat_v = lpstat_v();
        String printername = "TSC_Alpha_3R";
        String serialNumber = usbSerialNumberOf(lpstat_v, printername);
        System.out.println(serialNumber);
        printername = "alo1";
        String ip = ipOf(lpstat_v, printername);
        System.out.println(ip);
    }
}
