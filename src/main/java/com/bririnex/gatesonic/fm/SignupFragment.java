/*
 * Runs a signup form that collects first and last name, email and a PIN typed twice, with a face
 * photo taken through the camera activity. The photo button opens the camera in registration mode,
 * and onActivityResult reloads the saved Person records from the app's files directory to show the
 * face at the returned index. On sign up, the form and the face rule are checked. The face at the
 * stored face identity is then Base64-encoded and sent with the fields to the register web
 * service. On success, a UserProfile holding the returned account id is saved in preferences and
 * the screen moves to SONIC_AUTH, while cancel moves to LOGIN.
 */
package com.bririnex.gatesonic.fm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bririnex.gatesonic.CameraActivity;
import com.bririnex.gatesonic.R;
import com.bririnex.gatesonic.entities.Person;
import com.bririnex.gatesonic.entities.UserProfile;
import com.bririnex.gatesonic.utils.AppPreferenceManager;
import com.bririnex.gatesonic.utils.Util;
import com.bririnex.gatesonic.views.CircularImageView;
import com.bririnex.gatesonic.views.PinCodeTextWatcher;
import com.bririnex.gatesonic.ws.IServiceManagerFacade;
import com.bririnex.gatesonic.ws.ServiceManagerFacadeImpl;
import com.bririnex.gatesonic.ws.json.RegisterAccountResponse;
import com.bririnex.phonetools.Log;
import com.bririnex.phonetools.WebServiceCallback;

import java.util.ArrayList;
import java.util.List;

public class SignupFragment extends BaseFragment {

/**
 * Fields
 */
	
	private View mView = null;
	
	// Edittext object for first name
	private EditText mFirstNameEditText;
	
	// Edittext object for last name
	private EditText mLastNameEditText;
	
	// Edittext object for email
	private EditText mEmailEditText;
	
	// Edittext object for pin code
	private EditText mPinCodeEditText;
	
	//Edittext object for confirm pin code
	private EditText mPinCodeConfirmEditText;
	
	//CircularImageView
	private CircularImageView mFaceCircularImageView;

	/**
	 * Rebuilt from disk on each camera result and each sign up press, so it reflects faces saved
	 * by the camera activity since the last load.
	 */
	private List<Person> mPersonList;
	
	/**
	 * Sent with the camera launch and matched in onActivityResult to pick up the registered face.
	 */
	private final int FACE_REGISTER_REQUEST_CODE = 10;
	/**
	 * Handled in onActivityResult, where a successful result is only logged.
	 */
	private final int FACE_DETECT_REQUEST_CODE = 20;
	
	/**
	 * Called when view is created
	 */
	@Override
	public  View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		
		// set the view
		mView = inflater.inflate(R.layout.signup_layout, container, false);
		
		// find views
		mFirstNameEditText = (EditText)mView.findViewById(R.id.firstNameEditText);
		mLastNameEditText = (EditText)mView.findViewById(R.id.lastNameEditText);
		mEmailEditText = (EditText)mView.findViewById(R.id.emailEditText);
		mPinCodeEditText = (EditText)mView.findViewById(R.id.pinCodeEditText);
		mFaceCircularImageView = (CircularImageView)mView.findViewById(R.id.facePhoto);
		
		//Set fonts for views
		Typeface regularTf = Typeface.createFromAsset(SignupFragment.this.getResources().getAssets(), getString(R.string.FONT_REGULAR));
		Typeface lightTf = Typeface.createFromAsset(SignupFragment.this.getResources().getAssets(), getString(R.string.FONT_LIGHT));
		
		// Must be looked up before its typeface is set below, or that call would hit a null field.
		mPinCodeConfirmEditText = (EditText)mView.findViewById(R.id.pinCodeConfEditText);
		
		mFirstNameEditText.setTypeface(regularTf);
		mLastNameEditText.setTypeface(regularTf);
		mEmailEditText.setTypeface(regularTf);
		mPinCodeEditText.setTypeface(regularTf);
		mPinCodeConfirmEditText.setTypeface(regularTf);
		
		((Button)mView.findViewById(R.id.signUpBtn)).setTypeface(lightTf);
		((Button)mView.findViewById(R.id.cancelBtn)).setTypeface(lightTf);
		
		mView.findViewById(R.id.takePhotoBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the soft keyboard so it does not stay over the form when the camera
				// returns.
				Util.hideKeyboard(SignupFragment.this.getActivity(), mView);
				
				// open the camera to register the face
				Intent intent = new Intent(SignupFragment.this.getActivity(), CameraActivity.class);
				// REGISTER_PERSON makes the camera save a new face rather than recognise one.
				intent.putExtra("CAMERA_MODE", CameraActivity.REGISTER_PERSON);
				SignupFragment.this.startActivityForResult(intent, FACE_REGISTER_REQUEST_CODE);
			}
		});	
		

		// A touch on the empty background closes the keyboard; returning false leaves the event
		// unconsumed.
		mView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	Util.hideKeyboard(SignupFragment.this.getActivity(), mView);
                return false;
            }
        });
		
		((EditText)mView.findViewById(R.id.pinCodeEditText)).addTextChangedListener(new PinCodeTextWatcher((EditText)mView.findViewById(R.id.pinCodeEditText)));
		((EditText)mView.findViewById(R.id.pinCodeConfEditText)).addTextChangedListener(new PinCodeTextWatcher((EditText)mView.findViewById(R.id.pinCodeConfEditText)));
		
		mView.findViewById(R.id.signUpBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// check data before submit
				if (isFormValid() && isFaceRequiredAndSaved()) {
					
					//get photo from the saved faces
					mPersonList = new ArrayList<Person>();
					// Fills the list with every Person saved under the app's files directory.
					Person.LoadAll(mPersonList, SignupFragment.this.getActivity().getFilesDir().getAbsolutePath());					
					
					String face_PhotoString = null;
					
					// With no saved faces, face_PhotoString stays null and the account is
					// registered without an image.
					if(!mPersonList.isEmpty())
					{
						// The stored face identity is used as a list index, so identity 0 picks
						// the first loaded person.
						Person aPersonRegistered = mPersonList.get(AppPreferenceManager.getInstance(SignupFragment.this.getActivity()).
								getFaceIdentity());
						if(aPersonRegistered != null && aPersonRegistered.face != null)
							face_PhotoString = Util.encodeBitmapToBase64(aPersonRegistered.face);
					}
					
					//for register api
					String firstname = ((EditText)mView.findViewById(R.id.firstNameEditText)).getText().toString();
					// The fields are read untrimmed, so "Ann " is sent with its trailing space
					// even though validation trimmed it.
					String lastname = ((EditText)mView.findViewById(R.id.lastNameEditText)).getText().toString();
					String email = ((EditText)mView.findViewById(R.id.emailEditText)).getText().toString();
					String pincode = ((EditText)mView.findViewById(R.id.pinCodeEditText)).getText().toString();
					
					IServiceManagerFacade mWebManager = ServiceManagerFacadeImpl.getInstance(SignupFragment.this.getActivity());
					
					// The face identity is sent as text, e.g. 2 becomes "2", along with the fixed
					// image format "jpg".
					mWebManager.registerAccount(firstname, lastname, email, pincode
						, face_PhotoString, "jpg", String.valueOf(AppPreferenceManager.getInstance(SignupFragment.this.getActivity()).getFaceIdentity()),
						new WebServiceCallback() {
							
							@Override
							public void onSuccess(Object response) {
								
								// Log response
								Log.d("Success register, AccountID : " + ((RegisterAccountResponse.RegisterAccountResp)response).AccountID);
								
								// The profile keeps the PIN as typed, for later PIN checks on
								// other screens.
								UserProfile userProfile = new UserProfile();
								userProfile.setAccountId(((RegisterAccountResponse.RegisterAccountResp)response).AccountID);
								userProfile.setFirstName(firstname);
								userProfile.setLastName(lastname);
								userProfile.setEmail(email);
								userProfile.setPin(pincode);
								AppPreferenceManager.getInstance(SignupFragment.this.getActivity()).setUserProfile(userProfile);
								
								mCallback.navigateTo(NavigationItem.SONIC_AUTH, NavigationItem.SIGN_UP);
							}
							
							// The failure is only logged; the user stays on the form with no
							// message.
							@Override
							public void onFailure(Throwable error, String errorMessage) {
								// Log error
								Log.e("Failure response : " + errorMessage);								
							}
						}
					);
				} else {
					// show message for invalid form data.
					Toast.makeText(SignupFragment.this.getActivity(), "Invalid form data.", Toast.LENGTH_LONG).show();
					Log.d("Invalid form data.");
				}
			}
		});

		mView.findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves the form without saving anything.
				mCallback.navigateTo(NavigationItem.LOGIN, NavigationItem.SIGN_UP);
			}
		});
		
		return mView;
	}
	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case FACE_REGISTER_REQUEST_CODE:
			if (resultCode == Activity.RESULT_OK) {
				mPersonList = new ArrayList<Person>();
				Person.LoadAll(mPersonList, SignupFragment.this.getActivity().getFilesDir().getAbsolutePath());
				
				// The face is shown only when the camera returns an "index" extra, so the default
				// of 0 never applies.
				if(data != null && data.hasExtra("index"))
				{
					Person aPersonRegistered = mPersonList.get(data.getIntExtra("index", 0));
					mFaceCircularImageView.setImageBitmap(aPersonRegistered.face);
				}
			}
			break;
			
		case FACE_DETECT_REQUEST_CODE:
			if (resultCode == Activity.RESULT_OK) {
				//detect face successful
				Log.d("FACE Detect >>>> ");
			}
			break;
		}
	}
	
	
	/**
	 * True when the auth mode is not FACE (compared case-insensitively) or a face identity of 0 or
	 * more is stored; mode "face" with identity -1 gives false, so sign up shows the invalid form
	 * toast.
	 */
	private boolean isFaceRequiredAndSaved() {
		return !SettingsFragment.AuthMode.FACE.name().equalsIgnoreCase(AppPreferenceManager.getInstance(this.getActivity()).getAuthMode()) 
				|| AppPreferenceManager.getInstance(this.getActivity()).getFaceIdentity() > -1;
	}
	
	/**
	 * Checks that all five fields are non-blank after trimming and that the PIN equals its
	 * confirmation. It does not check the email format.
	 */
	private boolean isFormValid() {
		boolean result = false;
		
		// Any exception while reading the fields leaves result false, so the form counts as
		// invalid.
		try {
			
		// Emptiness is tested after trimming, but the two PINs are compared untrimmed, so "1234 "
		// and "1234" do not match.
		if (!TextUtils.isEmpty(mFirstNameEditText.getText().toString().trim())
				&& !TextUtils.isEmpty(mLastNameEditText.getText().toString().trim())
				&& !TextUtils.isEmpty(mEmailEditText.getText().toString().trim())
				&& !TextUtils.isEmpty(mPinCodeEditText.getText().toString().trim())
				&& !TextUtils.isEmpty(mPinCodeConfirmEditText.getText().toString().trim())
				&& mPinCodeEditText.getText().toString().equals(mPinCodeConfirmEditText.getText().toString())) {
			result = true;
		}
		
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return result;
	}
}
