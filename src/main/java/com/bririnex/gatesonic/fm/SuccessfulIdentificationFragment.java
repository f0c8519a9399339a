/*
 * Shows the successful identification screen, and its Finish button ends the sonic session. Finish
 * reads the stored sonic session id and the user's account id from preferences and passes them to
 * the logout web service. An OK or expired session reply clears the stored session id and returns
 * to SONIC_AUTH. Any other error code is shown in an error dialog.
 */
package com.bririnex.gatesonic.fm;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bririnex.gatesonic.R;
import com.bririnex.gatesonic.utils.AppPreferenceManager;
import com.bririnex.gatesonic.ws.IServiceManagerFacade;
import com.bririnex.gatesonic.ws.ServiceManagerFacadeImpl;
import com.bririnex.gatesonic.ws.json.LogoutSessionAccountResponse;
import com.bririnex.phonetools.Log;
import com.bririnex.phonetools.Util;
import com.bririnex.phonetools.WebServiceCallback;

/**
 * Navigation: SUCCESS_IDENT
 * Description: Screen to notify user of a successful identification.
 * Actions:
 * 		- user can finish, which logs out of the sonic session
 */
public class SuccessfulIdentificationFragment extends BaseFragment {

/**
 * Fields
 */
	
	private View mView = null;
	
	/**
	 * Called when view is created
	 */
	@Override
	public  View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		
		// set the view
		mView = inflater.inflate(R.layout.successful_identification_layout, container, false);

		//Set fonts for views
		Typeface regularTf = Typeface.createFromAsset(SuccessfulIdentificationFragment.this.getResources().getAssets(), getString(R.string.FONT_REGULAR));
		((Button)mView.findViewById(R.id.finishBtn)).setTypeface(regularTf);
		((TextView)mView.findViewById(R.id.buttomTxt)).setTypeface(regularTf);
		
		mView.findViewById(R.id.finishBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This may be an empty string if the session was already cleared; it is sent as
				// is.
				String mSessionId = AppPreferenceManager.getInstance(SuccessfulIdentificationFragment.this.getActivity()).getSonicSessionId();
				String accountId = AppPreferenceManager.getInstance(SuccessfulIdentificationFragment.this.getActivity()).getUserProfile().getAccountId();
				
				LogoutInGatesonic(accountId , mSessionId);
			}
		});

		return mView;
	}
	
	/**
	 * Runs asynchronously; navigation and dialogs happen only in the callback.
	 */
	public void LogoutInGatesonic(final String aAccountId, final String aSessionId) {
		
		IServiceManagerFacade mWebManager = ServiceManagerFacadeImpl.getInstance(this.getActivity());
		mWebManager.logoutSessionAccount(aAccountId, aSessionId, new WebServiceCallback() {
					@Override
					public void onSuccess(Object response) {
						
						final LogoutSessionAccountResponse.LogoutSessionAccountResp mWsResponse = (LogoutSessionAccountResponse.LogoutSessionAccountResp)response; 
						
						// An expired session is handled like success, since the server has no
						// session left to end.
						if(mWsResponse.ErrorCode.compareTo("OK") == 0 
								|| mWsResponse.ErrorCode.compareTo("INVALID_OR_EXPIRED_SONIC_SESSION") == 0){
							// Clearing the id before navigating stops SonicAuthFragment.onResume
							// from logging in again with the old session; it starts a fresh scan
							// instead when recording is on.
							AppPreferenceManager.getInstance(SuccessfulIdentificationFragment.this.getActivity()).setSonicSessionId("");
							mCallback.navigateTo(NavigationItem.SONIC_AUTH, NavigationItem.SUCCESS_IDENT, null, true);
						} else {
							// The server's error code itself is used as the dialog message.
							Util.showAlertDialog(SuccessfulIdentificationFragment.this.getActivity(),"Error", mWsResponse.ErrorCode, Util.DIALOG_ERROR);
						}
						
					}
				
					@Override
					public void onFailure(Throwable error, String errorMessage) {
						// Log error
						Log.e("sonic login, onFailure..." + error);
						// Only a lost internet connection shows a dialog; every other failure is
						// only logged and the screen stays put.
						if("ERROR_CXN_INTERNET".equalsIgnoreCase(errorMessage)) {
							Util.showAlertDialog(SuccessfulIdentificationFragment.this.getActivity(),"Error", "ERROR_CXN_INTERNET", Util.DIALOG_ERROR);
						} else if("ERROR_CXN_SERVER".equalsIgnoreCase(errorMessage)) {
							
						}
					}
		});
	}
}
