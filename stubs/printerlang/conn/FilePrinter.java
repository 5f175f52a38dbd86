/*
 * Stand-in for the maker's printerlang printer library (not served by any registry): writes the
 * job into a file, or into a new file of a folder.
 */
package printerlang.conn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import text2barcode.lib.Archivo;

public class FilePrinter extends PrinterSocket {

    public final File file;

    public FilePrinter(File file) {
        this.file = file;
    }

    @Override
    public void open(int timeout) throws IOException {
        File dest = file.isDirectory() ? Archivo.newFileIfExists(file.toString(), "label", "prn") : file;
        out = new FileOutputStream(dest);
    }
}
