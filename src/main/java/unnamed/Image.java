package unnamed;

import java.io.IOException;
import javax.microedition.lcdui.game.Sprite;

/**
 * A picture: wraps an lcdui Image (mutable or immutable).
 */
public final class Image {
    final javax.microedition.lcdui.Image nativeImage;

    Image(javax.microedition.lcdui.Image nativeImage) {
        this.nativeImage = nativeImage;
    }

    /** A new mutable (drawable) image, white. */
    public static Image createImage(int w, int h) {
        return new Image(javax.microedition.lcdui.Image.createImage(Math.max(1, w), Math.max(1, h)));
    }

    /** Loads a PNG from the class path. */
    public static Image createImage(String path) throws IOException {
        return new Image(javax.microedition.lcdui.Image.createImage(path));
    }

    /** An immutable image from ARGB pixels; the alpha channel is kept. */
    public static Image createRgbImage(int[] argb, int w, int h) {
        return new Image(javax.microedition.lcdui.Image.createRGBImage(argb, w, h, true));
    }

    public int getWidth() {
        return nativeImage.getWidth();
    }

    public int getHeight() {
        return nativeImage.getHeight();
    }

    /** Graphics drawing into this image (mutable images only). */
    public Graphics getGraphics() {
        return new Graphics(nativeImage.getGraphics());
    }

    /** A copy turned clockwise by 90, 180 or 270 degrees. */
    public Image rotate(int degrees) {
        int transform;
        switch (((degrees % 360) + 360) % 360) {
            case 90:
                transform = Sprite.TRANS_ROT90;
                break;
            case 180:
                transform = Sprite.TRANS_ROT180;
                break;
            case 270:
                transform = Sprite.TRANS_ROT270;
                break;
            default:
                return this;
        }
        return new Image(javax.microedition.lcdui.Image.createImage(nativeImage, 0, 0, getWidth(), getHeight(), transform));
    }

    public void getRGB(int[] buf, int offset, int scan, int x, int y, int w, int h) {
        nativeImage.getRGB(buf, offset, scan, x, y, w, h);
    }

    /** All pixels as ARGB, row by row. */
    public int[] getRgbData() {
        int[] data = new int[getWidth() * getHeight()];
        getRGB(data, 0, getWidth(), 0, 0, getWidth(), getHeight());
        return data;
    }

    /** A copy stretched to w x h (nearest pixel). */
    Image scale(int w, int h) {
        if (w <= 0 || h <= 0 || (w == getWidth() && h == getHeight())) {
            return this;
        }
        int sw = getWidth();
        int sh = getHeight();
        int[] src = getRgbData();
        int[] dst = new int[w * h];
        for (int y = 0; y < h; y++) {
            int row = (y * sh / h) * sw;
            for (int x = 0; x < w; x++) {
                dst[y * w + x] = src[row + x * sw / w];
            }
        }
        return createRgbImage(dst, w, h);
    }
}
