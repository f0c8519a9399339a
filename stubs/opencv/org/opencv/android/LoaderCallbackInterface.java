package org.opencv.android;

// SKELETON
public interface LoaderCallbackInterface {
    int SUCCESS = 0;
    void onManagerConnected(int status);
}
