package org.opencv.android;

import android.content.Context;

// SKELETON: to be replaced by the OpenCV stand-in.
public class OpenCVLoader {
    public static final String OPENCV_VERSION_2_4_3 = "2.4.3";
    public static boolean initDebug() { return true; }
    public static boolean initAsync(String version, Context context, LoaderCallbackInterface callback) {
        callback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        return true;
    }
}
