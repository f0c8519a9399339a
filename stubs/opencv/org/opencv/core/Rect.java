/* STAND-IN for OpenCV 2.4's org.opencv.core.Rect. */
package org.opencv.core;

public class Rect {
    public int x, y, width, height;
    public Rect(Point p, Size s) { x = (int) p.x; y = (int) p.y; width = (int) s.width; height = (int) s.height; }
}
