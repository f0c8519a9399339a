/*
 * STAND-IN for OpenCV 2.4's org.opencv.android.BaseLoaderCallback. The stand-in loader only ever
 * reports SUCCESS, which the app handles itself, so the default handling has nothing to do.
 */
package org.opencv.android;

import android.content.Context;

public abstract class BaseLoaderCallback implements LoaderCallbackInterface {
    public BaseLoaderCallback(Context context) {
    }

    /**
     * Does nothing for any status, unlike OpenCV's, which shows an error dialog for failures.
     */
    public void onManagerConnected(int status) {
    }
}
