/*
 * STAND-IN for OpenCV 2.4's org.opencv.android.CameraBridgeViewBase: enableView connects the
 * camera and calls onCameraViewStarted, each frame goes to onCameraFrame, disableView disconnects
 * and calls onCameraViewStopped. The camera index comes from the layout's camera_id (the library's
 * attributes live in the app's R, as with the OpenCV library project). The frames are not drawn.
 */
package org.opencv.android;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.SurfaceView;
import com.bririnex.gatesonic.R;
import org.opencv.core.Mat;

public abstract class CameraBridgeViewBase extends SurfaceView {
    public static final int CAMERA_ID_ANY = -1;
    public static final int CAMERA_ID_BACK = 99;
    public static final int CAMERA_ID_FRONT = 98;

    public interface CvCameraViewFrame {
        Mat rgba();
    }

    public interface CvCameraViewListener2 {
        void onCameraViewStarted(int width, int height);

        void onCameraViewStopped();

        Mat onCameraFrame(CvCameraViewFrame inputFrame);
    }

    protected int mCameraIndex;
    protected int mFrameWidth, mFrameHeight;
    private CvCameraViewListener2 mListener;
    private boolean mStarted;

    public CameraBridgeViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.CameraBridgeViewBase);
        mCameraIndex = styledAttrs.getInt(R.styleable.CameraBridgeViewBase_camera_id, CAMERA_ID_ANY);
        styledAttrs.recycle();
    }

    public void setCvCameraViewListener(CvCameraViewListener2 listener) {
        mListener = listener;
    }

    /** The stand-in draws no frames, so there is no meter to show. */
    public void enableFpsMeter() {
    }

    public void enableView() {
        // Connects at once, unlike OpenCV's, which waits until the surface exists and the view is
        // visible.
        if (!mStarted && connectCamera()) {
            mStarted = true;
            if (mListener != null) {
                mListener.onCameraViewStarted(mFrameWidth, mFrameHeight);
            }
        }
    }

    public void disableView() {
        if (mStarted) {
            mStarted = false;
            disconnectCamera();
            if (mListener != null) {
                mListener.onCameraViewStopped();
            }
        }
    }

    protected void deliverAndDrawFrame(CvCameraViewFrame frame) {
        if (mListener != null) {
            mListener.onCameraFrame(frame);
        }
    }

    /** Opens the camera and sets mFrameWidth and mFrameHeight; false when there is no camera. */
    protected abstract boolean connectCamera();

    protected abstract void disconnectCamera();
}
