/*
 * Stand-in for the maker's printerlang printer library (not served by any registry): turns an
 * image into a ZPL ^GF graphic field in ASCII hex; subclasses choose which dots are black.
 */
package printerlang.zpl.graphics;

public abstract class GraphicsZpl {

    protected final ZplImage image;
    private int x, y, width, height;

    protected GraphicsZpl(ZplImage image) {
        this.image = image;
    }

    /** Where the graphic goes on the label (^FO). */
    public void point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /** The size in dots; a size of 0 keeps the image's own, or its ratio when the other is set. */
    public void scale(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** For each dot, true when black. */
    protected abstract boolean[][] dots(ZplImage image);

    public String getZplCode(boolean onlyGraphic) {
        int w = width, h = height;
        if (w <= 0 && h <= 0) {
            w = image.getWidth();
            h = image.getHeight();
        } else if (w <= 0) {
            w = Math.max(1, image.getWidth() * h / image.getHeight());
        } else if (h <= 0) {
            h = Math.max(1, image.getHeight() * w / image.getWidth());
        }
        ZplImage img = w == image.getWidth() && h == image.getHeight() ? image : image.scaled(w, h);
        boolean[][] dots = dots(img);
        int rowBytes = (w + 7) / 8;
        int total = rowBytes * h;
        StringBuilder hex = new StringBuilder(total * 2);
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < rowBytes; col++) {
                int b = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int px = col * 8 + bit;
                    if (px < w && dots[row][px]) b |= 0x80 >> bit;
                }
                hex.append(Character.toUpperCase(Character.forDigit(b >> 4, 16)))
                        .append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
            }
        }
        String gf = "GFA," + total + "," + total + "," + rowBytes + "," + hex;
        return onlyGraphic ? gf : "^XA^FO" + x + "," + y + "^" + gf + "^FS^XZ";
    }
}
