/*
 * Stand-in for the maker's printerlang printer library (not served by any registry): black where
 * a dot is darker than middle gray, and the decoding of ^GF ASCII-hex data back into dots.
 */
package printerlang.zpl.graphics;

public class BlackWhiteGraphicsZpl extends GraphicsZpl {

    public BlackWhiteGraphicsZpl(ZplImage image) {
        super(image);
    }

    @Override
    protected boolean[][] dots(ZplImage image) {
        boolean[][] dots = new boolean[image.getHeight()][image.getWidth()];
        for (int y = 0; y < dots.length; y++) {
            for (int x = 0; x < dots[y].length; x++) {
                dots[y][x] = image.gray(x, y) < 128;
            }
        }
        return dots;
    }

    /**
     * Decodes uncompressed ASCII-hex ^GF data (type "A") into rows of dots, 1 black and 0 white;
     * null for any other type or data that does not decode.
     */
    public static int[][] gfToBmp(String type, int totalBytes, int bytesPerRow, String data) {
        if (!"A".equalsIgnoreCase(type) || bytesPerRow <= 0 || totalBytes <= 0 || data == null
                || data.length() < totalBytes * 2) {
            return null;
        }
        int rows = totalBytes / bytesPerRow;
        int[][] matrix = new int[rows][bytesPerRow * 8];
        for (int i = 0; i < rows * bytesPerRow; i++) {
            int hi = Character.digit(data.charAt(i * 2), 16);
            int lo = Character.digit(data.charAt(i * 2 + 1), 16);
            if (hi < 0 || lo < 0) return null;
            int b = hi << 4 | lo;
            for (int bit = 0; bit < 8; bit++) {
                matrix[i / bytesPerRow][(i % bytesPerRow) * 8 + bit] = (b >> (7 - bit)) & 1;
            }
        }
        return matrix;
    }
}
