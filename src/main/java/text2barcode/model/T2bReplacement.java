/*
 * Turns print content into the data a printer receives by applying ordered text substitutions.
 * Each T2bReplacement swaps one target for one replacement. The static helpers scan content line
 * by line to build lists of them: they strip size directives, render x-prefixed script lines as
 * ESC/POS commands, remove printername lines while collecting the printers those lines name, and
 * rescale content after a RESIZE directive. replace normalizes line endings to CRLF before
 * applying a list, and replaceContent normalizes each target the same way so the two still match.
 */
package text2barcode.model;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import juno.io.IOUtils;
import juno.util.Convert;
import juno.util.Util;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonTypeName;
import org.codehaus.jackson.type.TypeReference;

import printerlang.conn.EthernetPrinter;
import printerlang.conn.PrinterSocket;
import printerlang.esc.ESCPos;

import text2barcode.lib.Jsons;
import text2barcode.lib.Log;
import text2barcode.lib.Utils;
import text2barcode.lib.printer.MDriverPrinter;
import text2barcode.lib.printer.ZplUtils;

@JsonTypeName("replacement")
public class T2bReplacement {
    @JsonProperty public String target = "";
    @JsonProperty public String replacement = "";

    public T2bReplacement() {
    }

    public T2bReplacement(String target, String replacement) {
        this.target = target;
        this.replacement = replacement;
    }

    public String toString() {
        return "'"+target+" => '" + replacement+"'";
    }

    public String replaceContent(String content) {
        Log.d("T2bReplacement.replaceContent(target='%s',replacement='%s')", target, replacement);
        return content.replace(clear(target), replacement);
    }

    public static String replace(String content, List<T2bReplacement> replacements) {
        // Replacements run in list order, each on the result of the one before, so an earlier one
        // can change what a later target matches.
        String result = clear(content);
        for(T2bReplacement replacement : replacements)
            result = replacement.replaceContent(result);
        return result;
    }

    public static String takeStr(ByteArrayOutputStream bytes) {
        try {
            byte[] data = bytes.toByteArray();
            char[] chars = new char[data.length];
            // Masking with 0xFF maps each byte to one char from 0 to 255, so byte -1 becomes
            // U+00FF instead of the sign-extended U+FFFF and raw command bytes survive the String
            // round trip.
            for(int i=0; i < data.length; i++)
                chars[i] = (char) (data[i] & 0xFF);
            return new String(chars);
        } finally {
            // Emptying the buffer lets the next command start from zero bytes, so each replacement
            // holds only its own line's output.
            bytes.reset();
        }
    }

    public static String[] line_to_args(String line, String cmd) {
        // Removes every occurrence of cmd, not just the prefix, then splits on commas, so
        // x1D:80,2,ABC gives 80, 2 and ABC; split drops trailing empty fields.
        line = line.replace(cmd,"");
        return line.split(",");
    }

    public static void appendReplacementsSize(List<T2bReplacement> out, String content) throws IOException {
        try(BufferedReader reader = new BufferedReader(new StringReader(content))) {
            String line;
            while((line = reader.readLine()) != null) {
                // The whole line is the target, so its text is blanked while its line ending
                // stays.
                if(line.startsWith("SIZE")) out.add(new T2bReplacement(line,""));
                else if(line.startsWith("GAP")) out.add(new T2bReplacement(line,""));
            }
        }
        String extractPw = Utils.substr(content, "^PW", "^");
        // The first ^PW text that Utils.substr finds is replaced by a single ^ everywhere it
        // occurs; ^LL and ^MN below work the same way.
        if(Util.isNotEmpty(extractPw)) out.add(new T2bReplacement(extractPw,"^"));
        String extractLl = Utils.substr(content, "^LL", "^");
        if(Util.isNotEmpty(extractLl)) out.add(new T2bReplacement(extractLl,"^"));
        String extractMn = Utils.substr(content, "^MN", "^");
        if(Util.isNotEmpty(extractMn)) out.add(new T2bReplacement(extractMn,"^"));
    }

    public static void appendReplacementsXScript(List<T2bReplacement> out, String content) throws IOException {
        try(BufferedReader reader = new BufferedReader(new StringReader(content));
            ByteArrayOutputStream bytes = IOUtils.arrayOutputStream()) {
            final ESCPos esc = new ESCPos(bytes);
            String line;
            while((line = reader.readLine()) != null) {
                if(line.startsWith("xQR:")) {
                    String[] arg = line_to_args(line, "xQR:");
                    // esc.init() emits the ESC/POS reset before each code, and takeStr captures it
                    // together with the code.
                    esc.init().printQR(arg[0],50, 4, 49);
                    out.add(new T2bReplacement(line, takeStr(bytes)));
                } else if(line.startsWith("x1D:")) {
                    //x1D:largo,ancho,valor
                    String[] args  = line_to_args(line, "x1D:");
                    // args[0] feeds largo and args[1] feeds ancho; fewer than three fields throws
                    // ArrayIndexOutOfBoundsException.
                    int ancho      = Convert.toInt(args[1].trim());
                    int largo      = Convert.toInt(args[0].trim());
                    String valor   = args[2];
                    esc.init().printBarcode(valor, 73, largo, ancho, 0, 0);
                    out.add(new T2bReplacement(line, takeStr(bytes)));
                } else if(line.startsWith("xPDF417:")) {
                    String[] arg = line_to_args(line, "xPDF417:");
                    esc.init().printPSDCode(arg[0], 0, 8, 4, 0, 0, 48);
                    out.add(new T2bReplacement(line, takeStr(bytes)));
                } else if(line.startsWith("xCut:")) {
                    esc.feed(2).cut();
                    out.add(new T2bReplacement(line, takeStr(bytes)));
                } else if(line.startsWith("xTxt:")) {
                    //xTxt:1,0,0,0,0,C,0,0,Mesa
                    String[] args   = line_to_args(line, "xTxt:");
                    // Only the first two fields are required, and each later missing field takes
                    // its default, so xTxt:1,0 prints empty left-aligned text with no styling.
                    int ancho       = Convert.toInt(args[0].trim());
                    int altura      = Convert.toInt(args[1].trim());
                    boolean emphasized  = 2 < args.length? Convert.toBool(args[2].trim()):false;
                    boolean reversed    = 3 < args.length? Convert.toBool(args[3].trim()):false;
                    boolean doubleStrike= 4 < args.length? Convert.toBool(args[4].trim()):false;
                    String  position = 5 < args.length? args[5].trim().toUpperCase():"L";
                    boolean negrita     = 6 < args.length? Convert.toBool(args[6].trim()):false;
                    boolean underline   = 7 < args.length? Convert.toBool(args[7].trim()):false;
                    String  contenido   = 8 < args.length? args[8].trim():"";
                    // The character size is 16 | 2 = 18 only when the first field is 2; otherwise
                    // it is 0.
                    esc.charSize(ancho == 2? 16 | 2:0);
                    esc.setInverse(reversed);
                    esc.setDoubleStrike(doubleStrike);
                    // C and R select alignment 1 and 2; L or any other letter gives 0.
                    switch (position) {
                        case "C":
                            esc.setAlignment(1);
                            break;
                        case "R":
                            esc.setAlignment(2);
                            break;
                        case "L":
                        default:
                            esc.setAlignment(0);
                            break;
                    }
                    esc.setBold(negrita);
                    esc.setUnderline(underline ? 1 : 0);
                    esc.print(contenido);
                    out.add(new T2bReplacement(line, takeStr(bytes)));
                }
            }
        }
    }

    public static String printerNames(List<PrinterSocket> out, String content) throws IOException {
        List<T2bReplacement> lines = new ArrayList<>();
        try(BufferedReader reader = new BufferedReader(new StringReader(content))) {
            String line;
            while((line = reader.readLine()) != null) {
                if(line.startsWith("printername:")) {
                    String[] args   = line_to_args(line, "printername:");
                    PrinterSocket printer = printer(args[0].trim());
                    if(printer != null) {
                        // The target includes the newline, which replaceContent turns into CRLF,
                        // so the whole line is removed along with its ending.
                        lines.add(new T2bReplacement(line + "\n", ""));
                        out.add(printer);
                    }
                }
            }
        }
        return replace(content, lines);
    }

    public static PrinterSocket printer(String arg) {
        // An argument that Utils.isIP accepts goes to a network printer; any other text is treated
        // as a driver printer name.
        if(Utils.isIP(arg)) return new EthernetPrinter(arg);
        return new MDriverPrinter(arg);
    }

    public static String xscript(String content) throws Exception {
        ArrayList<T2bReplacement> replacements = new ArrayList<>();
        appendReplacementsXScript(replacements, content);
        return replace(content, replacements);
    }

    public static String resize(String content) throws IOException {
        Log.d("T2bReplacement.resize()");
        int i = content.indexOf("RESIZE ");
        if(i != -1) {
            int len = content.length();
            // 7 is the length of RESIZE plus its space; the scan then takes the run of digits and
            // dots that follows.
            int start = i + 7;
            int end = start;
            for (; end < len; end++) {
                char ch = content.charAt(end);
                if (!Character.isDigit(ch) && ch != '.')
                    break;
            }
            String sFactor = content.substring(start, end);
            float factor = Convert.toFloat(sFactor);
            // Only the directive text is cut, so RESIZE 1.5^XA leaves ^XA and the content is
            // scaled by 1.5.
            content = content.substring(0, i) + content.substring(end, len);
            return ZplUtils.scaleCommands(content, factor);
        }
        return content;
    }

    public static String clear(String str) {
        return str.replace("\r","").replace("\n","\r\n");
    }

    public static class DeserializerList extends Jsons.Deserializer<List<T2bReplacement>> {
        /**
         * The anonymous subclass keeps the full List<T2bReplacement> type, which erasure would
         * otherwise lose when Jackson builds the list.
         */
        TypeReference<List<T2bReplacement>> type = new TypeReference<List<T2bReplacement>>(){};

        @Override
        public TypeReference<List<T2bReplacement>> type() {
            return type;
        }
    }
}
