package text2barcode.lib;

import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

import juno.text.Formats;

import org.apache.commons.io.FileUtils;

import text2barcode.config.Conf;

/**
 * esta calse es un simplificador, sirve para poder loger mensajes en
 * caso de producción
 *
 */
public final class Log {

    enum Type {
        INFO("I"),
        DEBUG("D"),
        ERROR("E");
        public final String letra;

        Type(String letra) {
            this.letra = letra;
        }

        @Override
        public String toString() {
            return letra;
        }
    }

    private static File path;
    private static File file;

    private Log() {
    }

    /**
     * indica si el modo debug está activo; siempre desactivado
     *
     * @return si está activo el holgado de debug
     */
    public static boolean isDebug() {
        return false;
    }

    /**
     * solo aplica para logs de debug
     *
     * @return retorna el path donde se estan guardando los logs
     */
    public static File path() {
        if (path == null) {
            path = Conf.PATH_LOG_DEBUG;
            deleteOldestLogs(path, 5);
        }
        return path;
    }

    /**
     * @return el ctualfile donde se estan guardando los logs de estea día
     */
    public static File file() {
        if (file == null) {
            file = Archivo.file(path(), Formats.date("yyyy-MM-dd") + ".log");
            d("Log.file() file : '" + file + "', debug : " + isDebug());
        }
        return file;
    }

    public static String ftime() {
        return Formats.date("HH:mm:ss.SSS");
    }

    private static StringBuilder format(Type type, CharSequence msg) {
        return new StringBuilder()
                .append("[").append(type).append("] ")
                .append("[").append(ftime()).append("]  ").append(msg);
    }

    /**
     * esta función solo considera los archivos que contengan en su nombre la
     * cadena ".log"
     *
     * @param path donde se encuentra los arhivo a considerar
     * @param retain cantidad de archivos a evitar borrar
     */
    public static void deleteOldestLogs(File path, int retain) {
        List<File> files = Archivo.findByNameContaining(path, ".log");
        Archivo.orderByDate(files, "DESC");
        List<File> list = new ArrayList<>(files.size());
        for (int i = 0, len = Math.min(files.size(), retain); i < len; i++) {
            list.add(files.get(i));
        }
        files.removeAll(list);
        Archivo.borrar(files);
    }

    public static void write(CharSequence str) {
        try {
            FileUtils.write(file(), str, "UTF-8", true);
        } catch (Exception es) {
        }
    }

    public static void write(Type type, CharSequence msg) {
        StringBuilder cs = format(type, msg);
        if (isDebug()) {
            System.out.println(cs);
        }
        write(cs.append("\n"));
    }

    public static void write(Type type, Throwable msg) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        msg.printStackTrace(new PrintStream(bytes));
        StringBuilder cs = format(type, bytes.toString());
        if (isDebug()) {
            System.err.println(cs);
        }
        write(cs.append("\n"));
    }

    public static void d(String format, Object... vars) {
        if (isDebug()) {
            d(String.format(format, vars));
        }
    }

    public static void d(String msg) {
        if (isDebug()) {
            write(Type.DEBUG, msg);
        }
    }

    public static void d(String str, Icon icon) {
        d(str + " : w=%s, h=%s", icon.getIconWidth(), icon.getIconHeight());
    }

    public static void d(String str, Rectangle2D rect) {
        d(str + " : x=%s, y=%s, w=%s, h=%s", rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
    }

    public static void i(String format, Object... vars) {
        i(String.format(format, vars));
    }

    public static void i(String msg) {
        write(Type.INFO, msg);
    }

    public static void e(String msg) {
        write(Type.ERROR, msg);
    }

    public static void e(Exception msg) {
        write(Type.ERROR, msg);
    }

    public static void e(String format, Object... vars) {
        e(String.format(format, vars));
    }

}
