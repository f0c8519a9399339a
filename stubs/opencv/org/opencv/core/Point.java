/* STAND-IN for OpenCV 2.4's org.opencv.core.Point. */
package org.opencv.core;

public class Point {
    public double x, y;
    public Point(double x, double y) { this.x = x; this.y = y; }
}
