/*
 * STAND-IN for OpenCV 2.4's org.opencv.core.Scalar, used as an RGBA colour.
 */
package org.opencv.core;

public class Scalar {
    public double[] val;

    public Scalar(double v0, double v1, double v2, double v3) {
        val = new double[] { v0, v1, v2, v3 };
    }

    /** Stand-in member: the colour (red, green, blue, alpha in 0..255) as ARGB. */
    int toArgb() {
        return ((int) val[3] << 24) | ((int) val[0] << 16) | ((int) val[1] << 8) | (int) val[2];
    }
}
