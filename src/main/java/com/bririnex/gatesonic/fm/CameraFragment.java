/*
 * Shows a live front-camera preview with a back button that returns to the sign-up screen.
 * onResume opens a front camera and starts preview. The surface callback attaches the camera,
 * picks the largest supported preview size that fits the surface, rotates the display 90 degrees
 * and restarts preview. onPause and surfaceDestroyed stop and release the camera. mCamera and the
 * two flags are shared by the lifecycle methods and the callback, and mCamera is null whenever no
 * camera is held.
 */
package com.bririnex.gatesonic.fm;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.bririnex.gatesonic.R;
import com.bririnex.phonetools.Log;

public class CameraFragment extends BaseFragment {

	private View mView;

	boolean isCameraOpen, isInPreview;

	SurfaceView mCameraPreview;
	SurfaceHolder mPreviewHolder;

	Camera mCamera;

	/**
	 * (non-Javadoc)
	 * 
	 * @see com.bririnex.gatesonic.fm.BaseFragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup,
	 *      android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.camera_layout, container, false);

		mCameraPreview = (SurfaceView) mView.findViewById(R.id.cameraPreview);

		mPreviewHolder = mCameraPreview.getHolder();
		mPreviewHolder.addCallback(fSurfaceCallback);
		// Push buffers are needed for camera preview surfaces on older Android versions; later
		// versions set this automatically.
		mPreviewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		mView.findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallback.navigateTo(NavigationItem.SIGN_UP, NavigationItem.CAMERA, false);
			}
		});
		return mView;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see com.bririnex.gatesonic.fm.BaseFragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();

		// Reopened on each resume because onPause releases it.
		mCamera = getCameraInstance();
		mCameraPreview.setVisibility(View.VISIBLE);
		if (mCamera != null) {
			mCamera.startPreview();

			isCameraOpen = true;
			isInPreview = true;
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		if (isInPreview) {
			mCamera.stopPreview();
		}

		// Setting mCamera to null lets surfaceDestroyed skip a second release.
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;

			isInPreview = false;
			isCameraOpen = false;
			isInPreview = false;
		}
		mCameraPreview.setVisibility(View.INVISIBLE);
	}

	/**
	 * HELPER METHODS
	 */

	private Camera getCameraInstance() {
		Camera cameraInstance = null;
		try {
			// Open failures are caught inside openFrontFacingCamera; this catch covers errors from
			// querying the camera info.
			cameraInstance = openFrontFacingCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
		}
		catch (Exception e) {
			Log.e("Error getting camera instance. " + e.getMessage());
		}

		return cameraInstance;
	}

	/**
	 * Every matching camera is opened in turn and only the last is kept, the earlier ones being
	 * released; returns null if none match.
	 */
	private Camera openFrontFacingCamera(int cameraInfoType) {
		Camera cam = null;
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		int cameraCount = Camera.getNumberOfCameras();
		for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
			Camera.getCameraInfo(camIdx, cameraInfo);
			if (cameraInfo.facing == cameraInfoType) {
				try {
					Camera opened = Camera.open(camIdx);
					if (cam != null) {
						cam.release();
					}
					cam = opened;
				}
				catch (RuntimeException e) {
					Log.e("Camera failed to open: " + e.getLocalizedMessage());
				}
			}
		}

		return cam;
	}

	SurfaceHolder.Callback fSurfaceCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceCreated(SurfaceHolder aHolder) {
			try {
				mCamera.setPreviewDisplay(mPreviewHolder);
			}
			catch (Throwable t) {
				Log.e("Error creating camera surface. " + t.getMessage());
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder aHolder, int aFormat, int aWidth, int aHeight) {
			if (mCamera != null) {
				Camera.Parameters _Parameters = mCamera.getParameters();
				Camera.Size _Size = getBestPreviewSize(aWidth, aHeight, _Parameters);

				if (aHolder.getSurface() != null) {
					try {
						// The preview is stopped first because preview parameters cannot change
						// while it runs.
						mCamera.stopPreview();
					}
					catch (Exception e) {
						Log.e("Error stoping camera preview. " + e.getMessage());
					}

					// When no supported size fits the surface, the camera keeps its current
					// preview size.
					if (_Size != null) {
						_Parameters.setPreviewSize(_Size.width, _Size.height);
						mCamera.setParameters(_Parameters);
					}

					try {
						mCamera.setPreviewDisplay(mPreviewHolder);
						// Rotates the preview 90 degrees for portrait display.
						mCamera.setDisplayOrientation(90);
						mCamera.startPreview();

						isInPreview = true;
						isCameraOpen = true;
					}
					catch (Exception e) {
						Log.e("Error starting camera preview. " + e.getMessage());
					}
				}
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder aHolder) {
			if (mCamera != null) {
				mCamera.stopPreview();
				mCamera.release();
				mCamera = null;
				isInPreview = false;
			}
		}
	};

	/**
	 * Keeps the largest-area supported size whose width and height both fit within the surface, or
	 * null if none fit. Example: surface 720x1280 with sizes 1280x720, 640x480 and 320x240 rejects
	 * 1280x720 (1280 > 720) and picks 640x480 (area 307200 over 76800).
	 */
	private Camera.Size getBestPreviewSize(int aWidth, int aHeight, Camera.Parameters aParameters) {
		Camera.Size _Result = null;

		for (Camera.Size size : aParameters.getSupportedPreviewSizes()) {
			if (size.width <= aWidth && size.height <= aHeight) {
				if (_Result == null) {
					_Result = size;
				}
				else {
					int _ResultArea = _Result.width * _Result.height;
					int _NewArea = size.width * size.height;

					if (_NewArea > _ResultArea)
						_Result = size;
				}
			}
		}

		return _Result;
	}

}
