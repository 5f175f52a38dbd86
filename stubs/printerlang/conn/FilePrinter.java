/*
 * Stand-in for the maker's printerlang printer library (not served by any registry): writes the
 * job into a file, or into a new file of a folder.
 */
package printerlang.conn;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import text2barcode.lib.Archivo;

public class FilePrinter extends PrinterSocket {

    public final File file;
    private OutputStream out;

    public FilePrinter(File file) {
        this.file = file;
    }

    @Override
    public void open(int timeout) throws IOException {
        File dest = file.isDirectory() ? Archivo.newFileIfExists(file.toString(), "label", "prn") : file;
        out = new FileOutputStream(dest);
    }

    @Override
    public void close() throws IOException {
        if (out != null) {
            out.close();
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
