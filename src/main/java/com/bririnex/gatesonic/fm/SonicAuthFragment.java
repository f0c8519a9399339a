package com.bririnex.gatesonic.fm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bririnex.gatesonic.CameraActivity;
import com.bririnex.gatesonic.R;
import com.bririnex.gatesonic.SonicRecordService;
import com.bririnex.gatesonic.utils.AppPreferenceManager;
import com.bririnex.gatesonic.utils.Util;
import com.bririnex.gatesonic.ws.IServiceManagerFacade;
import com.bririnex.gatesonic.ws.ServiceManagerFacadeImpl;
import com.bririnex.gatesonic.ws.json.LoginSessionAccountResponse;
import com.bririnex.phonetools.Log;
import com.bririnex.phonetools.WebServiceCallback;
import com.soltetec.sonicauth.SessionManager;
import com.soltetec.sonicauth.SonicPrecision;
import com.soltetec.sonicauth.SoundMode;
import com.soltetec.sonicauth.listeners.OnSessionFoundListener;

/**
 * Navigation: SONIC_AUTH
 * Description: Screen to scan and authenticate using sonic auth. 
 * Actions:
 * 		- user can navigate to settings screen
 */
public class SonicAuthFragment extends BaseFragment {
	
	/**
	 * Static, so the recording state outlives a recreated fragment; onResume uses it to decide
	 * whether to restart scanning.
	 */
	private static boolean mIsRecording;
	private static String mScandSoundMode;
	
	private String mSonicAuthServerAddress;
	private SessionManager mSessionManager;
	private View mView;
	private Button mButtonStop;
	private Button mButtonScan;
	private Button mButtonSsettings;
	private Button mButtonUser;
	private TextView mTextProcessing;
	private final int FACE_DETECT_REQUEST_CODE = 20;
	/**
	 * Set while the face camera is open, so onResume skips the relogin and rescan when the camera
	 * returns; that onResume, which comes after the camera's result, clears it.
	 */
	private boolean isWaitingForResult = false;

	/**
	 * Called when view is created
	 */
	@Override
	public  View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		
		// set the view
		mView = inflater.inflate(R.layout.sonic_auth_layout, container, false);
		
		mButtonStop = (Button)mView.findViewById(R.id.stopBtn);
		mButtonScan = (Button)mView.findViewById(R.id.scanBtn);
		mButtonSsettings = (Button)mView.findViewById(R.id.settignsBtn);
		// Settings and user buttons stay disabled while a scan runs; they are enabled only after
		// Stop.
		mButtonSsettings.setEnabled(false);
		mButtonUser = (Button)mView.findViewById(R.id.userBtn);
		mButtonUser.setEnabled(false);
		mButtonUser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallback.navigateTo(NavigationItem.EDIT_USER, NavigationItem.SONIC_AUTH, null, true);
			}
		});
		
		mButtonScan.setVisibility(View.INVISIBLE);
		
		mTextProcessing = (TextView)mView.findViewById(R.id.buttomTxt);
		
		//Set fonts for views
		Typeface regularTf = Typeface.createFromAsset(SonicAuthFragment.this.getResources().getAssets(), getString(R.string.FONT_REGULAR));
		((Button)mView.findViewById(R.id.stopBtn)).setTypeface(regularTf);
		((Button)mView.findViewById(R.id.scanBtn)).setTypeface(regularTf);
		((TextView)mView.findViewById(R.id.buttomTxt)).setTypeface(regularTf);
		
		// A shared singleton; the URL, credentials and listener set on it apply to every user of
		// it.
		mSessionManager = SessionManager.getInstance();
		// Set before any scan starts, so an onPause right away hands recording to the background
		// service.
		mIsRecording = true;
		
		mSonicAuthServerAddress =  Util.getSonicServerUrl(this.getActivity());
		
		mSessionManager.setSonicAuthServerUrl(mSonicAuthServerAddress);
		mSessionManager.setAppUsername(AppPreferenceManager.getInstance(this.getActivity()).getSonicServerUserName());
		mSessionManager.setAppKey(AppPreferenceManager.getInstance(this.getActivity()).getSonicServerAppKey());
		
		// Read once per view creation; a mode changed in settings takes effect when this view is
		// built again.
		mScandSoundMode = AppPreferenceManager.getInstance(this.getActivity()).getScanSoundMode();				
		
		mView.findViewById(R.id.stopBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				//StopRecording
				mTextProcessing.setVisibility(View.INVISIBLE);
				mButtonStop.setVisibility(View.INVISIBLE);
				mButtonScan.setVisibility(View.VISIBLE);
				mButtonSsettings.setEnabled(true);
				mButtonUser.setEnabled(true);
				
				mSessionManager.stopScanSound();
				mIsRecording = false;
			}
		});
		
		mView.findViewById(R.id.scanBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				//Start scanning
				mTextProcessing.setVisibility(View.VISIBLE);
				mButtonStop.setVisibility(View.VISIBLE);
				mButtonScan.setVisibility(View.INVISIBLE);
				mButtonSsettings.setEnabled(false);
				mButtonUser.setEnabled(false);
				SelectScandSoundMode();
			}
		});

		mView.findViewById(R.id.settignsBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallback.navigateTo(NavigationItem.SETTINGS, NavigationItem.SONIC_AUTH, null, true);
			}
		});
		
		return mView;
	}
	
	/**
	 * Set on the shared SessionManager each time this screen starts a scan, as the background
	 * service sets its own. The session id is saved before login is tried, so onResume or a later
	 * face-detect failure can still find it.
	 */
	private final OnSessionFoundListener mSessionFoundListener = new OnSessionFoundListener() {
							
							@Override
							public void onSessionFound(String sessionId) {
								AppPreferenceManager.getInstance(SonicAuthFragment.this.getActivity()).setSonicSessionId(sessionId);
								SendSonicAuthKeyToLoginInGatesonic(sessionId);
															
								//StopScan
								mSessionManager.stopScanSound();
							}
						};
	
	@Override
	public void onResume() {
		super.onResume();

		// Skip while waiting for the face detection result
		if(!isWaitingForResult) {
			final String aCurrentSessionId = AppPreferenceManager.getInstance(this.getActivity()).getSonicSessionId();
			
			if(!TextUtils.isEmpty(aCurrentSessionId)) {
				SendSonicAuthKeyToLoginInGatesonic(aCurrentSessionId);
			}
			
			if(TextUtils.isEmpty(aCurrentSessionId) && mIsRecording) {
				//To restart recording if the sessionId is lost
				mSessionManager.stopScanSound();
				SelectScandSoundMode();
			}
		}
		isWaitingForResult = false;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		final String aCurrentSessionId = AppPreferenceManager.getInstance(this.getActivity()).getSonicSessionId();
		
		// Recording moves to the background service only while scanning with no session found yet.
		if(TextUtils.isEmpty(aCurrentSessionId) && mIsRecording) {
			//Keep recording in the background service, which starts its own scan
			mSessionManager.stopScanSound();
			Intent mIntentService = new Intent(this.getActivity(), SonicRecordService.class);
			this.getActivity().startService(mIntentService);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		//Stop the background recording service
		Intent mIntentService = new Intent(this.getActivity(), SonicRecordService.class);
		// Stopped on destroy whether or not the service was ever started.
		this.getActivity().stopService(mIntentService);
	}
	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		case FACE_DETECT_REQUEST_CODE:
			//if result == ok, ie: face detect successful, navigate to next screen
			if (resultCode != Activity.RESULT_OK) {
				Log.d("FACE DETECTION FAIL >>>> ");
				// When a session is still set, the user is
				//    brought to the View that requests his PIN
				String aCurrentSessionId = AppPreferenceManager.getInstance(this.getActivity()).getSonicSessionId();
				if(!TextUtils.isEmpty(aCurrentSessionId)) {
					mCallback.navigateTo(NavigationItem.PIN_AUTH, NavigationItem.SONIC_AUTH);
				} else {
					SelectScandSoundMode();
				}
			} else {
				//detect face successful
				Log.d("FACE Detect >>>> ");
				mCallback.navigateTo(NavigationItem.SUCCESS_IDENT, NavigationItem.SONIC_AUTH);
			}
			break;
		}
	}
	
	public void SendSonicAuthKeyToLoginInGatesonic(final String aSessionId) {
		
		IServiceManagerFacade mWebManager = ServiceManagerFacadeImpl.getInstance(this.getActivity());
		// Needs a saved user profile; the account id comes from the sign-up registration.
		mWebManager.loginSessionAccount(AppPreferenceManager.getInstance(this.getActivity()).getUserProfile().getAccountId()
				, aSessionId, new WebServiceCallback() {
					@Override
					public void onSuccess(Object response) {
						final String mCurAuthMode = AppPreferenceManager.getInstance(SonicAuthFragment.this.getActivity()).getAuthMode();
						LoginSessionAccountResponse.LoginSessionAccountResp mWsResponse = (LoginSessionAccountResponse.LoginSessionAccountResp)response; 
	
						// The auth mode is compared case-sensitively here, unlike the
						// case-insensitive check in SignupFragment.
						if(mWsResponse.ErrorCode.compareTo("OK") == 0){
							// If the user has set up FACE authentication, face detection
							//    is required; otherwise move on to PIN authentication
							if(mCurAuthMode.compareTo(SettingsFragment.AuthMode.FACE.name()) == 0) {
								isWaitingForResult = true;
								
								//check face detect
								Intent intent = new Intent(SonicAuthFragment.this.getActivity(), CameraActivity.class);
								intent.putExtra("CAMERA_MODE", CameraActivity.RECOGNIZE_PERSON);
								SonicAuthFragment.this.startActivityForResult(intent, FACE_DETECT_REQUEST_CODE);
							} else {
								mCallback.navigateTo(NavigationItem.PIN_AUTH, NavigationItem.SONIC_AUTH, null, true);
							}
							
						}
						// These codes mean the session cannot be used, so it is cleared and a new
						// scan begins. Other non-OK codes do nothing.
						if(mWsResponse.ErrorCode.compareTo("INVALID_OR_EXPIRED_SONIC_SESSION") == 0 
								|| mWsResponse.ErrorCode.compareTo("EXIST_ACCOUNT_CONNECTED_TO_SESSION") == 0){
							//ReScan
							AppPreferenceManager.getInstance(SonicAuthFragment.this.getActivity()).setSonicSessionId("");
							SelectScandSoundMode();
						}
					}
				
					@Override
					public void onFailure(Throwable error, String errorMessage) {
						// Log error
						Log.e("sonic login, onFailure..." + error);
						// Only internet errors reach the user; server errors and other failures
						// are just logged.
						if("ERROR_CXN_INTERNET".equalsIgnoreCase(errorMessage)) {
							com.bririnex.phonetools.Util.showAlertDialog(SonicAuthFragment.this.getActivity(),"Error", "ERROR_CXN_INTERNET", com.bririnex.phonetools.Util.DIALOG_ERROR);
						} else if("ERROR_CXN_SERVER".equalsIgnoreCase(errorMessage)) {
							
						}
					}
		});
	}
	
	/**
	 * Any mode other than exactly "SONIC" selects ultrasonic scanning.
	 */
	private void SelectScandSoundMode() {
		mSessionManager.setOnSessionFoundListener(mSessionFoundListener);
		if(mScandSoundMode.compareTo("SONIC") == 0){
			mSessionManager.startScanSoundAsync(SoundMode.SONIC, SonicPrecision.HIGH);
		} else{
			mSessionManager.startScanSoundAsync(SoundMode.ULTRASONIC, SonicPrecision.HIGH);
		}
		mIsRecording = true;
	}
}
