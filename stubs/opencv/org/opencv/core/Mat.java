/*
 * STAND-IN for OpenCV 2.4's org.opencv.core.Mat: a matrix of RGBA pixels (held as ARGB ints, one
 * row after another). A submat shares its parent's pixels. The native address is a handle that
 * fromNativeObjAddr resolves back to the Mat, as the face library stand-in does.
 */
package org.opencv.core;

import java.util.HashMap;
import java.util.Map;

public class Mat {
    private static final Map<Long, Mat> sByAddr = new HashMap<Long, Mat>();
    private static long sNextAddr = 1;

    private int[] mData = new int[0];
    private int mOffset, mStride, mCols, mRows;
    private long mAddr;

    public Mat() {
    }

    /** Stand-in member: makes the Mat rows x cols, all pixels 0. */
    public void create(int rows, int cols) {
        mData = new int[rows * cols];
        mOffset = 0;
        mStride = cols;
        mRows = rows;
        mCols = cols;
    }

    public int cols() {
        return mCols;
    }

    public int rows() {
        return mRows;
    }

    /** Stand-in member: the pixel as ARGB. */
    public int get(int row, int col) {
        return mData[mOffset + row * mStride + col];
    }

    /** Stand-in member: sets the pixel from ARGB. */
    public void put(int row, int col, int argb) {
        mData[mOffset + row * mStride + col] = argb;
    }

    public Mat submat(Rect roi) {
        if (roi.x < 0 || roi.y < 0 || roi.width < 0 || roi.height < 0
                || roi.x + roi.width > mCols || roi.y + roi.height > mRows) {
            // OpenCV throws CvException for a region outside the matrix; this stub throws
            // IllegalArgumentException.
            throw new IllegalArgumentException("submat outside the matrix");
        }
        Mat sub = new Mat();
        sub.mData = mData;
        sub.mOffset = mOffset + roi.y * mStride + roi.x;
        sub.mStride = mStride;
        sub.mRows = roi.height;
        sub.mCols = roi.width;
        return sub;
    }

    public void release() {
        synchronized (sByAddr) {
            sByAddr.remove(mAddr);
        }
        mData = new int[0];
        mRows = mCols = 0;
    }

    public long getNativeObjAddr() {
        synchronized (sByAddr) {
            if (mAddr == 0) {
                mAddr = sNextAddr++;
            }
            sByAddr.put(mAddr, this);
        }
        return mAddr;
    }

    /** Stand-in member: the Mat whose getNativeObjAddr gave addr, or null once it is released. */
    public static Mat fromNativeObjAddr(long addr) {
        synchronized (sByAddr) {
            return sByAddr.get(addr);
        }
    }
}
