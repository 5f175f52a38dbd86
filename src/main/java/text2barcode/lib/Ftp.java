/*
 * Wraps an Apache Commons Net FTPClient. connect() must run before any transfer or listing: it
 * sets the timeout and UTF-8 control encoding, connects, switches to passive mode, logs in and
 * selects binary transfers. The class is AutoCloseable, so try-with-resources logs out and
 * disconnects. putFile and putFiles open one connection per call. downAll and printFiles walk the
 * remote tree recursively and skip "." and ".." entries.
 */
package text2barcode.lib;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPFileFilter;

import text2barcode.config.Conf;

public class Ftp implements AutoCloseable {

    public FTPClient client;
    public String ip;
    public int puerto;
    public String usuario;
    public String password;
    /**
     * Used to join remote paths and as the root when no directory is given.
     */
    public char fileSeparator = '/';

    /**
     * The fields are public, so callers can change host, port or login before calling connect().
     * The port comes from Conf.FTP_PORT.
     */
    public Ftp() {
        ip = "ftp.vendor.example";
        puerto = Conf.FTP_PORT;
        usuario = "user@vendor.example";
        password = "YOUR_PASSWORD_HERE";
        client = new FTPClient();
    }

    public void connect() throws IOException {
        Log.d("#FTP connecting '" + ip + "':" + puerto);
        // The timeout must be set before connect() to apply to this connection.
        client.setConnectTimeout(Conf.FTP_CONNECT_TIMEOUT);
        client.setControlEncoding("UTF-8");
        client.setAutodetectUTF8(true);
        client.connect(ip, puerto);
        // Passive mode is a local setting for later data connections, so it is set after
        // connecting and before any transfer.
        client.enterLocalPassiveMode();
        Log.d("#FTP conected");
        Log.d("#FTP loging '" + usuario + "'");
        boolean login = client.login(usuario, password);
        // A refused login throws while the control connection is still open; close() ends it.
        if (!login) {
            throw new IOException("#FTP Acceso denegado.");
        }
        // Binary type is set after login so file bytes are not converted as text.
        client.setFileType(FTPClient.BINARY_FILE_TYPE);
    }

    @Override
    public void close() {
        // Errors from logout and disconnect are swallowed, so close() never throws. It does
        // nothing when no connection is open.
        if (client.isConnected()) {
            Log.d("#FTP close '" + ip + "':" + puerto);
            try {
                client.logout();
            } catch (Exception e) { }
            try {
                client.disconnect();
            } catch (Exception e) { }
        }
    }

    /**
     * Stores the file in the current remote directory under its local name only. false means the
     * server refused the upload.
     */
    public boolean up(File file) throws IOException {
        Log.d("#FTP uploading '" + file + "'");
        try (FileInputStream in = new FileInputStream(file)) {
            return client.storeFile(file.getName(), in);
        }
    }
    public boolean down(String ftpFile, File localFile) throws IOException {
        Log.d("#FTP dowloading '" + ftpFile + "' => '" + localFile + "'");
        // The local file is created or truncated before the transfer, so a failed download leaves
        // an empty or partial file.
        try (FileOutputStream out = new FileOutputStream(localFile)) {
            return client.retrieveFile(ftpFile, out) && localFile.exists();
        }
    }
    public boolean down(FTPFile ftpFile, File localFile) throws IOException {
        return down(ftpFile.getName(), localFile);
    }
    public boolean down(FTPFile ftpDir, FTPFile ftpFile, File localFile) throws IOException {
        // Joins one directory level and the file name with fileSeparator.
        return down(ftpDir.getName() + fileSeparator + ftpFile.getName(), localFile);
    }

    public void downAll(String ftpDir, File localDir, FTPFileFilter filter) throws IOException {
        if (ftpDir == null || ftpDir.isEmpty()) {
            ftpDir = fileSeparator + "";
        }
        // Spaces are escaped only in the path passed to listFiles. ftpPath, used for recursion and
        // download, keeps the plain names.
        FTPFile[] ftpFiles = client.listFiles(fPath(ftpDir));
        for (FTPFile ftpFile : ftpFiles) {
            String ftpPath = Archivo.fPath(fileSeparator, new Object[]{ftpDir, ftpFile.getName()});
            if (isDirectory(ftpFile)) {
                File localSubDir = new File(localDir, ftpFile.getName());
                // Local subfolders are created even when the filter later accepts none of their
                // files.
                localSubDir.mkdirs();
                downAll(ftpPath, localSubDir, filter);
            } else if (isFile(ftpFile)) {
                if (filter.accept(ftpFile)) {
                    File localFile = new File(localDir, ftpFile.getName());
                    down(ftpPath, localFile);
                }
            }
        }
    }

    public void downAll(String ftpDir, File localDir) throws IOException {
        this.downAll(ftpDir, localDir, new FTPFileFilter() {
            @Override
            public boolean accept(FTPFile ftpf) {
                return true;
            }
        });
    }

    public static boolean isDirectory(FTPFile ftpFile) {
        String name = ftpFile.getName();
        // Any name ending in a dot is rejected, which covers "." and "..".
        if (name.endsWith(".") || name.endsWith("..")) {
            // root or parent dir
            return false;
        }
        return ftpFile.isDirectory();
    }

    public static boolean isFile(FTPFile ftpFile) {
        String name = ftpFile.getName();
        if (name.endsWith(".") || name.endsWith("..")) {
            // root or parent dir
            return false;
        }
        return ftpFile.isFile();
    }

    /**
     * count is the depth. Files print after count + 1 tabs, and each subdirectory prints its full
     * path when its recursive call starts.
     */
    public void printFiles(String ftpDir, int count) throws IOException {
        if (ftpDir == null || ftpDir.isEmpty()) {
            ftpDir = fileSeparator + "";
        }
        System.out.println(ftpDir);
        FTPFile[] ftpFiles = client.listFiles(fPath(ftpDir));
        for (FTPFile ftpFile : ftpFiles) {
            String ftpPath = Archivo.fPath(fileSeparator, new Object[]{ftpDir, ftpFile.getName()});
            if (isDirectory(ftpFile)) {
                printFiles(ftpPath, count + 1);
            } else {
                for (int i = 0; i <= count; i++) {
                    System.out.print("\t");
                }
                System.out.println(ftpFile.getName());
            }
        }
    }
    
    public void printFiles() throws IOException {
        System.out.println("#PrintFiles");
        printFiles("/", 0);
    }

    public static String fPath(String path) {
        // Each space becomes a backslash and a space, so "my dir" turns into "my\ dir".
        return path == null ? null : path.replace(" ", "\\ ");
    }

    public static void putFile(File file) throws IOException {
        try (Ftp ftp = new Ftp()) {
            ftp.connect();
            if (!ftp.up(file)) {
                throw new IOException("#FTP No se pudo subir '" + file + "'");
            }
        }
    }

    public static void putFiles(List<File> files) throws IOException {
        // An empty list returns before any connection is made.
        if (files.isEmpty()) {
            return;
        }
        try (Ftp ftp = new Ftp()) {
            ftp.connect();
            for (File file : files) {
                // The first refused upload throws, and the remaining files are not sent; files
                // already uploaded stay on the server.
                if (!ftp.up(file)) {
                    throw new IOException("#FTP No se pudo subir '" + file + "'");
                }
            }
        }
    }

    public static void main(String[] args) throws IOException {
        // Connects and prints the whole remote tree from "/".
        try(Ftp ftp = new Ftp()) {
            ftp.connect();
            ftp.printFiles();
        }
    }
}
