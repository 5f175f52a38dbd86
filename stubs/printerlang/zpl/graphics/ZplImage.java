/*
 * Stand-in for the maker's printerlang printer library (not served by any registry): an image as
 * gray levels, 0 black to 255 white.
 */
package printerlang.zpl.graphics;

public interface ZplImage {

    int getWidth();

    int getHeight();

    /** The gray level of the pixel, 0 black to 255 white. */
    int gray(int x, int y);

    /** This image drawn at another size. */
    ZplImage scaled(int width, int height);
}
