/*
 * STAND-IN for OpenCV 2.4's org.opencv.android.Utils: copies pixels between a Bitmap and a Mat.
 */
package org.opencv.android;

import android.graphics.Bitmap;
import org.opencv.core.Mat;

public class Utils {
    /**
     * Any Bitmap format is read here through getPixels, whereas OpenCV's version accepts only
     * ARGB_8888 and RGB_565 bitmaps.
     */
    public static void bitmapToMat(Bitmap bmp, Mat mat) {
        int width = bmp.getWidth(), height = bmp.getHeight();
        int[] pixels = new int[width * height];
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);
        mat.create(height, width);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                mat.put(y, x, pixels[y * width + x]);
            }
        }
    }

    public static void matToBitmap(Mat mat, Bitmap bmp) {
        int width = mat.cols(), height = mat.rows();
        if (bmp.getWidth() != width || bmp.getHeight() != height) {
            throw new IllegalArgumentException("Bitmap and Mat differ in size");
        }
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = mat.get(y, x);
            }
        }
        bmp.setPixels(pixels, 0, width, 0, 0, width, height);
    }
}
