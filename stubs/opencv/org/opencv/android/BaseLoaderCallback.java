package org.opencv.android;

import android.content.Context;

// SKELETON
public abstract class BaseLoaderCallback implements LoaderCallbackInterface {
    public BaseLoaderCallback(Context context) { }
    public void onManagerConnected(int status) { }
}
