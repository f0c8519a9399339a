/*
 * Shows a form for editing the stored user profile, prefilled from preferences, together with the
 * face of the person picked by the saved face identity from the person list in the files
 * directory. The photo button opens CameraActivity in register mode, and the index it returns
 * picks which saved person's face to show. Update checks the form, encodes the chosen person's
 * face to Base64 and sends it with the fields to the account service; on success the profile in
 * preferences is rebuilt from the submitted values. Logout ends the server session when a session
 * id is stored, then clears the session id and profile locally. FaceAuthFragment sets the face
 * identity preference when it registers a face.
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
import com.bririnex.gatesonic.ws.json.LogoutSessionAccountResponse;
import com.bririnex.gatesonic.ws.json.UpdateAccountResponse;
import com.bririnex.phonetools.Log;
import com.bririnex.phonetools.WebServiceCallback;

import java.util.ArrayList;
import java.util.List;

public class EditFragment extends BaseFragment {
	private View mView;
	private EditText mFirstNameEditText;
	private EditText mLastNameEditText;
	private EditText mEmailEditText;
	private EditText mPinCodeEditText;
	private CircularImageView mFaceCircularImageView;
	/**
	 * Request code for the camera screen; onActivityResult only acts on results carrying this
	 * code.
	 */
	private final int FACE_REGISTER_REQUEST_CODE = 10;
	private EditText mPinCodeConfirmEditText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container itself.
		mView = inflater.inflate(R.layout.edit_layout, container, false);
		
		mFirstNameEditText = (EditText)mView.findViewById(R.id.firstNameEditText);
		mLastNameEditText = (EditText)mView.findViewById(R.id.lastNameEditText);
		mEmailEditText = (EditText)mView.findViewById(R.id.emailEditText);
		mPinCodeEditText = (EditText)mView.findViewById(R.id.pinCodeEditText);
		mFaceCircularImageView = (CircularImageView)mView.findViewById(R.id.facePhoto);
	
		// Font asset paths come from string resources; the regular face goes on the input fields
		// and the light face on the three buttons.
		Typeface regularTypeFace = Typeface.createFromAsset(getResources().getAssets(), getString(R.string.FONT_REGULAR));
		Typeface lightTypeFace = Typeface.createFromAsset(getResources().getAssets(), getString(R.string.FONT_LIGHT));
		
		mPinCodeConfirmEditText = (EditText)mView.findViewById(R.id.pinCodeConfEditText);
				
		mFirstNameEditText.setTypeface(regularTypeFace);
		mLastNameEditText.setTypeface(regularTypeFace);
		mEmailEditText.setTypeface(regularTypeFace);
		mPinCodeEditText.setTypeface(regularTypeFace);
		mPinCodeConfirmEditText.setTypeface(regularTypeFace);
		
		((Button)mView.findViewById(R.id.cancelBtn)).setTypeface(lightTypeFace);
		((Button)mView.findViewById(R.id.updateBtn)).setTypeface(lightTypeFace);
		((Button)mView.findViewById(R.id.logoutBtn)).setTypeface(lightTypeFace);
		
		// The PIN goes into both the PIN and confirmation fields, so an untouched form still
		// passes the equality check in isFormValid.
		UserProfile userProfile = AppPreferenceManager.getInstance(getActivity()).getUserProfile();
		mFirstNameEditText.setText(userProfile.getFirstName());
		mLastNameEditText.setText(userProfile.getLastName());
		mEmailEditText.setText(userProfile.getEmail());
		mPinCodeEditText.setText(userProfile.getPin());
		mPinCodeConfirmEditText.setText(userProfile.getPin());
		
		List<Person> personList = new ArrayList<Person>();
		// LoadAll fills the passed list in place from files under the app's files directory.
		Person.LoadAll(personList, getActivity().getFilesDir().getAbsolutePath());
		
		// The saved face identity indexes the person list loaded from the files directory; a
		// negative value means no face is chosen, and an index past the list shows no face.
		int selectedIdx = AppPreferenceManager.getInstance(getActivity()).getFaceIdentity();
		if(personList != null && personList.size() > 0 
				&& selectedIdx >=0 && selectedIdx < personList.size()){
			Person person = personList.get(selectedIdx);
			if(person != null){
				mFaceCircularImageView.setImageBitmap(person.face);
			}
		}

		mView.findViewById(R.id.takePhotoBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyboard is hidden before the camera screen takes over.
				Util.hideKeyboard(getActivity(), mView);
				Intent cameraIntent = new Intent(getActivity(), CameraActivity.class);
				// This extra asks the camera screen for registration rather than recognition.
				cameraIntent.putExtra("CAMERA_MODE", CameraActivity.REGISTER_PERSON);
				// Started from the fragment, so the result comes back to this fragment's
				// onActivityResult with request code 10.
				startActivityForResult(cameraIntent, FACE_REGISTER_REQUEST_CODE);
			}
		});
		
		mView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Util.hideKeyboard(getActivity(), mView);
				// Returning false leaves the touch unconsumed; the listener only hides the
				// keyboard.
				return false;
			}
		});
		
		((EditText)mView.findViewById(R.id.pinCodeEditText)).addTextChangedListener(
				new PinCodeTextWatcher((EditText)mView.findViewById(R.id.pinCodeEditText)));
		((EditText)mView.findViewById(R.id.pinCodeConfEditText)).addTextChangedListener(
				new PinCodeTextWatcher((EditText)mView.findViewById(R.id.pinCodeConfEditText)));
		
		mView.findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves the form without saving anything; the edited fields are dropped.
				mCallback.navigateTo(NavigationItem.SONIC_AUTH, 
						NavigationItem.EDIT_USER, null, true);
			}
		});
		
		mView.findViewById(R.id.updateBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing is sent unless every field is non-blank and the two PIN fields match.
				if(isFormValid()){
					// The list is reloaded so a face registered since the screen opened is
					// included.
					List<Person> personList = new ArrayList<Person>();
					Person.LoadAll(personList, getActivity().getFilesDir().getAbsolutePath());
					int faceIdentity = AppPreferenceManager.getInstance(getActivity()).getFaceIdentity();
					Person person = null;
					// An out-of-range face identity, for example -1 or 5 with only 3 saved
					// persons, leaves person null, so faceData stays null and the update goes out
					// without an image.
					if(faceIdentity >= 0 && faceIdentity < personList.size()){
						person = personList.get(faceIdentity);
					}
					String faceData = null;
					if(person != null && person.face != null){
						faceData = Util.encodeBitmapToBase64(person.face);
					}
					// Declared final so the callback below can put the same values into the stored
					// profile.
					final String firstName = ((EditText)mView.findViewById(R.id.firstNameEditText)).getText().toString();
					final String lastName = ((EditText)mView.findViewById(R.id.lastNameEditText)).getText().toString();
					final String email = ((EditText)mView.findViewById(R.id.emailEditText)).getText().toString();
					final String pinCode = ((EditText)mView.findViewById(R.id.pinCodeEditText)).getText().toString();
					UserProfile currentUserProfile = AppPreferenceManager.getInstance(getActivity()).getUserProfile();
					IServiceManagerFacade serviceManagerFacade = ServiceManagerFacadeImpl.getInstance(getActivity());
					// The current face identity is sent as a string alongside the Base64 face
					// data.
					serviceManagerFacade.updateAccount( currentUserProfile.getAccountId(), 
							firstName, lastName, email, pinCode, faceData, "jpg", 
							String.valueOf(AppPreferenceManager.getInstance(getActivity()).getFaceIdentity()), new WebServiceCallback(){

						@Override
						public void onSuccess(Object response) {
							Log.d("Success response, AccountID : " + ((UpdateAccountResponse.UpdateAccountResp)response).AccountID);
							// A fresh profile is built rather than editing the current one; only
							// the account id from the response and the four submitted values are
							// set before it replaces the stored profile.
							UserProfile userProfile = new UserProfile();
							userProfile.setAccountId(((UpdateAccountResponse.UpdateAccountResp)response).AccountID);
							userProfile.setFirstName(firstName);
							userProfile.setLastName(lastName);
							userProfile.setEmail(email);
							userProfile.setPin(pinCode);
							AppPreferenceManager.getInstance(getActivity()).setUserProfile(userProfile);
							mCallback.navigateTo(NavigationItem.SONIC_AUTH, NavigationItem.SIGN_UP);
						}

						@Override
						public void onFailure(Throwable error, String errorMessage) {
							// On failure the stored profile is left unchanged and the user stays
							// on the form.
							Log.e("Failure response : " + errorMessage);
							com.bririnex.phonetools.Util.showAlertDialog(getActivity(), "Error", errorMessage, com.bririnex.phonetools.Util.DIALOG_ERROR);
						}
					});
				}else{
					// Shown for any failed check, including mismatched PINs.
					Toast.makeText(getActivity(), "Invalid form data.", Toast.LENGTH_LONG).show();
					Log.d("Invalid form data.");
				}
			}
		});
		
		mView.findViewById(R.id.logoutBtn).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				UserProfile userProfile = AppPreferenceManager.getInstance(getActivity()).getUserProfile();
				// An empty session id skips the server call and only clears local state below.
				String sessionID = AppPreferenceManager.getInstance(getActivity()).getSonicSessionId();
				if(sessionID.compareTo("") != 0){
					IServiceManagerFacade serviceManagerFacade = ServiceManagerFacadeImpl.getInstance(getActivity());
					serviceManagerFacade.logoutSessionAccount( userProfile.getAccountId(), sessionID, new WebServiceCallback(){
						@Override
						public void onSuccess(Object response) {
							LogoutSessionAccountResponse.LogoutSessionAccountResp mWsResponse = (LogoutSessionAccountResponse.LogoutSessionAccountResp) response;
							// Only an ErrorCode of exactly "OK" logs out; any other code is shown
							// in an error dialog and the session remains.
							if(mWsResponse.ErrorCode.compareTo("OK") == 0){
								logoutLocalSession();
								mCallback.navigateTo(NavigationItem.LOGIN, NavigationItem.EDIT_USER, null, true);
							}else{
								com.bririnex.phonetools.Util.showAlertDialog(getActivity(), "Error", mWsResponse.ErrorCode, com.bririnex.phonetools.Util.DIALOG_ERROR);
							}
						}

						@Override
						public void onFailure(Throwable error, String errorMessage) {
							// A request failure is only logged: local state is kept and the screen
							// does not change.
							Log.e("Failure response : " + errorMessage);
						}});
					}else{
						// With no server session there is nothing to end remotely, so local state
						// is cleared and the app goes to login directly.
						logoutLocalSession();
						mCallback.navigateTo(NavigationItem.LOGIN, NavigationItem.EDIT_USER, null, true);
					}
			}
		});
		
		return mView;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Other request codes are ignored.
		case FACE_REGISTER_REQUEST_CODE:
			if (resultCode == Activity.RESULT_OK) {
				List<Person> personList = new ArrayList<Person>();
				Person.LoadAll(personList, getActivity().getFilesDir().getAbsolutePath());
				// The index is the one the camera screen put in its result, the same index under
				// which it saved the new person, so reloading the list first finds it; for
				// example, an index of 2 shows personList.get(2).face.
				if(data != null && data.hasExtra("index")){
					Person person = personList.get(data.getIntExtra("index", 0));
					mFaceCircularImageView.setImageBitmap(person.face);
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * A field holding only spaces counts as empty, and the PIN must equal its confirmation.
	 */
	private boolean isFormValid(){
		// Stays false if any check throws, so an error counts as invalid input.
		boolean isFormValid = false;
		try{
			if(!TextUtils.isEmpty(mFirstNameEditText.getText().toString().trim())
					&& !TextUtils.isEmpty(mLastNameEditText.getText().toString().trim())
					&& !TextUtils.isEmpty(mEmailEditText.getText().toString().trim())
					&& !TextUtils.isEmpty(mPinCodeEditText.getText().toString().trim())
					&& !TextUtils.isEmpty(mPinCodeConfirmEditText.getText().toString().trim())
					&& mPinCodeEditText.getText().toString().equals(mPinCodeConfirmEditText.getText().toString()) ){
				isFormValid = true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return isFormValid;
	}
	
	private void logoutLocalSession(){
		// Clearing the session id to empty makes the logout button skip the server call next time.
		AppPreferenceManager.getInstance(getActivity()).setSonicSessionId("");
		AppPreferenceManager.getInstance(getActivity()).setUserProfile(new UserProfile());
	}
}
