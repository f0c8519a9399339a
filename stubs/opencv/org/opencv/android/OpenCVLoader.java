/*
 * STAND-IN for OpenCV 2.4's org.opencv.android.OpenCVLoader. The stand-in OpenCV is plain Java,
 * so there is nothing to load: initDebug succeeds and initAsync reports SUCCESS at once, as the
 * OpenCV Manager does when the library is present.
 */
package org.opencv.android;

import android.content.Context;

public class OpenCVLoader {
    public static final String OPENCV_VERSION_2_4_3 = "2.4.3";

    public static boolean initDebug() {
        return true;
    }

    public static boolean initAsync(String version, Context context, LoaderCallbackInterface callback) {
        callback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        return true;
    }
}
