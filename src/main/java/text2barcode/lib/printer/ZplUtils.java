/*
 * Rescales ZPL label code by a factor. The text is split on '^' into command sections, and the
 * numeric parameters of commands listed in cmds are multiplied, with clamps for barcode and box
 * settings. ^GF graphic fields are decoded to a bitmap, resized and re-encoded. Sections for
 * commands not in the table pass through unchanged, and the sections are rejoined with '^'.
 * paramsOf and commands are separate helpers for splitting parameters and whole command lists.
 */
package text2barcode.lib.printer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import juno.util.Collect;
import juno.util.Convert;
import juno.util.Util;

import printerlang.zpl.graphics.BlackWhiteGraphicsZpl;
import printerlang.zpl.graphics.GraphicsZpl;
import printerlang.zpl.graphics.ZplImage;
import printerlang.zpl.graphics.ZplImageSwing;

public final class ZplUtils {

    /**
     * Each value is how many leading parameters to scale; null means all numeric parameters
     * (treated as 999). For example, FO has 2, so only x and y change.
     */
    private static final Map<String, Integer> cmds = new HashMap();

    static {
        cmds.put("FO", 2);
        cmds.put("PW", null);
        cmds.put("FT", 2);
        cmds.put("CF", 3);
        cmds.put("A0", null);
        cmds.put("A1", null);
        cmds.put("A2", null);
        cmds.put("A3", null);
        cmds.put("A4", null);
        cmds.put("A5", null);
        cmds.put("A6", null);
        cmds.put("A7", null);
        cmds.put("A8", null);
        cmds.put("A9", null);
        cmds.put("A@", null);
        cmds.put("LL", null);
        cmds.put("LH", null);
        cmds.put("GB", null);
        cmds.put("FB", null);
        cmds.put("BY", null);
        cmds.put("BQ", 3);
        cmds.put("B3", null);
        cmds.put("BC", null);
        cmds.put("B7", 2);
    }

    public static String scaleCommands(String zpl, double scaleFactor) throws IOException {
        // Text with no '^' is returned as is, and a zero factor is treated as 1.5.
        if (!zpl.contains("^")) {
            return zpl;
        }
        if (scaleFactor == 0) {
            scaleFactor = 1.5;
        }
        // Splitting removes the '^' characters, so each section begins with its command code for
        // the startsWith checks, and joinToStr later restores them.
        String[] commands = zpl.split("\\^");
        for (int j = 0; j < commands.length; j++) {
            if (commands[j].startsWith("GF")) {
                commands[j] = ZplUtils.scaleCommandGF(commands[j], scaleFactor);
            }
        }
        for (Map.Entry<String, Integer> cmd : cmds.entrySet()) {
            for (int j = 0; j < commands.length; j++) {
                if (commands[j].startsWith(cmd.getKey())) {
                    commands[j] = ZplUtils.scaleCommand(cmd.getKey(), cmd.getValue(), commands[j], scaleFactor);
                }
            }
        }
        return Collect.joinToStr(commands, "^");
    }

    /**
     * For cmd "FO", 2 parameters and factor 1.5, the section "FO50,100" gives parts ["50","100"],
     * which become "FO75.0,150.0". Values are written as doubles rounded to one decimal. Parts
     * that parse to -1 or below, including non-numbers (toFloat's default is -1), are kept.
     */
    private static String scaleCommand(String cmd, Integer numParams, String section, double scaleFactor) {
        String[] parts = section.substring(cmd.length()).split(",");
        for (int p = 0; p < parts.length; p++) {
            float f = Convert.toFloat(parts[p], -1);
            if (f > -1 && p < Util.ifNull(numParams, 999)) {
                double newValue = Util.roundAvoid(scaleFactor * f, 1);
                // In ZPL terms, BY's module width (index 0) is clamped to 1–10 and its ratio
                // (index 1) is left alone. For BQ only the magnification (index 2) is scaled,
                // clamped to 1–10. GB's corner rounding (index 4) is capped at 8. CF's font name
                // (index 0) and FB's line count (index 1) are left alone.
                if (cmd.equals("BY")) {
                    if (p == 0) {
                        if (newValue < 1) {
                            newValue = 1;
                        } else if (newValue > 10) {
                            newValue = 10;
                        }
                    } else if (p == 1) {
                        continue;
                    }
                } else if (cmd.equals("BQ")) {
                    if (p != 2) {
                        continue;
                    }
                    if (newValue < 1) {
                        newValue = 1;
                    } else if (newValue > 10) {
                        newValue = 10;
                    }
                } else if (cmd.equals("CF")) {
                    if (p == 0) {
                        continue;
                    }
                } else if (cmd.equals("FB")) {
                    if (p == 1) {
                        continue;
                    }
                } else if (cmd.equals("GB")) {
                    if (p == 4) {
                        if (newValue > 8) {
                            newValue = 8;
                        }
                    }
                }
                parts[p] = String.valueOf(newValue);
            }
        }
        return cmd + Collect.joinToStr(parts, ",");
    }

    /**
     * The ^GF fields are compression type, total bytes, a field left unused here, bytes per row,
     * and data. The decoded matrix is resized to floor(width×factor) by floor(height×factor) and
     * re-encoded. If decoding yields null, the original section is returned.
     */
    private static String scaleCommandGF(String section, double scaleFactor) throws IOException {
        String newSection = section.substring(2);
        String[] params = ZplUtils.paramsOf(newSection, 5);
        String type = cleanParam(params[0]);
        int total = Convert.toInt(cleanParam(params[1]));
        int widthBytes = Convert.toInt(cleanParam(params[3]));
        String dataimg = cleanParam(params[4]);
        int[][] matrix = BlackWhiteGraphicsZpl.gfToBmp(type, total, widthBytes, dataimg);
        if (matrix != null) {
            ZplImage image = new ZplImageSwing(matrix);
            int dstW = (int) (image.getWidth() * scaleFactor);
            int dstH = (int) (image.getHeight() * scaleFactor);
            GraphicsZpl graphics = new BlackWhiteGraphicsZpl(image);
            graphics.scale(dstW, dstH);
            return graphics.getZplCode(true);
        }

        return section;
    }

    /**
     * All spaces and line ends are removed, since hex data in ^GF fields may be wrapped across
     * lines.
     */
    private static String cleanParam(String str) {
        return Util.trim(str).replace(" ", "").replace("\n", "").replace("\r", "");
    }

    /**
     * The last slot takes the whole remainder. paramsOf("A,20,30", 2) gives r[0]="A" at the first
     * comma, then at the second comma index reaches limit−1 and r[1]="20,30". Input with fewer
     * fields than limit leaves the trailing entries null.
     */
    public static String[] paramsOf(String command, int limit) {
        String[] r = new String[limit];
        int index = 0;
        int start = 0;
        char c;
        for (int i = 0; i < command.length(); i++) {
            c = command.charAt(i);
            if (c == ',' || i == command.length() - 1) {
                if (index >= limit - 1) {
                    r[index] = command.substring(start);
                    return r;
                }
                r[index] = command.substring(start, c == ',' ? i : i + 1);
                start = i + 1;
                index++;
            }
        }
        return r;
    }

    public static List<String> commands(String zpl) {
        ArrayList result = new ArrayList<>();
        // StringTokenizer treats each character of "\\^" as a delimiter, so backslashes split
        // tokens as well as carets. Tokens are trimmed, empty ones are skipped, and each is
        // re-prefixed with '^'. For example, "^XA^FO10,10^XZ" gives ["^XA", "^FO10,10", "^XZ"].
        StringTokenizer st = new StringTokenizer(zpl, "\\^");
        while (st.hasMoreTokens()) {
            String line = st.nextToken().trim();
            if (Util.isEmpty(line)) {
                continue;
            }
            result.add("^" + line);
        }
        return result;
    }
}
