/*
 * Runs an OpenCV camera preview that finds faces in each frame through a native facade and,
 * depending on the mode passed in the fragment arguments, registers a new person or names a known
 * one. On each resume OpenCV is loaded asynchronously; its callback loads the native library once
 * per process, copies the detector cascade and recognition data from raw resources into a private
 * directory, gives those paths and the face database file to a new facade, and enables the camera.
 * Each frame is checked for a face, then handled by registration or recognition, and has a box
 * drawn around the detected face. Registration crops an enlarged region around the face, saves it
 * as a person, stores its index as the face identity, saves the database and finishes the activity
 * with that index. The static person list, loaded when the view is created, supplies names for
 * recognized indexes.
 */
package com.bririnex.gatesonic.fm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bririnex.gatesonic.NativeFacade;
import com.bririnex.gatesonic.R;
import com.bririnex.gatesonic.entities.FaceResult;
import com.bririnex.gatesonic.entities.Person;
import com.bririnex.gatesonic.utils.AppPreferenceManager;
import com.bririnex.phonetools.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.CameraBridgeViewBase;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;

public class FaceAuthFragment extends BaseFragment implements CameraBridgeViewBase.CvCameraViewListener2 {
	/**
	 * Static so the library load and resource copy happen once per process, not once per fragment
	 * instance.
	 */
	private static boolean native_dll_loaded = false;
	private View mView;
	public static final int REGISTER_PERSON  = 0;
	public static final int RECOGNIZE_PERSON = 1;

	/**
	 * Appended to the files directory path, hence the leading slash.
	 */
	public static final String DB_FILE = "/face_db.bin";
	/**
	 * Reloaded in every onCreateView; recognition looks up names in it by the index the native
	 * code returns.
	 */
	public static ArrayList<Person> person_array = null;

	/**
	 * Green, fully opaque RGBA, used for both the face box and the name label.
	 */
	private static final Scalar FACE_RECT_COLOR = new Scalar(0, 255, 0, 255);
	private int mode_operation;

	private NativeFacade mNativeFacade;
	private Mat 		 mRgba;
	private CameraBridgeViewBase mOpenCvCameraView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.face_detect_surface_view, container, false);

		// The loader callback later replaces this with an instance that has loaded the models and
		// database.
		mNativeFacade = new NativeFacade();
		person_array = new ArrayList<Person>();
		Person.LoadAll(person_array, getActivity().getFilesDir().getAbsolutePath());
		for(Person pers : person_array)
		{					
			Log.d("Person : " + pers.username);
		}
		mOpenCvCameraView = (CameraBridgeViewBase) mView.findViewById(R.id.fd_activity_surface_view);
		mOpenCvCameraView.setCvCameraViewListener(this);
		mOpenCvCameraView.enableFpsMeter();
		mOpenCvCameraView.setClickable(true);
		// Without a CAMERA_MODE argument the screen recognizes rather than registers.
		mode_operation = getArguments().getInt("CAMERA_MODE", RECOGNIZE_PERSON);
		
		mView.findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The camera view is enabled only from the loader callback, after OpenCV is available.
		OpenCVLoader.initAsync(OpenCVLoader.OPENCV_VERSION_2_4_3, getActivity(), mLoaderCallback);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Disabled on pause; onResume re-enables it through the loader callback.
		if (mOpenCvCameraView != null)
			mOpenCvCameraView.disableView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mOpenCvCameraView.disableView();
	}

	@Override
	public void onCameraViewStarted(int width, int height) {
		// onCameraFrame later points mRgba at each frame's matrix.
		mRgba = new Mat();
	}

	@Override
	public void onCameraViewStopped() {
		mRgba.release();
	}

	@Override
	public Mat onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame inputFrame) {
		mRgba = inputFrame.rgba();

		//Face detection
		FaceResult result = mNativeFacade.detectFace(mRgba.getNativeObjAddr(), 0);
		int person_index;

		// A negative result means no face was found, and the frame is returned undrawn.
		if(result.result >= 0){

			// Face registration mode
			// One registration per screen: the screen is finishing once a face is registered.
			if(mode_operation == REGISTER_PERSON && mOpenCvCameraView.isPressed() && !getActivity().isFinishing()){
				person_index = mNativeFacade.registerPerson(mRgba.getNativeObjAddr(), result, -1);
				// A negative index means the native registration failed, and the frame is drawn as
				// usual.
				if(person_index >= 0){
					// Grows the box by half its size on each side, clamped to the frame: in a
					// 640x480 frame a face at x=100, y=80, 60x60 becomes x=70, y=50 with corner
					// (190, 170), so 120x120.
					int pos_2_x = result.x + result.width;
					int pos_2_y = result.y + result.height;
					result.x = Math.max(0, result.x - result.width / 2);
					result.y = Math.max(0, result.y - result.height / 2);
					pos_2_x = Math.min(mRgba.cols() - 1, pos_2_x + result.width / 2);
					pos_2_y = Math.min(mRgba.rows() - 1, pos_2_y + result.height / 2);
					result.width  = pos_2_x - result.x;
					result.height = pos_2_y - result.y;

					// The bitmap is sized to the region so matToBitmap gets matching dimensions.
					Bitmap face_bitmap = Bitmap.createBitmap(result.width, result.height, Bitmap.Config.ARGB_8888);
					Rect roi = new Rect(new Point(result.x, result.y), new Size(result.width, result.height));
					Utils.matToBitmap(mRgba.submat(roi), face_bitmap);
					Person toRegister = new Person("Unknown" + person_index, face_bitmap);
					final String path = getActivity().getFilesDir().getAbsolutePath();
					toRegister.Save(person_index, path);
					// Making this index the face identity is what EditFragment shows and uploads.
					AppPreferenceManager.getInstance(getActivity()).setFaceIdentity(person_index);
					mNativeFacade.saveDBFaces(path + DB_FILE);
					Log.i(" >>> Reconized Person : " + toRegister.username);

					Intent intent = new Intent();
					intent.putExtra("index", person_index);
					// EditFragment's onActivityResult reads the index from this result.
					getActivity().setResult(Activity.RESULT_OK, intent);
					getActivity().finish();
				}
			}
			
			// Face recognition mode
			if(mode_operation == RECOGNIZE_PERSON){
				// The returned index is used directly as a position in person_array to look up the
				// name.
				person_index = mNativeFacade.recognizePerson(mRgba.getNativeObjAddr(), result);
				if(person_index >= 0){
					Core.putText(mRgba, person_array.get(person_index).username, new Point(result.x, result.y + result.height + 16),
							Core.FONT_HERSHEY_DUPLEX, 0.7, FACE_RECT_COLOR);
					Log.d("Face reconized!!!");

					Intent intent = new Intent();
					intent.putExtra("index", person_index);
				}
			}

			// Draw result
			Core.rectangle(mRgba, new Point(result.x, result.y), 
					new Point(result.x + result.width, result.y + result.height), FACE_RECT_COLOR);
		}

		// The returned matrix, with any box and label, is what the camera view displays.
		return mRgba;
	}

	private LoaderCallbackInterface mLoaderCallback = new BaseLoaderCallback(getActivity()) {
		@Override
		public void onManagerConnected(int status) {
			switch (status) {
			case LoaderCallbackInterface.SUCCESS:
			{
				if(native_dll_loaded == false){
					System.loadLibrary("face_rec_native");

					try {
						// load cascade file from application resources
						InputStream is = getResources().openRawResource(R.raw.haarcascade_frontalface_alt);
						File cascadeDir = getActivity().getDir("face_rec_resources", Context.MODE_PRIVATE);
						File mCascadeFile = new File(cascadeDir, "haarcascade_frontalface_alt.xml");
						FileOutputStream os = new FileOutputStream(mCascadeFile);

						// One 4096-byte buffer serves both resource copies.
						byte[] buffer = new byte[4096];
						int bytesRead;
						while ((bytesRead = is.read(buffer)) != -1) {
							os.write(buffer, 0, bytesRead);
						}
						is.close();
						os.close();

						// load face recognition data from application resources
						File mdata = new File(cascadeDir, "face_rec_data.xml");
						is = getResources().openRawResource(R.raw.face_rec_data);
						os = new FileOutputStream(mdata);

						while ((bytesRead = is.read(buffer)) != -1) {
							os.write(buffer, 0, bytesRead);
						}
						is.close();
						os.close();

						mNativeFacade = new NativeFacade();
						// The facade gets the cascade, the recognition data and the saved face
						// database, which registration rewrites through saveDBFaces.
						mNativeFacade.loadAll(mCascadeFile.getAbsolutePath(), mdata.getAbsolutePath(), getActivity().getFilesDir().getAbsolutePath() + DB_FILE);

						cascadeDir.delete();
					} catch (Exception e) {
						Log.e("Failed to load cascade. Exception thrown: " + e);
					}
					// Set even when the copy threw, so the copy is not retried in this process.
					native_dll_loaded = true;

				}

				// Runs on every successful connection, including later resumes that skip loading.
				mOpenCvCameraView.enableView();
			} break;
			default:
			{
				// Other statuses are left to the base loader callback.
				super.onManagerConnected(status);
			} break;
			}
		}
	};
}
