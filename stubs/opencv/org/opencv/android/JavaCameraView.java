/*
 * STAND-IN for OpenCV 2.4's org.opencv.android.JavaCameraView: takes its frames from
 * android.hardware.Camera preview frames (NV21, at the camera's preview size), turns each into an
 * RGBA Mat and hands it to the listener on the thread that delivers the preview.
 */
package org.opencv.android;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import org.opencv.core.Mat;

public class JavaCameraView extends CameraBridgeViewBase implements Camera.PreviewCallback {
    protected Camera mCamera;
    private Mat mRgba;

    public JavaCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean connectCamera() {
        try {
            mCamera = openCamera();
        } catch (RuntimeException e) {
            return false;
        }
        if (mCamera == null) {
            return false;
        }
        // The frame size is whatever preview size the camera already has; OpenCV's JavaCameraView
        // instead chooses a size that fits the view and sets it on the camera.
        Camera.Size size = mCamera.getParameters().getPreviewSize();
        mFrameWidth = size.width;
        mFrameHeight = size.height;
        mRgba = new Mat();
        mRgba.create(mFrameHeight, mFrameWidth);
        mCamera.setPreviewCallback(this);
        mCamera.startPreview();
        return true;
    }

    /** Any camera, or the first that faces the way camera_id asks. */
    private Camera openCamera() {
        if (mCameraIndex == CAMERA_ID_ANY) {
            return Camera.open();
        }
        int facing = mCameraIndex == CAMERA_ID_FRONT ? Camera.CameraInfo.CAMERA_FACING_FRONT
                : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return Camera.open(i);
            }
        }
        return null;
    }

    @Override
    protected void disconnectCamera() {
        mCamera.setPreviewCallback(null);
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
        mRgba.release();
    }

    @Override
    public void onPreviewFrame(byte[] nv21, Camera camera) {
        int width = mFrameWidth, height = mFrameHeight;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int luma = nv21[y * width + x] & 0xff;
                int uv = width * height + (y / 2) * width + (x / 2) * 2;
                int v = (nv21[uv] & 0xff) - 128, u = (nv21[uv + 1] & 0xff) - 128;
                int r = clamp(luma + 1.402 * v);
                int g = clamp(luma - 0.344 * u - 0.714 * v);
                int b = clamp(luma + 1.772 * u);
                mRgba.put(y, x, 0xff000000 | (r << 16) | (g << 8) | b);
            }
        }
        deliverAndDrawFrame(new CvCameraViewFrame() {
            @Override
            public Mat rgba() {
                return mRgba;
            }
        });
    }

    private static int clamp(double value) {
        return (int) Math.max(0, Math.min(255, value));
    }
}
