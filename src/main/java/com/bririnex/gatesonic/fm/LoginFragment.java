/*
 * Shows the login form and signs the user in against the account service. The login button checks
 * that both fields are non-blank, then calls getUserAccount with the email and PIN. An "OK" reply
 * is turned into a UserProfile and saved in the app preferences. If the reply carries a face URL,
 * a download service fetches the face and the screen moves to sonic authentication. Otherwise the
 * camera opens to register a face, and onActivityResult sends that face to the server with
 * updateAccount before moving on.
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
import com.bririnex.gatesonic.views.PinCodeTextWatcher;
import com.bririnex.gatesonic.ws.DownloadService;
import com.bririnex.gatesonic.ws.IServiceManagerFacade;
import com.bririnex.gatesonic.ws.ServiceManagerFacadeImpl;
import com.bririnex.gatesonic.ws.json.GetUserAccountResponse;
import com.bririnex.gatesonic.ws.json.UpdateAccountResponse;
import com.bririnex.phonetools.Log;
import com.bririnex.phonetools.WebServiceCallback;

import java.util.ArrayList;
import java.util.List;

public class LoginFragment  extends BaseFragment {

    /**
     * Matches the camera result in onActivityResult; it is the only request code that method acts
     * on.
     */
    private final int FACE_REGISTER_REQUEST_CODE = 10;

    @SuppressWarnings("unused")
    private View mView;
    private EditText mEmailEditText;
    private EditText mPinCodeEditText;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.login_layout, container, false);

        mEmailEditText = (EditText) mView.findViewById(R.id.emailEditText);
        mPinCodeEditText = (EditText) mView.findViewById(R.id.pinCodeEditText);
        // Font asset paths come from string resources; the regular face goes on the two inputs and
        // the light face on the two buttons.
        Typeface regularTypeFace = Typeface.createFromAsset(getResources().getAssets(), getString(R.string.FONT_REGULAR));
        Typeface lightTypeFace = Typeface.createFromAsset(getResources().getAssets(), getString(R.string.FONT_LIGHT));
        mEmailEditText.setTypeface(regularTypeFace);
        mPinCodeEditText.setTypeface(regularTypeFace);
        ((Button) mView.findViewById(R.id.registerBtn)).setTypeface(lightTypeFace);
        ((Button) mView.findViewById(R.id.loginBtn)).setTypeface(lightTypeFace);

        // Touching the form background hides the soft keyboard; returning false leaves the event
        // unconsumed so normal touch handling still runs.
        mView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Util.hideKeyboard(getActivity(), mView);
                return false;
            }
        });
        ((EditText) mView.findViewById(R.id.pinCodeEditText)).addTextChangedListener(new PinCodeTextWatcher((EditText) mView.findViewById(R.id.pinCodeEditText)));

        mView.findViewById(R.id.loginBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFormValid only requires both trimmed fields to be non-empty, yet the email and
                // PIN sent below are read from the fields as typed, untrimmed.
                if( isFormValid() ) {
                    IServiceManagerFacade facade = ServiceManagerFacadeImpl.getInstance(getActivity());
                    facade.getUserAccount( ((EditText) mView.findViewById(R.id.emailEditText)).getText().toString(), ((EditText) mView.findViewById(R.id.pinCodeEditText)).getText().toString(), new WebServiceCallback() {

                        @Override
                        public void onSuccess(Object response) {
                            GetUserAccountResponse.GetUserAccountResp mWsResponse = (GetUserAccountResponse.GetUserAccountResp) response;
                            // compareTo returning 0 is an exact, case-sensitive match, so only the
                            // literal "OK" counts as success; any other code is shown in the error
                            // dialog below.
                            if (mWsResponse.ErrorCode.compareTo("OK") == 0 ) {
                                Log.d("Success response, AccountID : " + mWsResponse.AccountID);
                                UserProfile userProfile = new UserProfile();
                                userProfile.setAccountId( mWsResponse.AccountID );
                                userProfile.setFirstName(mWsResponse.Name);
                                userProfile.setLastName(mWsResponse.LastName);
                                userProfile.setEmail( mWsResponse.Email );
                                userProfile.setPin( mWsResponse.Pin );

                                // TextUtils.isEmpty treats a null and an empty FaceURL alike, so
                                // both take the face-registration branch.
                                if( !TextUtils.isEmpty( mWsResponse.FaceURL) ) {
                                    userProfile.setFaceURL(mWsResponse.FaceURL);
                                    Intent intent = new Intent(getActivity(), DownloadService.class);
                                    intent.putExtra("filename", "face.png");
                                    // The download path is the server URL and the relative FaceURL
                                    // joined as they are, with no separator added between them;
                                    // "face.png" goes to the service as the filename extra.
                                    intent.putExtra("urlpath", Util.getServerUrl(getActivity())+mWsResponse.FaceURL);
                                    getActivity().startService(intent);
                                    // Navigation does not wait for the download; startService only
                                    // hands the work to the service.
                                    mCallback.navigateTo(NavigationItem.SONIC_AUTH, NavigationItem.LOGIN);
                                } else {
                                    // Without a face URL the camera is opened to register a face and the
                                    // flow continues in onActivityResult with
                                    // FACE_REGISTER_REQUEST_CODE.
                                    Intent intent = new Intent( getActivity(), CameraActivity.class );
                                    intent.putExtra("CAMERA_MODE", CameraActivity.REGISTER_PERSON);
                                    startActivityForResult(intent, FACE_REGISTER_REQUEST_CODE);
                                }

                                // Runs in both branches. startActivityForResult returns at once,
                                // so the profile is already stored when onActivityResult later
                                // reads its account id.
                                AppPreferenceManager.getInstance(getActivity()).setUserProfile(userProfile);
                            }  else {
                                com.bririnex.phonetools.Util.showAlertDialog(getActivity(), "Error", mWsResponse.ErrorCode, com.bririnex.phonetools.Util.DIALOG_ERROR);
                            }
                        }

                        @Override
                        public void onFailure(Throwable error, String errorMessage) {
                            Log.e("sonic login, onFailure..." + error);

                            // The internet-connection failure is shown by its code, any other
                            // failure by its message.
                            if ("ERROR_CXN_INTERNET".equalsIgnoreCase( errorMessage )) {
                                com.bririnex.phonetools.Util.showAlertDialog( getActivity(), "Error", "ERROR_CXN_INTERNET", com.bririnex.phonetools.Util.DIALOG_ERROR );
                            } else if ("ERROR_CXN_SERVER".equalsIgnoreCase( errorMessage )) {

                            } else {
                                com.bririnex.phonetools.Util.showAlertDialog( getActivity(), "Error", errorMessage, com.bririnex.phonetools.Util.DIALOG_ERROR );
                            }
                        }


                    });
                } else {
                    // A blank email or PIN never reaches the server; the user only gets a toast.
                    Toast.makeText(getActivity(), "Invalid form data.", Toast.LENGTH_LONG).show();
                    Log.d("Invalid form data.");
                }
            }
        });
        mView.findViewById(R.id.registerBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Register opens the sign-up screen, passing LOGIN as the screen it came from.
                mCallback.navigateTo(NavigationItem.SIGN_UP, NavigationItem.LOGIN);
            }
        });

        return mView;
    }


    /**
     * Completes the face registration started when the account had no face URL. Any request code
     * other than FACE_REGISTER_REQUEST_CODE falls through the switch with no action.
     */
    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode)
        {
            case FACE_REGISTER_REQUEST_CODE:
                // Goes on only if the camera activity reported RESULT_OK and a face identity other
                // than -1 is stored in the preferences; otherwise control drops to the fallback
                // below.
                if( resultCode == Activity.RESULT_OK && AppPreferenceManager.getInstance( getActivity() ).getFaceIdentity() != -1 ) {
                    Log.d("FACE PICTURE TAKEN  >>>> ");
                    List<Person> rawPersonInfo = new ArrayList<Person>();
                    // LoadAll fills the list from the app's private files directory.
                    Person.LoadAll(rawPersonInfo, getActivity().getFilesDir().getAbsolutePath());
                    // The stored face identity is used as a list index, so it must lie within the
                    // loaded list, or get throws IndexOutOfBoundsException.
                    Person person = rawPersonInfo.get( AppPreferenceManager.getInstance( getActivity() ).getFaceIdentity()  );
                    // Stays null when the person or its face bitmap is missing, and updateAccount
                    // is then called with no image data.
                    String msgFromClient = null;

                    if( person != null && person.face != null) {
                        msgFromClient = Util.encodeBitmapToBase64(person.face);
                    }

                    // The email is read again from the field as typed, not from the saved profile.
                    String email = ((EditText) mView.findViewById(R.id.emailEditText)).getText().toString();
                    // This profile was stored by the login success callback, which supplies the
                    // account id.
                    UserProfile currentUserProfile = AppPreferenceManager.getInstance( getActivity() ).getUserProfile();
                    IServiceManagerFacade facade = ServiceManagerFacadeImpl.getInstance( getActivity() );
                    // Sends the email, the Base64 face image tagged "jpg" and the face identity as
                    // a decimal string (identity 3 becomes "3"); the other arguments are passed as
                    // null.
                    facade.updateAccount(currentUserProfile.getAccountId(), null, null, email,
                                        null,
                                        msgFromClient,
                                        "jpg",
                                        String.valueOf( AppPreferenceManager.getInstance( getActivity() ).getFaceIdentity() ),
                                        new WebServiceCallback() {

                                            @Override
                                            public void onSuccess(Object response) {
                                                UpdateAccountResponse.UpdateAccountResp resp = (UpdateAccountResponse.UpdateAccountResp) response;
                                                Log.d("Success response, AccountID : " + resp.AccountID);
                                                // A successful update navigates again, this time
                                                // naming SIGN_UP as the previous screen.
                                                mCallback.navigateTo(NavigationItem.SONIC_AUTH, NavigationItem.SIGN_UP);
                                            }

                                            @Override
                                            public void onFailure(Throwable error, String errorMessage) {
                                                // A failed update is only logged; the user sees no
                                                // message.
                                                Log.e("Failure response : " + errorMessage);
                                            }

                                        });
                    // Navigation happens right after the request is issued, without waiting for
                    // its reply.
                    mCallback.navigateTo(NavigationItem.SONIC_AUTH, NavigationItem.LOGIN);
                    break;
                }
                // Reached when the camera was cancelled or no face identity was stored; the user
                // still goes on to sonic authentication, with no face uploaded.
                Log.d("FACE DETECTION NULL >>>> ");
                mCallback.navigateTo(NavigationItem.SONIC_AUTH, NavigationItem.LOGIN);
                break;
        }
    }

    /**
     * Returns true only when both the email and PIN fields hold at least one non-whitespace
     * character: "  " fails and " a " passes. Any exception while reading the fields is printed
     * and yields false.
     */
    private boolean isFormValid() {
        boolean result = false;
        try {
            if( !TextUtils.isEmpty( mEmailEditText.getText().toString().trim()) && !TextUtils.isEmpty( mPinCodeEditText.getText().toString().trim()) ) {
                result = true;
            }
        } catch( Exception e ) {
            e.printStackTrace();
        }
        return result;
    }
}
