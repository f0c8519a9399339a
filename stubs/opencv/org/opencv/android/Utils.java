package org.opencv.android;

import android.graphics.Bitmap;
import org.opencv.core.Mat;

// SKELETON
public class Utils {
    public static void bitmapToMat(Bitmap bmp, Mat mat) { }
    public static void matToBitmap(Mat mat, Bitmap bmp) { }
}
