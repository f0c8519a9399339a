/*
 * STAND-IN for OpenCV 2.4's org.opencv.core.Core drawing calls: rectangle draws a one-pixel
 * outline into the Mat; putText has no font, so it marks the text's place with a line under it,
 * as long as the text would be.
 */
package org.opencv.core;

public class Core {
    public static final int FONT_HERSHEY_DUPLEX = 2;

    public static void rectangle(Mat img, Point pt1, Point pt2, Scalar color) {
        int x1 = (int) Math.min(pt1.x, pt2.x), x2 = (int) Math.max(pt1.x, pt2.x);
        int y1 = (int) Math.min(pt1.y, pt2.y), y2 = (int) Math.max(pt1.y, pt2.y);
        int argb = color.toArgb();
        for (int x = x1; x <= x2; x++) {
            plot(img, x, y1, argb);
            plot(img, x, y2, argb);
        }
        for (int y = y1; y <= y2; y++) {
            plot(img, x1, y, argb);
            plot(img, x2, y, argb);
        }
    }

    /**
     * fontFace is ignored here; OpenCV uses it to pick the Hershey font.
     */
    public static void putText(Mat img, String text, Point org, int fontFace, double fontScale, Scalar color) {
        // About 20 pixels per character at scale 1, on the text's baseline.
        int length = (int) (text.length() * 20 * fontScale);
        for (int x = 0; x < length; x++) {
            plot(img, (int) org.x + x, (int) org.y, color.toArgb());
        }
    }

    private static void plot(Mat img, int x, int y, int argb) {
        if (x >= 0 && y >= 0 && x < img.cols() && y < img.rows()) {
            img.put(y, x, argb);
        }
    }
}
