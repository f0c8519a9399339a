package org.opencv.core;

// SKELETON
public class Core {
    public static final int FONT_HERSHEY_DUPLEX = 2;
    public static void rectangle(Mat img, Point pt1, Point pt2, Scalar color) { }
    public static void putText(Mat img, String text, Point org, int fontFace, double fontScale, Scalar color) { }
}
