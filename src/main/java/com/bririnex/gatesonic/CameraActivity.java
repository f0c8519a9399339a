/*
 * Runs a camera screen that either enrolls the user's face or checks it against the enrolled one,
 * as chosen by the CAMERA_MODE extra. Each preview frame goes to NativeFacade for detection. In
 * register mode, pressing the take-photo button stores the face both natively and as a Person
 * file, saves the face database, records the index in AppPreferenceManager and opens
 * FacePreviewActivity; that activity's answer comes back through onActivityResult. In recognize
 * mode, a match with the stored index starts a web-service login whose reply finishes the
 * activity. The isPopupActive flag is shared by the frame callback, the dialogs and the callbacks,
 * and pauses frame handling while a preview, dialog or request is pending.
 */
package com.bririnex.gatesonic;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.bririnex.gatesonic.entities.FaceResult;
import com.bririnex.gatesonic.entities.Person;
import com.bririnex.gatesonic.utils.AppPreferenceManager;
import com.bririnex.gatesonic.utils.Common;
import com.bririnex.gatesonic.ws.IServiceManagerFacade;
import com.bririnex.gatesonic.ws.ServiceManagerFacadeImpl;
import com.bririnex.gatesonic.ws.json.BiometricLoginResponse;
import com.bririnex.phonetools.Log;
import com.bririnex.phonetools.Util;
import com.bririnex.phonetools.WebServiceCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.opencv.android.CameraBridgeViewBase;
import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;

public class CameraActivity extends Activity implements CameraBridgeViewBase.CvCameraViewListener2
{
    /**
     * Values of the CAMERA_MODE intent extra; with any other value, frames only detect faces and
     * draw their boxes.
     */
    public static final int REGISTER_PERSON = 0x00;
    public static final int RECOGNIZE_PERSON = 0x01;
    /**
     * Request code that ties the FacePreviewActivity result back to onActivityResult.
     */
    private final int FACE_DESITION_REQUEST_CODE = 10;

	/**
	 * Current frame; each onCameraFrame call replaces it and returns it for display, so drawing on
	 * it shows on screen.
	 */
	private Mat mRgba;

	private NativeFacade mNativeFacade;
	
	private CameraBridgeViewBase mOpenCvCameraView;  
	
    /**
     * Static, so the resource copy and native loadAll in onCreate run once per process, even when
     * this activity is created again.
     */
    private static boolean isNativeLibraryLoaded = false;
	
    private int mOperationMode;
    /**
     * Counts non-matching recognition frames; only the retry choice in the failure dialog resets
     * it, so a match in between does not.
     */
    private int mFailedIntents = 0;
    
    /**
     * Shared list of persons, rebuilt from the files directory in every onCreate.
     */
    public static ArrayList<Person> mPersonList = null;
    
    /**
     * Created when the class loads; frame and web callbacks hand view and dialog work to it
     * instead of touching the UI themselves.
     */
    private static Handler mHandler = new Handler();
    
    private static final Scalar      FACE_RECT_COLOR     = new Scalar(0, 255, 0, 255);
    
    private Button mBackButton;
    private Button mTakePhotoButton;
    
    /**
     * True while a preview, dialog or login request is outstanding; while set, no new registration
     * or recognition starts.
     */
    private boolean isPopupActive = false;
    
    static {
        // OpenCV must be initialised before the native library that uses it is loaded; if
        // initialisation fails, face_rec_native is not loaded here.
        if (!OpenCVLoader.initDebug()) {
            // Handle initialization error
            Log.e("Error OpenCVLoader init.");
        } else {
            System.loadLibrary("face_rec_native");
        }
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Load native library and initialize internal data
		if(!isNativeLibraryLoaded){        
            System.loadLibrary("face_rec_native");
            
            // The two raw XML resources are copied into a private directory so native code can
            // open them by path.
            try {
	        	File mCascadeFile;
	            // load cascade file from application resources
	            File cascadeDir = this.getDir("face_rec_resources", Context.MODE_PRIVATE);            
	            InputStream is = this.getResources().openRawResource(R.raw.haarcascade_frontalface_alt);            
	            mCascadeFile = new File(cascadeDir, "haarcascade_frontalface_alt.xml");
	            FileOutputStream os = new FileOutputStream(mCascadeFile);

	            byte[] buffer = new byte[4096];
	            int bytesRead;
	            
	            // Streams in 4096-byte chunks until read returns -1 at end of stream; the same
	            // buffer is reused for the second file.
	            while ((bytesRead = is.read(buffer)) != -1) {
	                os.write(buffer, 0, bytesRead);
	            }
	            
	            is.close();
	            os.close();
	            
	            File mFaceDataFile;
	            InputStream eis = this.getResources().openRawResource(R.raw.face_rec_data);
	            mFaceDataFile = new File(cascadeDir, "face_rec_data.xml");
	            FileOutputStream eos = new FileOutputStream(mFaceDataFile);
	            
	            while ((bytesRead = eis.read(buffer)) != -1) {
	                eos.write(buffer, 0, bytesRead);
	            }
	            
	            eis.close();
	            eos.close();
	            
	            this.mNativeFacade = new NativeFacade();
	            // Passes the cascade path, the recogniser data path and the face database path;
	            // the database sits under the files directory, not in the copied-resource
	            // directory.
	            mNativeFacade.loadAll(mCascadeFile.getAbsolutePath(),
	            					  mFaceDataFile.getAbsolutePath(), 
	            					  this.getFilesDir().getAbsolutePath()+NativeFacade.DB_FILE);
	             
	            cascadeDir.delete();
            } 
            catch (Exception e) 
            {
               Log.e("Failed to load cascade. Exception thrown: " + e );
            }
            
            // Set even when the copy or load threw, so this block is not attempted again in the
            // same process.
            isNativeLibraryLoaded = true;
		}
        
        // Created on every onCreate, including the runs that skip the loading block above.
        this.mNativeFacade = new NativeFacade();
        mPersonList = new ArrayList<Person>();
        Person.LoadAll( this.mPersonList , this.getFilesDir().getAbsolutePath());
        
        for(Person pers : this.mPersonList){
        	Log.d("Person : "+pers.username);
        }
        setContentView(R.layout.face_detect_surface_view);

        mOpenCvCameraView = (CameraBridgeViewBase) findViewById(R.id.fd_activity_surface_view);
        mOpenCvCameraView.setCvCameraViewListener(this);
        mOpenCvCameraView.enableFpsMeter();
        mOpenCvCameraView.setClickable(true);
        
        // Without a CAMERA_MODE extra the screen registers a face.
        mOperationMode = this.getIntent().getIntExtra("CAMERA_MODE", REGISTER_PERSON);
        
        this.mBackButton = (Button)findViewById(R.id.backBtn);
        this.mBackButton.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
        		finish();
            }
        });
        
        // The click listener does nothing; onCameraFrame polls isPressed to decide when to
        // register.
        this.mTakePhotoButton = (Button)findViewById(R.id.takePhotoBtn);
        this.mTakePhotoButton.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
            }
        }); 
        
        // Default result, so leaving by the back button, system back or a dialog reports
        // cancellation unless a later branch sets RESULT_OK.
        this.setResult(Activity.RESULT_CANCELED);
	}

	@Override
	public void onResume()
	{
	    super.onResume();
	    mOpenCvCameraView.enableView();
	}

	@Override
	public void onPause()
	{
	    super.onPause();
	    // Guarded because the view may not have been bound if onCreate stopped early.
	    if (mOpenCvCameraView != null)
	        mOpenCvCameraView.disableView();
	}
	
    @Override
    public void onDestroy()
    {
    	super.onDestroy();
        mOpenCvCameraView.disableView();
    }
	  
	@Override
	public void onCameraViewStarted(int width, int height) 
	{
	    // Placeholder; the first onCameraFrame replaces it with the frame's own Mat.
	    mRgba = new Mat();
	}

	@Override
	public void onCameraViewStopped() {
	    mRgba.release();
	}
			
	
	@Override
	public Mat onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame inputFrame) 
	{
	    mRgba = inputFrame.rgba();    
	    
	    // Detection reads the frame through its native Mat address; a negative result means no
	    // face, otherwise x, y, width and height give the face box in frame pixels.
	    FaceResult faceResult = mNativeFacade.detectFace(mRgba.getNativeObjAddr(), 0);
	    
	    if(faceResult.result >= 0)
	    {
	    	if(mOperationMode == REGISTER_PERSON)
	    	{
	    		showOrHideTakePhotoButton(true);
	    		// isPopupActive holds further frames back while the preview of a registered face is open.
	    		if(this.mTakePhotoButton.isPressed() && !isPopupActive)
	    		{
		    		// The -1 argument is passed as is; a non-negative return is the new face's
		    		// index in the native database and also keys the saved Person.
		    		int personIndex = mNativeFacade.registerPerson(mRgba.getNativeObjAddr(), faceResult, -1);    		
		    		
		    		if(personIndex >= 0)
		    		{
		    			// Enlarge the face rectangle by half its size on each side, clamped to the frame
		    			int pos_2_x = faceResult.x + faceResult.width;
	                    int pos_2_y = faceResult.y + faceResult.height;
	                    // Example: a 60x60 face at (100,80) in a 640x480 frame has its far corner
	                    // at (160,140); the new origin is (70,50) and the new far corner
	                    // (190,170), giving a 120x120 crop. Near an edge, max and min keep the
	                    // crop inside the Mat.
	                    faceResult.x = Math.max(0 ,(faceResult.x - (faceResult.width / 2)));
	                    faceResult.y = Math.max(0 ,(faceResult.y - (faceResult.height / 2)));
	                    pos_2_x = Math.min(mRgba.cols()-1 ,((faceResult.width / 2) + (pos_2_x)));
	                    pos_2_y = Math.min(mRgba.rows()-1, ((faceResult.height / 2) + (pos_2_y)));
	                    // Width and height are rebuilt from the clamped corners, so the roi never
	                    // reaches past the last row or column.
	                    faceResult.width = pos_2_x - faceResult.x;
	                    faceResult.height = pos_2_y -faceResult.y;
	                    
		    			// The bitmap must have exactly the roi's size for matToBitmap to copy into
		    			// it.
		    			Bitmap bmface = Bitmap.createBitmap(faceResult.width, faceResult.height,  Bitmap.Config.ARGB_8888);
	                    Rect roi = new Rect(new Point(faceResult.x, faceResult.y), new Size(faceResult.width, faceResult.height));
	                    
	                    Utils.matToBitmap(mRgba.submat(roi), bmface);

	                    Person mPerson = new Person("Unknown"+personIndex, bmface);
	                    String basePath = this.getFilesDir().getAbsolutePath();
	                    mPerson.Save(personIndex ,basePath);
	                    
	                    
	                    // Recognize mode later compares against this stored index, and a retake
	                    // deletes the face at it.
	                    AppPreferenceManager.getInstance(getApplication()).setFaceIdentity(personIndex);
	                    
		    			// Written after each registration so the new face is in the database file
		    			// on the next load.
		    			mNativeFacade.saveDBFaces(basePath+NativeFacade.DB_FILE); //Face database

		    			Log.i(" >>> Reconized Person : " + mPerson.username);
		    			
		    			//To preview Activity
						Intent faceDesitionCameraActivityIntent =new Intent(CameraActivity.this,		FacePreviewActivity.class);
						faceDesitionCameraActivityIntent.putExtra("index", personIndex);
						// Set before the preview starts, so frames arriving while it is open
						// cannot register again.
						isPopupActive = true;
						startActivityForResult(faceDesitionCameraActivityIntent, FACE_DESITION_REQUEST_CODE);
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		    		}
	    		}
	    	}
	    	else if(mOperationMode == RECOGNIZE_PERSON && !isPopupActive)
	    	{
	        	
	        	int recognizedIndex = mNativeFacade.recognizePerson(mRgba.getNativeObjAddr(), faceResult);
	        	// Only a match with the one enrolled index counts; matching any other registered
	        	// face is handled as a failure.
	        	if(recognizedIndex >= 0 && recognizedIndex == AppPreferenceManager.getInstance(getApplication()).getFaceIdentity())
	        	{
	        		Log.i("Face reconized!!! >>>>>>>>>> Index : " + recognizedIndex);

	        		isPopupActive = true;
	        		
	        		loginFaceInGatesonic(AppPreferenceManager.getInstance(getApplication()).getUserProfile().getAccountId(), 
								 	 AppPreferenceManager.getInstance(getApplication()).getSonicSessionId(),
								 	 String.valueOf(recognizedIndex));
	        	
	        	}
	        	else
	        	{
	        		// If the limit were 3, failing frames raise the count from 0 to 4 and the
	        		// fifth failing frame opens the dialog; the flag then pauses matching until
	        		// the user answers.
	        		if(mFailedIntents <= Common.FACE_AUTHENTICATION_FAILED_INTENTS){
	        			mFailedIntents ++;
	        		}else{
	        			isPopupActive = true;
	        			
	        			mHandler.post(new Runnable()
	        			{
	    					@Override
							public void run() 
	    					{
	    						Util.showAlertDialog(CameraActivity.this, 
	    									getString(R.string.face_error_popup_title_text), 
	    									getString(R.string.face_error_popup_content_text),
	    									0,
	    									new DialogInterface.OnClickListener() 
	    									{
	    								    	@Override
	    									    public void onClick(DialogInterface dialog, int which) 
	    								    	{
	    								    		// Retry: clearing the count and the flag lets the
	    								    		// next frames be matched again.
	    								    		mFailedIntents = 0;
	    								    		isPopupActive = false;
								            	}
	    									},
	    									new DialogInterface.OnClickListener() 
	    									{
					    						@Override
												public void onClick(DialogInterface dialog, int which) 
					    						{
					    						    // Giving up finishes with RESULT_CANCELED and an
					    						    // empty intent.
					    						    Intent returnIntent = new Intent();
					    						    setResult(Activity.RESULT_CANCELED, returnIntent);
					    						    finish();
								        		}
	    									},
	    									getString(R.string.yes_text),
	    									getString(R.string.no_text)
	    									);
	    					}
	        			});
	        		}
	    		
			        Log.e("Face reconized did not match");
			        Log.e("COUNTER EQUAL >>>>> " + mFailedIntents);
	        	}
	    	}

	    	// Drawn after the register branch, so after a registration the enlarged box is shown.
	    	Core.rectangle(this.mRgba, new Point(faceResult.x, faceResult.y), 
		    		   new Point(faceResult.x + faceResult.width, faceResult.y + faceResult.height),FACE_RECT_COLOR);
	    	    		    	
	    }
	    else
	    {
	    	// With no face visible, the back button returns and the take-photo button is hidden.
	    	showOrHideTakePhotoButton(false);
	    }

	    return this.mRgba;
	}
	
	/**
	 * Sends the recognised index as the biometric id; the reply decides whether the activity
	 * finishes with RESULT_OK, reports an expired session, or resumes matching by clearing
	 * isPopupActive.
	 */
	private void loginFaceInGatesonic(String aAccountId, String aSessionId, String aBiometricId)
	{
		IServiceManagerFacade serviceManager = ServiceManagerFacadeImpl.getInstance(this);
		final String mBiometricId = aBiometricId;
		
		serviceManager.biometricOrPinCodeAuthenticate(aAccountId, aSessionId, aBiometricId, null, new WebServiceCallback() 
        {
			
			@Override
			 public void onSuccess(Object response) 
			 {
				// The cast expects the facade to deliver a BiometricLoginResp for this call.
				BiometricLoginResponse.BiometricLoginResp mWsResponse = (BiometricLoginResponse.BiometricLoginResp) response;
				if(mWsResponse.ErrorCode.compareTo("OK") == 0)
				{
					Intent returnIntent = new Intent();
	        		// Here the index goes back as a String, while register mode returns it as an
	        		// int extra, so callers must read it according to the mode.
	        		returnIntent.putExtra("index", mBiometricId);
	        		setResult(Activity.RESULT_OK, returnIntent);
	        		finish();
				}
				
				else if(mWsResponse.ErrorCode.compareTo("INVALID_OR_EXPIRED_SONIC_SESSION") == 0)
				{
					// Clears the stored session id before the user is told to leave.
					AppPreferenceManager.getInstance(getApplication()).setSonicSessionId("");
					isPopupActive = true;
        			mHandler.post(new Runnable()
        			{
    					@Override
						public void run() 
    					{
    						Util.showAlertDialog(CameraActivity.this, 
    									getString(R.string.sonic_session_error_popup_title_text), 
    									getString(R.string.sonic_session_error_popup_content_text),
    									0,
    									null,
    									new DialogInterface.OnClickListener() 
    									{
				    						@Override
											public void onClick(DialogInterface dialog, int which) 
				    						{
				    						    Intent returnIntent = new Intent();
				    						    setResult(Activity.RESULT_CANCELED, returnIntent);
				    						    finish();
							        		}
    									},
    									null,
    									getString(R.string.ok_text)
    									);
    					}
        			});
				}
				else
				{
					// Any other error code resumes matching on the next frame without a message.
					isPopupActive = false;
				}
			}

			@Override
			 public void onFailure(Throwable error, String errorMessage)
			 {
				 Log.e("Failure response : " + errorMessage);
				 // Shown straight from the callback; clearing the flag lets matching continue
				 // afterwards.
				 Util.showAlertDialog(CameraActivity.this, "Error", errorMessage, Util.DIALOG_ERROR);
				 isPopupActive = false;
			 }
			});
	}
	
	/**
	 * Called from the frame callback on every frame, so visibility follows detection frame by
	 * frame; the change itself runs through mHandler.
	 */
	private void showOrHideTakePhotoButton(final boolean aShowOrHide)
	{	
		try
		{
			mHandler.post(new Runnable()
			{
				@Override
				public void run() 
				{
					if(aShowOrHide)
					{
						mBackButton.setVisibility(View.GONE);
						mTakePhotoButton.setVisibility(View.VISIBLE);
					}
					else
					{
						mBackButton.setVisibility(View.VISIBLE);
						mTakePhotoButton.setVisibility(View.GONE);
					}
				}
			});
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	    super.onActivityResult(requestCode, resultCode, data);
	    
	    switch (requestCode) {
	    case FACE_DESITION_REQUEST_CODE:
	    	// Cleared for any preview result, so register mode can take another photo.
	    	isPopupActive = false;
	    	if(resultCode == RESULT_OK && data != null && data.hasExtra("index"))
	    	{
	    		 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    		 Log.d("PERSON INDEX IN CAMARA->FRAGMENT" + data.getIntExtra("index", 0));
	    		 
	    		 Intent returnIntent = new Intent();
	    		 // Register mode returns the index as an int extra.
	    		 returnIntent.putExtra("index", data.getIntExtra("index", 0));
	    		 setResult(RESULT_OK, returnIntent);
	    		 finish();
	    	}
	    	
	    	if(resultCode == RESULT_CANCELED && data != null && data.hasExtra("index"))
	    	{
	    		//If the user want to retake the face photo...
	    		
	    		//The index is stored in the Shared preferences, find the proper index in the database and delete it.
	    		//After that save the changes in the DB.
	    		mNativeFacade.deleteFaceAt(AppPreferenceManager.getInstance(getApplication()).getFaceIdentity());
	    		String basePath = this.getFilesDir().getAbsolutePath();
				mNativeFacade.saveDBFaces(basePath+NativeFacade.DB_FILE);
				
	    		//Now delete the face for the personList
	    		List<Person> personList = new ArrayList<Person>();
	    		// Reloaded from files instead of using mPersonList, which was filled in onCreate
	    		// before this registration.
	    		Person.LoadAll(personList, this.getFilesDir().getAbsolutePath());
	    		personList.remove(AppPreferenceManager.getInstance(getApplication()).getFaceIdentity());
				Person.RemoveAt(basePath, AppPreferenceManager.getInstance(getApplication()).getFaceIdentity(), (ArrayList<Person>) personList);
	    	}
	    break;
	    
	    default:
	    break;
	    }
	}
}
