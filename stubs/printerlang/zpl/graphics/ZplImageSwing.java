/*
 * Stand-in for the maker's printerlang printer library (not served by any registry): a ZplImage
 * over a java.awt BufferedImage, or over a matrix of dots (1 black, 0 white).
 */
package printerlang.zpl.graphics;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

public class ZplImageSwing implements ZplImage {

    private final BufferedImage image;

    public ZplImageSwing(BufferedImage image) {
        this.image = image;
    }

    public ZplImageSwing(int[][] matrix) {
        image = new BufferedImage(matrix.length == 0 ? 1 : matrix[0].length, Math.max(matrix.length, 1),
                BufferedImage.TYPE_BYTE_GRAY);
        for (int y = 0; y < matrix.length; y++) {
            for (int x = 0; x < matrix[y].length; x++) {
                image.setRGB(x, y, matrix[y][x] == 1 ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
    }

    @Override
    public int getWidth() {
        return image.getWidth();
    }

    @Override
    public int getHeight() {
        return image.getHeight();
    }

    @Override
    public int gray(int x, int y) {
        int argb = image.getRGB(x, y);
        int alpha = argb >>> 24;
        int r = (argb >> 16) & 0xFF, g = (argb >> 8) & 0xFF, b = argb & 0xFF;
        int lum = (r * 299 + g * 587 + b * 114) / 1000;
        // transparent pixels count as white paper
        return (lum * alpha + 255 * (255 - alpha)) / 255;
    }

    @Override
    public ZplImage scaled(int width, int height) {
        BufferedImage dst = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = dst.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.drawImage(image, 0, 0, width, height, null);
        g.dispose();
        return new ZplImageSwing(dst);
    }
}
