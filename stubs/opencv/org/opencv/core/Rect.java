package org.opencv.core;

// SKELETON
public class Rect {
    public int x, y, width, height;
    public Rect(Point p, Size s) { x = (int) p.x; y = (int) p.y; width = (int) s.width; height = (int) s.height; }
}
