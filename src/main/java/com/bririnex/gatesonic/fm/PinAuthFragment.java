/*
 * Collects a PIN and sends it to biometricOrPinCodeAuthenticate, together with the account id and
 * sonic session id held in the app preferences. An "OK" reply opens the success screen. An
 * expired-session reply clears the stored session id and returns to sonic authentication, and any
 * other error code leaves the screen unchanged. Call failures are shown in an alert dialog.
 */
package com.bririnex.gatesonic.fm;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bririnex.gatesonic.R;
import com.bririnex.gatesonic.utils.AppPreferenceManager;
import com.bririnex.gatesonic.utils.Util;
import com.bririnex.gatesonic.views.PinCodeTextWatcher;
import com.bririnex.gatesonic.ws.IServiceManagerFacade;
import com.bririnex.gatesonic.ws.ServiceManagerFacadeImpl;
import com.bririnex.gatesonic.ws.json.BiometricLoginResponse;
import com.bririnex.phonetools.Log;
import com.bririnex.phonetools.WebServiceCallback;

public class PinAuthFragment extends BaseFragment {

    /**
     * Declared as a TextView but bound to the PIN EditText; only its text is read.
     */
    private TextView mInputPinCode;
    @SuppressWarnings("unused")
    private View mView;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.pin_auth_layout, container, false);

        mInputPinCode = ((TextView) mView.findViewById(R.id.pinCodeEditText));

        ((EditText) mView.findViewById(R.id.pinCodeEditText)).addTextChangedListener(new PinCodeTextWatcher((EditText) mView.findViewById(R.id.pinCodeEditText)));
        Typeface regularTypeFace = Typeface.createFromAsset(getResources().getAssets(), getString(R.string.FONT_REGULAR));
        ((Button) mView.findViewById(R.id.sendBtn)).setTypeface(regularTypeFace);

        mView.findViewById( R.id.sendBtn ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Util.hideKeyboard( getActivity(), mView );

                // The account id and session id are read from the preferences on each click, not
                // cached in the fragment.
                PinCodeLoginInGatesonic(AppPreferenceManager.getInstance( getActivity() ).getUserProfile().getAccountId(),
                        AppPreferenceManager.getInstance( getActivity() ).getSonicSessionId(),
                        mInputPinCode.getText().toString());
            }
        });

        return mView;
    }

    /**
     * Public, so it can be called with any account, session and PIN; the fragment itself passes
     * the stored values. The third argument is null and the PIN goes fourth.
     */
    public void PinCodeLoginInGatesonic( String aAccountId, String aSessionId, String aPin) {
        IServiceManagerFacade facade = ServiceManagerFacadeImpl.getInstance(getActivity());
        facade.biometricOrPinCodeAuthenticate( aAccountId, aSessionId, null, aPin, new WebServiceCallback() {

            @Override
            public void onSuccess(Object response) {
                BiometricLoginResponse.BiometricLoginResp mWsResponse = (BiometricLoginResponse.BiometricLoginResp) response;
                // The two checks are separate ifs, but a reply has a single ErrorCode, so at most
                // one of them runs.
                if( mWsResponse.ErrorCode.compareTo("OK") == 0 ) {
                    mCallback.navigateTo(NavigationItem.SUCCESS_IDENT, NavigationItem.PIN_AUTH, null, true);
                }

                if( mWsResponse.ErrorCode.compareTo("INVALID_OR_EXPIRED_SONIC_SESSION") == 0 ) {
                    // An empty session id is what SettingsFragment reads as no open session, so it
                    // skips the server logout for this account.
                    AppPreferenceManager.getInstance( getActivity() ).setSonicSessionId( "" );
                    com.bririnex.phonetools.Util.showAlertDialog(getActivity(), "Error", "The sonic session has expired, try again", com.bririnex.phonetools.Util.DIALOG_ERROR);
                    mCallback.navigateTo(NavigationItem.SONIC_AUTH, NavigationItem.PIN_AUTH, null, true);
                }
            }

            @Override
            public void onFailure(Throwable error, String errorMessage) {
                // The failure message is shown as given, with no special case for connection
                // errors.
                com.bririnex.phonetools.Util.showAlertDialog(getActivity(), "Error", errorMessage, com.bririnex.phonetools.Util.DIALOG_ERROR);
                Log.e("Failure response : " + errorMessage);
            }


        });
    }

}
