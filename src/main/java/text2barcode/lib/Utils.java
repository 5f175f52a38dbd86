/*
 * Static text and I/O helpers with no shared mutable state beyond the compiled IP pattern. The
 * readLines overloads turn readers, streams and process output into one joined string, which the
 * line-oriented substr can then search. The remaining methods normalize MAC, IP and URL text,
 * append a missing file extension, clear the time fields of a calendar, and run work off the
 * calling thread with failures reported in an error dialog.
 */
package text2barcode.lib;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.StringJoiner;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import juno.concurrent.AsyncCall;
import juno.io.IOUtils;
import juno.util.Util;

public final class Utils {

    private Utils() {
    }

    /**
     * When the active filter is an extension filter and the name ends with none of its extensions
     * (compared case-insensitively), the first extension is appended. For example, "label" with
     * filter {"prn","txt"} becomes "label.prn", while "LABEL.TXT" is kept. Any other filter
     * returns the selection unchanged.
     */
    public static File getSelectedFileWithExtension(JFileChooser c) {
        File file = c.getSelectedFile();
        if (c.getFileFilter() instanceof FileNameExtensionFilter) {
            String[] exts = ((FileNameExtensionFilter) c.getFileFilter()).getExtensions();
            String nameLower = file.getName().toLowerCase();
            for (String ext : exts) {
                if (nameLower.endsWith('.' + ext.toLowerCase())) {
                    return file;
                }
            }
            file = new File(file.toString() + '.' + exts[0]);
        }
        return file;
    }

    /**
     * The caller returns at once and gets no result. An exception thrown by the runnable is passed
     * to onFailure and shown through SwingUtil.mostrar_error with a null parent instead of
     * reaching the caller.
     */
    public static void execute(Runnable runnable) {
        new AsyncCall() {

            @Override
            public Object doInBackground() throws Exception {
                runnable.run();
                return null;
            }

            @Override
            public void onFailure(Exception e) {
                SwingUtil.mostrar_error(null, e);
            }
        }.execute();
    }

    /**
     * readLine strips line terminators, and the lines are rejoined with the platform separator. A
     * trailing newline is therefore dropped, and an empty reader yields "".
     */
    public static String readLines(BufferedReader r) throws IOException {
        StringJoiner result = new StringJoiner(System.getProperty("line.separator"));
        String line;
        while ((line = r.readLine()) != null) {
            result.add(line);
        }
        return result.toString();
    }

    /**
     * The finally block closes the reader, and with it the stream, only when close is true, even
     * if reading fails. The reader decodes with the platform default charset.
     */
    public static String readLines(InputStream input, boolean close) throws IOException {
        BufferedReader r = null;
        try {
            r = new BufferedReader(new InputStreamReader(input));
            return readLines(r);
        } finally {
            if (close) {
                IOUtils.closeQuietly(r);
            }
        }
    }

    public static String readLines(InputStream input) throws IOException {
        return readLines(input, true);
    }

    /**
     * OutputStream.write(int) keeps only the low 8 bits of each char, so text is written one byte
     * per char and characters above 0xFF are truncated.
     */
    public static void write(OutputStream os, CharSequence cs) throws IOException {
        for (int i = 0; i < cs.length(); i++) {
            os.write(cs.charAt(i));
        }
    }

    public static void writeLine(OutputStream os, CharSequence cs) throws IOException {
        write(os, cs);
        write(os, "\n");
    }

    /**
     * Standard output is drained completely first. The error stream is read only when stdout is
     * empty, so stderr text is discarded whenever stdout has content.
     */
    public static String readLines(Process process, boolean close) throws IOException {
        String output = readLines(process.getInputStream(), close);
        if (Util.isNotEmpty(output)) {
            return output;
        }
        String error = readLines(process.getErrorStream(), close);
        if (Util.isNotEmpty(error)) {
            return error;
        }
        return "";
    }

    public static String readLines(Process process) throws IOException {
        return readLines(process, true);
    }

    public static String substr(String lines, String search, String beginStr, String endStr) {
        StringTokenizer tokenizer = new StringTokenizer(lines, System.lineSeparator());
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            if (token.contains(search)) {
                int begin = token.indexOf(beginStr) + beginStr.length();
                int end = token.indexOf(endStr, begin);
                if (end == -1) {
                    end = token.length();
                }
                return token.substring(begin, end);
            }
        }
        return null;
    }

    /**
     * The result includes both markers: substr("a[bc]d", "[", "]") gives "[bc]". The search for
     * end starts one character after the start of first. With end null, the slice stops before the
     * string's last character.
     */
    public static String substr(String str, String first, String end) {
        int iFirst = str.indexOf(first);
        if (iFirst == -1) {
            return null;
        }
        int endChar = str.length() - 1;
        if (end == null) {
            return str.substring(iFirst, endChar);
        }
        int iEnd = str.indexOf(end, Math.min(iFirst + 1, endChar));
        if (iEnd == -1) {
            return null;
        }
        return str.substring(iFirst, iEnd + 1);
    }
    /**
     * Each octet accepts 0–255 and allows leading zeros up to three digits, so "05" and "007" both
     * match.
     */
    private static final String ZERO_TO_255_REGEX = "(\\d{1,2}|(0|1)\\d{2}|2[0-4]\\d|25[0-5])";
    private static String IP_REGEX = ZERO_TO_255_REGEX + "\\." + ZERO_TO_255_REGEX + "\\." + ZERO_TO_255_REGEX + "\\." + ZERO_TO_255_REGEX;
    private static final Pattern IP_PATTERN = Pattern.compile(IP_REGEX);

    /**
     * matches() requires the whole text to be four dotted octets, so surrounding spaces make it
     * fail.
     */
    public static boolean isIP(CharSequence txt) {
        return IP_PATTERN.matcher(txt).matches();
    }

    public static String limpiarMac(String macAddr) {
        String mac = macAddr.replaceAll("-", "").replaceAll(":", "").replaceAll(" ", "");
        return mac.toUpperCase();
    }

    /**
     * Null or empty input gives "". Otherwise the cleaned text is split into groups of three with
     * spaces between them: "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF" and then "AAB BCC DDE EFF".
     */
    public static String disfrazarMac(String macAddr) {
        if (Util.isEmpty(macAddr)) {
            return "";
        }
        String mac = limpiarMac(macAddr);
        StringBuilder result = new StringBuilder();
        int i = 0;
        int s = 1;
        while (i < mac.length()) {
            if (s == 4) {
                s = 1;
                result.append(" ");
            }
            result.append(mac.charAt(i));
            i++;
            s++;
        }
        return result.toString();
    }

    /**
     * The input must have an even length, because each step reads two characters and an odd length
     * overruns. For example, "AABBCC" becomes "AA:BB:CC".
     */
    public static String fmac(String macAddr, char separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < macAddr.length(); i += 2) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(macAddr.charAt(i));
            sb.append(macAddr.charAt(i + 1));
        }
        return sb.toString();
    }

    public static String fmac(String macAddr) {
        return fmac(macAddr, ':');
    }

    /**
     * The calendar is mutated in place to midnight of the same day in its own time zone.
     */
    public static void removeTime(Calendar cal) {
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }

    public static String urlOf(String url) {
        url = Util.trim(url);
        if (!url.contains("http://") && !url.contains("https://")) {
            url = "http://" + url;
        }
        return url;
    }
}
