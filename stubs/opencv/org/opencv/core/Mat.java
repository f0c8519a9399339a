package org.opencv.core;

// SKELETON
public class Mat {
    public Mat() { }
    public int cols() { return 0; }
    public int rows() { return 0; }
    public Mat submat(Rect roi) { return this; }
    public void release() { }
    public long getNativeObjAddr() { return 0; }
}
