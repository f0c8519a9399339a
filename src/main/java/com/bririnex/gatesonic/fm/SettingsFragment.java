/*
 * Lets the user pick the authentication mode, the scan sound mode and the server, and applies them
 * when OK is pressed. The mode, server index and sound mode are stored at once. If the chosen
 * server URL differs from the stored one, the open sonic session is logged out (or the profile
 * simply cleared when there is none), the new URL is stored, its sonic server settings are
 * fetched, and the user is sent to login. With the server unchanged, the user returns to sonic
 * authentication when an account id is stored, else to login.
 */
package com.bririnex.gatesonic.fm;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.bririnex.gatesonic.R;
import com.bririnex.gatesonic.entities.UserProfile;
import com.bririnex.gatesonic.utils.AppPreferenceManager;
import com.bririnex.gatesonic.views.Switch;
import com.bririnex.gatesonic.ws.IServiceManagerFacade;
import com.bririnex.gatesonic.ws.ServiceManagerFacadeImpl;
import com.bririnex.gatesonic.ws.json.LogoutSessionAccountResponse;
import com.bririnex.gatesonic.ws.json.ServerSettingsResponse;
import com.bririnex.phonetools.Log;
import com.bririnex.phonetools.Util;
import com.bririnex.phonetools.WebServiceCallback;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment  extends BaseFragment {

    /**
     * Stored by name(), so the preference holds "FACE" or "PIN", which onCreateView compares
     * against.
     */
    public enum AuthMode {
        FACE,
        PIN
    }

    @SuppressWarnings("unused")
    private View mView;
    /**
     * The mode picked on screen; it is written to the preferences only when OK is pressed.
     */
    private AuthMode mCurAuthMode;
    private Button mButtonFace;
    private Button mButtonPin;
    private Switch mSwitchSoundMode;
    private Spinner mServerSpinner;

    /**
     * Static, yet refilled from the server_list resource on every onCreateView; spinner positions
     * index into it.
     */
    static String [] mServerUrls;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.settings_layout, container, false);

        mButtonFace = (Button) mView.findViewById(R.id.tbSonicFace);
        mButtonPin = (Button) mView.findViewById( R.id.tbSonicPin );
        mServerSpinner = (Spinner) mView.findViewById( R.id.serverUrlSpinner );
        Typeface regularTypeFace = Typeface.createFromAsset(getResources().getAssets(), getString(R.string.FONT_REGULAR));
        ((TextView) mView.findViewById( R.id.sonicFaceText)).setTypeface(regularTypeFace);
        ((TextView) mView.findViewById(R.id.sonicPinText)).setTypeface(regularTypeFace);
        ((Button) mView.findViewById(R.id.okBtn)).setTypeface(regularTypeFace);

        mSwitchSoundMode = (Switch) mView.findViewById(R.id.switchSoundMode);
        mSwitchSoundMode.setTypeface(regularTypeFace);

        // Must be filled before addServersToList, which builds the spinner from it.
        mServerUrls = getResources().getStringArray(R.array.server_list);
        addServersToList();

        // Any stored value other than "FACE", including an empty one, selects PIN mode.
        if( AppPreferenceManager.getInstance( getActivity() ).getAuthMode().compareTo( "FACE" ) == 0 ) {
            mButtonFace.setBackgroundResource(R.drawable.setting_item_active);
            mCurAuthMode = AuthMode.FACE;
        } else {
            mButtonPin.setBackgroundResource(R.drawable.setting_item_active);
            mCurAuthMode = AuthMode.PIN;
        }

        String mCurrentSoundMode = AppPreferenceManager.getInstance(getActivity()).getScanSoundMode();
        // The switch is on only for "SONIC"; OK writes "ULTRASONIC" when it is off, so the two
        // values map one-to-one onto the switch.
        mSwitchSoundMode.setChecked(mCurrentSoundMode.compareTo( "SONIC" ) == 0 );

        mButtonFace.setOnClickListener(faceClickListener);
        mButtonPin.setOnClickListener(pinClickListener);
        // The surrounding rows share the buttons' listeners, so tapping anywhere on a row selects
        // its mode.
        mView.findViewById( R.id.sonicFaceWp ).setOnClickListener(faceClickListener);
        mView.findViewById( R.id.sonicPinWp ).setOnClickListener(pinClickListener);

        mView.findViewById( R.id.okBtn ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppPreferenceManager.getInstance( getActivity() ).setAuthMode(mCurAuthMode.name());
                // The spinner position is saved so addServersToList reselects the same entry next
                // time.
                AppPreferenceManager.getInstance(getActivity()).setServerIndex(mServerSpinner.getSelectedItemPosition());

                if( mSwitchSoundMode.isChecked() ) {
                    AppPreferenceManager.getInstance(getActivity()).setScanSoundMode("SONIC");
                } else {
                    AppPreferenceManager.getInstance(getActivity()).setScanSoundMode("ULTRASONIC");
                }

                // Read before the branches; its account id goes into the logout request.
                UserProfile userProfile = AppPreferenceManager.getInstance( getActivity() ).getUserProfile();

                // A server change is detected by text: when the selected entry differs from the
                // stored URL, the first branch runs; picking the entry equal to the stored URL
                // takes the else branch.
                if( mServerSpinner.getSelectedItem().toString().compareTo(
                        AppPreferenceManager.getInstance(getActivity()).getServerUrl()  ) != 0 ) {
                    String sessionId = AppPreferenceManager.getInstance(getActivity()).getSonicSessionId();
                    // An empty session id means there is no server session, so the profile is
                    // cleared locally without calling logout. The logout goes to the server the
                    // session was opened on, before the new URL is stored.
                    if (sessionId.compareTo("") != 0) {

                        ServiceManagerFacadeImpl.getInstance(getActivity()).logoutSessionAccount( userProfile.getAccountId(), sessionId, new WebServiceCallback() {
                            @Override
                            public void onSuccess(Object response) {
                                LogoutSessionAccountResponse.LogoutSessionAccountResp mWsResponse = (LogoutSessionAccountResponse.LogoutSessionAccountResp) response;

                                // Only an "OK" logout clears the session and profile and goes to
                                // login; any other code is shown and the user stays on this
                                // screen.
                                if( mWsResponse.ErrorCode.compareTo("OK") == 0 ) {
                                    AppPreferenceManager.getInstance( getActivity() ).setSonicSessionId( "" );
                                    AppPreferenceManager.getInstance(getActivity()).setUserProfile(new UserProfile());
                                    // EDIT_USER is passed as the previous screen, as in the
                                    // no-session branch below.
                                    mCallback.navigateTo(NavigationItem.LOGIN, NavigationItem.EDIT_USER, null, true);
                                } else {
                                    Util.showAlertDialog(getActivity(), "Error", mWsResponse.ErrorCode, Util.DIALOG_ERROR);
                                }

                            }

                            @Override
                            public void onFailure(Throwable error, String errorMessage) {
                                Log.e("Failure response : " + errorMessage);
                                Util.showAlertDialog(getActivity(), "Error", errorMessage, Util.DIALOG_ERROR);
                            }


                        });
                    } else {
                        // With no session, only the profile is reset to an empty UserProfile; the
                        // session id is already empty.
                        AppPreferenceManager.getInstance(getActivity()).setUserProfile(new UserProfile());
                        mCallback.navigateTo(NavigationItem.LOGIN, NavigationItem.EDIT_USER, null, true);
                    }

                    // Captured as final so onFailure can restore it after the URL below is
                    // replaced.
                    final String previousServerUrl = AppPreferenceManager.getInstance(getActivity()).getServerUrl();
                    // Stored before getSettings is called, so the settings request targets the
                    // newly chosen server.
                    AppPreferenceManager.getInstance(getActivity()).setServerUrl(mServerSpinner.getSelectedItem().toString());

                    IServiceManagerFacade facade = ServiceManagerFacadeImpl.getInstance(getActivity());
                    // This request runs alongside the logout and navigation above; onStart shows a
                    // loading popup and onFinish hides it.
                    facade.getSettings(new WebServiceCallback() {

                        @Override
                        public void onSuccess(Object response) {
                            // A null response leaves the stored sonic settings untouched.
                            if( response != null ) {
                                ServerSettingsResponse.SettingsResp resp = (ServerSettingsResponse.SettingsResp) response;
                                Log.d("getSettings, onSuccess...");
                                Log.d(resp.SonicAuthServerURL);

                                // The sonic auth server URL, key and user name all come from the
                                // new server's reply.
                                AppPreferenceManager.getInstance( getActivity() ).setSonicServerUrl(resp.SonicAuthServerURL);
                                AppPreferenceManager.getInstance( getActivity() ).setSonicServerAppKey(resp.SonicAuthKey);
                                AppPreferenceManager.getInstance( getActivity() ).setSonicServerUserName(resp.SonicAuthUserName);
                            }
                        }

                        @Override
                        public void onStart() {
                            Log.d( "getSettings, onStart...");
                            mCallback.showLoadingPopup();
                        }

                        @Override
                        public void onFailure(Throwable error, String errorMessage) {
                            Log.e("getSettings, onFailure..." + errorMessage);
                            // Without the new server's sonic settings the previous server stays in
                            // use, so OK tries the new one again.
                            AppPreferenceManager.getInstance( getActivity() ).setServerUrl(previousServerUrl);

                            // Only the internet-connection error is reported to the user; other
                            // failures are just logged.
                            if ("ERROR_CXN_INTERNET".equalsIgnoreCase( errorMessage )) {
                                Util.showAlertDialog( getActivity(), "Error", "ERROR_CXN_INTERNET", Util.DIALOG_ERROR );
                            } else if ("ERROR_CXN_SERVER".equalsIgnoreCase( errorMessage )) {

                            }
                        }

                        @Override
                        public void onFinish()
                        {
                            Log.d( "getSettings, onFinish...");
                            mCallback.hideLoadingPopup();
                        }
                    });

                } else {
                    // isEmpty treats a null and an empty account id alike; either sends the user
                    // to login rather than sonic authentication.
                    if( !TextUtils.isEmpty(  AppPreferenceManager.getInstance( getActivity() ).getUserProfile().getAccountId()) ) {
                        mCallback.navigateTo(NavigationItem.SONIC_AUTH, NavigationItem.SETTINGS, null, true);
                    } else {
                        mCallback.navigateTo(NavigationItem.LOGIN, NavigationItem.EDIT_USER, null, true);
                    }
                }
            }
        });

        mView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                com.bririnex.gatesonic.utils.Util.hideKeyboard(getActivity(), mView);
                return false;
            }
        });

        return mView;
    }

    /**
     * Copies the server URLs into a list, binds them to the spinner and selects the stored server
     * index. mServerUrls must already be set, and the stored index should be a valid position in
     * that list.
     */
    public void addServersToList() {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < mServerUrls.length; i++) {
            list.add(mServerUrls[i]);
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mServerSpinner.setAdapter( dataAdapter );

        mServerSpinner.setSelection(AppPreferenceManager.getInstance( getActivity() ).getServerIndex());
    }

    private View.OnClickListener faceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // compareTo on enums compares declaration order, so a non-zero result means the
            // current mode is not FACE; tapping the mode that is already active does nothing.
            if( AuthMode.FACE.compareTo( mCurAuthMode ) != 0 ) {
                mButtonPin.setBackgroundResource(R.drawable.setting_item);
                mButtonFace.setBackgroundResource(R.drawable.setting_item_active);
                mCurAuthMode = AuthMode.FACE;
            }
        }
    };

    private View.OnClickListener pinClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same as the face listener: swaps the highlighted button and records PIN mode.
            if( AuthMode.PIN.compareTo(mCurAuthMode) != 0 ) {
                mButtonFace.setBackgroundResource(R.drawable.setting_item);
                mButtonPin.setBackgroundResource(R.drawable.setting_item_active);
                mCurAuthMode = AuthMode.PIN;
            }
        }
    };
}
