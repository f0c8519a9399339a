package org.opencv.core;

// SKELETON
public class Size {
    public double width, height;
    public Size(double width, double height) { this.width = width; this.height = height; }
}
