/*
 * Helpers for the file system: building paths from parts while creating the folders, reading and
 * writing text, finding, deleting and sorting files, extracting zip archives, and choosing data
 * folders for Windows, Linux and macOS. The static folder fields go through path(...), so loading
 * the class already calls Sys.mkdirs on them. unzip picks non-clashing names with newFileIfExists
 * and checks each target with isInside. descomprimeYObtenTxt chains three steps: it empties a temp
 * folder, extracts into it with unzip, and then looks for the first .txt file.
 */
package text2barcode.lib;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import juno.util.Util;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.SystemUtils;

public class Archivo {

    /**
     * appPath is the working directory. The other three add a "Text2 Barcode" folder under the
     * OS-specific data, user and temp roots.
     */
    public static final File appPath = new File(System.getProperty("user.dir"));
    public static final File appDataPath = path(appData(), "Text2 Barcode");
    public static final File userDataPath = path(userData(), "Text2 Barcode");
    public static final File appTmpPath = path(System.getProperty("java.io.tmpdir"), "Text2 Barcode");

    /**
     * Sys.mkdirs runs before the same File is returned, so callers can use the result directly as
     * an existing folder.
     */
    public static File path(File path) {
        Sys.mkdirs(path);
        return path;
    }

    public static File path(String path) {
        return path(new File(path));
    }

    /**
     * The parts are joined by fPath with the platform separator, so path(appTmpPath, "extractor")
     * gives appTmpPath, a separator, then "extractor".
     */
    public static File path(Object... paths) {
        return path(fPath(paths));
    }

    /**
     * Only the parent folder is created; the file itself is left for the caller to write.
     */
    public static File file(File file) {
        Archivo.path(file.getParentFile());
        return file;
    }

    public static File file(String filename) {
        return Archivo.file(new File(filename));
    }

    public static File file(Object... args) {
        return Archivo.file(Archivo.fPath(args));
    }

    /**
     * A separator goes between parts only when the text built so far does not already end with it.
     * With '/' and parts "/", "a", "b": after "/" no separator is added, which gives "/a"; then
     * '/' is added before "b", which gives "/a/b" rather than "//a/b".
     */
    public static String fPath(char separator, Object[] args) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < args.length; i++) {
            if(i>0) {
                if(sb.charAt(sb.length() - 1) != separator) {
                    sb.append(separator);
                }
            }
            sb.append(args[i]);
        }
        return sb.toString();
    }

    public static String fPath(Object... args) {
        return fPath(File.separatorChar, args);
    }

    /**
     * A missing file gives null instead of an exception, so callers must tell null apart from
     * empty content.
     */
    public static String read(File filename, String encoding) throws IOException {
        if (!filename.exists()) {
            return null;
        }
        return FileUtils.readFileToString(filename, encoding);
    }

    public static String read(String filename, String encoding) throws IOException {
        return read(new File(filename), encoding);
    }

    public static String read(InputStream src, String encoding) throws IOException {
        return IOUtils.toString(src, encoding);
    }

    /**
     * Each byte is masked with 0xFF and mapped straight to the code point of the same number, so
     * 0xC3 becomes U+00C3. Multi-byte UTF-8 sequences are not combined into one char.
     */
    public static char[] readChars(InputStream in) throws IOException {
        byte[] bytes = juno.io.IOUtils.toByteArray(in);
        char[] chars = new char[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            chars[i] = (char)(bytes[i] & 0xFF);
        }
        return chars;
    }

    public static char[] readChars(File file) throws IOException {
        try(FileInputStream in = new FileInputStream(file)) {
            return readChars(in);
        }
    }


    /**
     * Always writes UTF-8, whatever encoding was used to read the file.
     */
    public static void write(File filename, String contents) throws IOException {
        FileUtils.write(filename, contents, "UTF-8");
    }

    public static void write(String filename, String contents) throws IOException {
        write(new File(filename), contents);
    }

    /**
     * The match is a plain, case-sensitive substring test on the names directly inside path, with
     * no recursion. A missing path or one that is not a directory gives an empty list.
     */
    public static List<File> findByNameContaining(File path, String substring) {
        List<File> result = new ArrayList<>();
        if(!path.exists() || !path.isDirectory()) {
            return result;
        }
        String[] files = path.list();
        for (String fileName : files) {
            if(fileName.contains(substring)) {
                result.add(new File(path, fileName));
            }
        }
        return result;
    }

    public static String ext(File file) {
        return ext(file.toString());
    }

    public static String ext(String file) {
        return FilenameUtils.getExtension(file);
    }

    public static String basename(File file) {
        return basename(file.toString());
    }

    public static String basename(String file) {
        return FilenameUtils.getBaseName(file);
    }

    /**
     * Directory entries map straight under destPath. File entries go through newFileIfExists, so
     * an existing "a.txt" leads to "a 2.txt" being written instead of being overwritten. The
     * result lists folders and files in archive order.
     */
    public static List<File> unzip(File zip, File destPath, Charset charset) throws IOException {
        if(Log.isDebug()) {
            Log.d("Archivo.unzip(zip='%s',destPath='%s')", zip, destPath);
        }
        ArrayList<File> result = new ArrayList<>();
        byte[] buffer = new byte[4096];
        try(ZipInputStream zis = new ZipInputStream(new FileInputStream(zip), charset)) {
            ZipEntry salida;
            while ((salida = zis.getNextEntry()) != null) {
                File fichero = salida.isDirectory()
                        ? new File(destPath, salida.getName())
                        : Archivo.newFileIfExists(destPath.toString(), salida.getName())
                        ;
                // The check runs before anything is created for the entry. Canonical paths resolve
                // "..", so an entry such as "../x" ends the whole extraction with an IOException;
                // files already written stay on disk.
                if (!isInside(destPath, fichero)) {
                    throw new IOException("Entrada fuera de la carpeta destino: " + salida.getName());
                }
                if (salida.isDirectory()) {
                    if(Log.isDebug()) Log.d("   Creando carpeta: " + salida.getName());
                    fichero.mkdirs();
                } else {
                    // When the parent folder cannot be created, the entry's data is not written,
                    // but its File is still added to the result.
                    if(fichero.getParentFile().exists() || fichero.getParentFile().mkdirs()) {
                        if(Log.isDebug()) Log.d("   Extrayendo: " + salida.getName());
                        try(FileOutputStream fos = new FileOutputStream(fichero)) {
                            // The loop stops when read returns 0 or -1, which marks the end of the
                            // current entry.
                            for (int leer; 0 < (leer = zis.read(buffer));) {
                                fos.write(buffer, 0, leer);
                            }
                        }
                    }
                }
                zis.closeEntry();
                result.add(fichero);
            }
        }
        return result;
    }

    /**
     * A separator is added to the base before the prefix test, so "/tmp/out2" does not count as
     * inside "/tmp/out". The base itself counts as inside.
     */
    private static boolean isInside(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.equals(basePath) || filePath.startsWith(prefix);
    }

    public static List<File> unzip(File zip, File destPath) throws IOException {
        // Entry names are decoded as Cp437 unless a caller passes another charset to the
        // three-argument form.
        return unzip(zip, destPath, Charset.forName("Cp437"));
    }

    /**
     * Returns the first entry whose lower-cased name ends in ".txt", decoded as UTF-8, or null
     * when there is none. Nothing is written to disk. This is an instance method, unlike the rest
     * of the class.
     */
    public String leerTxtDeZip(File zip) throws IOException {
        if(Log.isDebug()) {
            Log.d("Archivo.leerTxtDeZip('%s')", zip);
        }
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry salida;
            while ((salida = zis.getNextEntry()) != null) {
                String name = salida.getName().toLowerCase();
                if(!name.endsWith(".txt")) {
                    zis.closeEntry();
                    continue;
                }

                byte[] buffer = new byte[4096];

                ByteArrayOutputStream result = new ByteArrayOutputStream();
                for (int leer; 0 < (leer = zis.read(buffer));) {
                    result.write(buffer, 0, leer);
                }
                zis.closeEntry();
                return new String(result.toByteArray(), "UTF-8");
            }
        }
        return null;
    }

    /**
     * Only the contents of appTmpPath/extractor are deleted; the folder itself stays. Returns the
     * first extracted ".txt" in archive order, ignoring case, or null.
     */
    public static File descomprimeYObtenTxt(File zip) throws IOException {
        File dest = Archivo.path(appTmpPath, "extractor");
        borrar(dest.listFiles());
        List<File> files = unzip(zip, dest);
        for(File f : files) {
            String name = f.getName().toLowerCase();
            if(name.endsWith(".txt")) {
                return f;
            }
        }
        return null;
    }

    /**
     * Tries "base.ext", then "base 2.ext", "base 3.ext" and so on. If "report.txt" and "report
     * 2.txt" exist, it returns "report 3.txt".
     */
    public static File newFileIfExists(String dir, String basename, String ext) {
        File ret = new File(dir, String.format("%s.%s", basename, ext));
        if (!ret.exists()) {
            return ret;
        }
        for (int i = 2; i < Integer.MAX_VALUE; i++) {
            ret = new File(dir, String.format("%s %d.%s", basename, i, ext));
            if (!ret.exists()) {
                return ret;
            }
        }
        throw new IllegalStateException("What the...");
    }
    /**
     * basename strips any folder part of name, so for "sub/a.txt" the search must continue in
     * ret.getParent() rather than dir. Names lacking a base or an extension, such as "README", get
     * a plain number suffix: "README 2".
     */
    public static File newFileIfExists(String dir, String name) {
        File ret = new File(dir, name);
        if (!ret.exists()) {
            return ret;
        }
        String basename = basename(name);
        String ext = ext(name);
        if(Util.isNotEmpty(basename) && Util.isNotEmpty(ext)) {
            return newFileIfExists(ret.getParent(), basename, ext);
        }
        for (int i = 2; i < Integer.MAX_VALUE; i++) {
            ret = new File(dir, String.format("%s %d", name, i));
            if (!ret.exists()) {
                return ret;
            }
        }
        throw new IllegalStateException("What the...");
    }

    /**
     * Recursion deletes the contents before the folder, because File.delete does not remove a
     * non-empty directory. The boolean that delete returns is ignored.
     */
    public static void borrar(File file) {
        if(file.isDirectory()) {
            borrar(file.listFiles());
        }
        if (Log.isDebug()) {
            Log.d("Archivo.borrar('%s')", file);
        }
        file.delete();
    }

    /**
     * A null array is accepted because listFiles returns null for a non-directory or on an I/O
     * error.
     */
    public static void borrar(File... files) {
        if(files == null) {
            return;
        }
        for (File file : files) {
            borrar(file);
        }
    }

    public static void borrar(List<File> files) {
        borrar(files.toArray(new File[0]));
    }

    public static boolean moveToTrash(File file) {
        return Sys.moveToTrash(file);
    }

    /**
     * "ASC" and "DESC" are matched ignoring case. Any other value sorts ascending by lastModified,
     * the same as "ASC".
     */
    public static void orderByDate(List<File> files, String asc) {
        final boolean isAsc = asc.toUpperCase().equals("ASC");
        final boolean isDesc = asc.toUpperCase().equals("DESC");
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                if (isAsc) {
                    return Long.compare(o1.lastModified(), o2.lastModified());
                } else if (isDesc) {
                    return Long.compare(o2.lastModified(), o1.lastModified());
                } else {
                    return Long.compare(o1.lastModified(), o2.lastModified());
                }
            }
        });
    }

    /**
     * An existing path is returned unchanged. Otherwise the part after the users root and the
     * user-name folder is moved under the current home. With home "/home/me" and user "me", the
     * root is "/home/". For "/home/other/docs/x", the first '/' from index 6 is at 11, which gives
     * child "/docs/x" and result "/home/me/docs/x".
     */
    public static File refactorUserPath(File path, boolean mkdir) {
        Log.d("Archivo.refactorUserPath(path='%s',mkdir=%s)", path, mkdir);
        if(path.exists()) {
            return path;
        }
        String path_str = path.toString();
        // Windows user paths are rewritten to the Unix-style layout
        if(File.separator.equals("/")) {
            // The replacement is case-sensitive, so only the exact prefix "C:\Users\" is rewritten
            // before the index arithmetic.
            path_str = path_str.replace("C:\\Users\\", "/Users/").replace("\\", "/");
        }

        String path_user_home = System.getProperty("user.home");
        String user_name = System.getProperty("user.name");
        String path_users = path_user_home.replace(user_name, "");
        int n = path_str.indexOf(File.separator, path_users.length());
        // When no separator follows the users root, the path cannot be split and is returned as
        // given.
        if(n == -1) {
            return path;
        }
        String path_child = path_str.substring(n);
        File r = new File(path_user_home, path_child);
        return mkdir ? path(r) : r;
    }

    public static File refactorUserPath(String path, boolean mkdir) {
        return refactorUserPath(new File(path), mkdir);
    }

    /**
     * Other systems get the relative "var", which resolves against the working directory.
     */
    public static String appData() {
        if(SystemUtils.IS_OS_WINDOWS) {
            return "C:\\ProgramData";
        } else if(SystemUtils.IS_OS_LINUX) {
            return "/var";
        } else if(SystemUtils.IS_OS_MAC) {
            return "/usr/local/var";
        }
        return "var";
    }

    /**
     * The folder is built from the given user name rather than from user.home. Unknown systems get
     * the relative "var" plus the name.
     */
    public static String userData(String you) {
        if(SystemUtils.IS_OS_WINDOWS) {
            return "C:\\Users\\" + you + "\\AppData\\Local";
        } else if(SystemUtils.IS_OS_LINUX) {
            return "/home/"+you+"/.config";
        } else if(SystemUtils.IS_OS_MAC) {
            return "/Users/"+you+"/Library/Application Support";
        }
        return  "var" + File.separator + you;
    }

    public static String userData() {
        return userData(System.getProperty("user.name"));
    }

    public static String userHome() {
        return System.getProperty("user.home");
    }

}
