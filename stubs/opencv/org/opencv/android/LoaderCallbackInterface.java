/*
 * STAND-IN for OpenCV 2.4's org.opencv.android.LoaderCallbackInterface.
 */
package org.opencv.android;

public interface LoaderCallbackInterface {
    int SUCCESS = 0;

    void onManagerConnected(int status);
}
