/*
 * Stand-in for the maker's printerlang printer library (not served by any registry): black and
 * white dots by Floyd-Steinberg error diffusion, so gray shades print as patterns.
 */
package printerlang.zpl.graphics;

public class DitheredGraphicsZpl extends GraphicsZpl {

    public DitheredGraphicsZpl(ZplImage image) {
        super(image);
    }

    @Override
    protected boolean[][] dots(ZplImage image) {
        int w = image.getWidth(), h = image.getHeight();
        float[][] gray = new float[h][w];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                gray[y][x] = image.gray(x, y);
            }
        }
        boolean[][] dots = new boolean[h][w];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                dots[y][x] = gray[y][x] < 128;
                float err = gray[y][x] - (dots[y][x] ? 0 : 255);
                if (x + 1 < w) gray[y][x + 1] += err * 7 / 16;
                if (y + 1 < h) {
                    if (x > 0) gray[y + 1][x - 1] += err * 3 / 16;
                    gray[y + 1][x] += err * 5 / 16;
                    if (x + 1 < w) gray[y + 1][x + 1] += err * 1 / 16;
                }
            }
        }
        return dots;
    }
}
