package org.opencv.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import org.opencv.core.Mat;

// SKELETON
public abstract class CameraBridgeViewBase extends SurfaceView {
    public interface CvCameraViewFrame { Mat rgba(); }
    public interface CvCameraViewListener2 {
        void onCameraViewStarted(int width, int height);
        void onCameraViewStopped();
        Mat onCameraFrame(CvCameraViewFrame inputFrame);
    }
    public CameraBridgeViewBase(Context context, AttributeSet attrs) { super(context, attrs); }
    public void setCvCameraViewListener(CvCameraViewListener2 listener) { }
    public void enableFpsMeter() { }
    public void enableView() { }
    public void disableView() { }
}
