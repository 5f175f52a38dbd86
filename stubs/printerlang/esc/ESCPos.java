/*
 * Stand-in for the maker's printerlang printer library (not served by any registry): writes the
 * ESC/POS commands the program calls into a stream; each returns this for chaining.
 */
package printerlang.esc;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class ESCPos {

    private static final int ESC = 0x1B, GS = 0x1D;

    private final OutputStream out;

    public ESCPos(OutputStream out) {
        this.out = out;
    }

    private ESCPos write(int... bytes) throws IOException {
        for (int b : bytes) out.write(b);
        return this;
    }

    private ESCPos write(byte[] bytes) throws IOException {
        out.write(bytes);
        return this;
    }

    /** GS ( k pL pH cn fn params, the 2D symbol command. */
    private ESCPos symbol(int cn, int fn, int... params) throws IOException {
        int len = params.length + 2;
        write(GS, '(', 'k', len & 0xFF, len >> 8, cn, fn);
        return write(params);
    }

    private ESCPos storeAndPrint(int cn, String data) throws IOException {
        byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
        int len = bytes.length + 3;
        write(GS, '(', 'k', len & 0xFF, len >> 8, cn, 80, 48).write(bytes);
        return symbol(cn, 81, 48);
    }

    public ESCPos init() throws IOException {
        return write(ESC, '@');
    }

    public ESCPos printQR(String data, int model, int size, int errorCorrection) throws IOException {
        symbol(49, 65, model, 0);
        symbol(49, 67, size);
        symbol(49, 69, errorCorrection);
        return storeAndPrint(49, data);
    }

    public ESCPos printBarcode(String data, int type, int height, int width, int hriPosition, int font) throws IOException {
        byte[] bytes = data.getBytes(StandardCharsets.US_ASCII);
        write(GS, 'h', height, GS, 'w', width, GS, 'H', hriPosition, GS, 'f', font);
        return write(GS, 'k', type, bytes.length).write(bytes);
    }

    public ESCPos printPSDCode(String data, int columns, int moduleWidth, int rowHeight, int rows, int options,
            int errorCorrection) throws IOException {
        symbol(48, 65, columns);
        symbol(48, 66, rows);
        symbol(48, 67, moduleWidth);
        symbol(48, 68, rowHeight);
        symbol(48, 69, 48, errorCorrection);
        symbol(48, 70, options);
        return storeAndPrint(48, data);
    }

    public ESCPos feed(int lines) throws IOException {
        return write(ESC, 'd', lines);
    }

    public ESCPos cut() throws IOException {
        return write(GS, 'V', 0);
    }

    public ESCPos charSize(int size) throws IOException {
        return write(GS, '!', size);
    }

    public ESCPos setInverse(boolean on) throws IOException {
        return write(GS, 'B', on ? 1 : 0);
    }

    public ESCPos setDoubleStrike(boolean on) throws IOException {
        return write(ESC, 'G', on ? 1 : 0);
    }

    public ESCPos setAlignment(int alignment) throws IOException {
        return write(ESC, 'a', alignment);
    }

    public ESCPos setBold(boolean on) throws IOException {
        return write(ESC, 'E', on ? 1 : 0);
    }

    public ESCPos setUnderline(int mode) throws IOException {
        return write(ESC, '-', mode);
    }

    public ESCPos print(String text) throws IOException {
        return write(text.getBytes(StandardCharsets.UTF_8));
    }
}
