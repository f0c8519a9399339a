/*
 * Tests the sign-up screen in FACE and PIN auth modes. openSignUp resets the camera state, stores
 * the mode, builds the activity and navigates to SIGN_UP. submit fills the five fields with PIN
 * 1234 and presses Sign up. signUp waits for SonicAuthFragment, then asks the web service for the
 * new account and checks that its AccountID matches the profile the app stored. In FACE mode the
 * form is refused until a photo comes back from CameraActivity, and the account then has a
 * non-empty FaceURL. In PIN mode an empty form or an unconfirmed PIN is refused, and the account's
 * FaceURL is empty.
 */
package com.bririnex.gatesonic.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import com.bririnex.gatesonic.AppHarness;
import com.bririnex.gatesonic.CameraActivity;
import com.bririnex.gatesonic.FaceCamera;
import com.bririnex.gatesonic.GateSonicMainActivity;
import com.bririnex.gatesonic.R;
import com.bririnex.gatesonic.fm.BaseFragment.NavigationItem;
import com.bririnex.gatesonic.utils.AppPreferenceManager;
import com.google.gson.JsonObject;
import com.soltetec.sonicauth.Microphone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignupFragmentTest {

    /**
     * Set by openSignUp, which every test must call before submit or signUp.
     */
    private GateSonicMainActivity activity;

    @After
    public void stopScanning() throws Exception {
        Microphone.awaitStopped();
    }

    private void openSignUp(String authMode) throws Exception {
        FaceCamera.freshPhone();
        // The mode is stored before the activity is built, so it is already in place when the
        // sign-up screen is created.
        AppPreferenceManager.getInstance(AppHarness.app()).setAuthMode(authMode);
        activity = Robolectric.buildActivity(GateSonicMainActivity.class).setup().get();
        activity.navigateTo(NavigationItem.SIGN_UP);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills the form, the PIN being 1234, and presses Sign up. */
    private void submit(String email, String pinConfirmation) {
        // Fields and values are paired by index, so the two arrays must keep the same order and
        // length.
        int[] fields = {R.id.firstNameEditText, R.id.lastNameEditText, R.id.emailEditText, R.id.pinCodeEditText, R.id.pinCodeConfEditText};
        String[] values = {"Ann", "Lee", email, "1234", pinConfirmation};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) activity.findViewById(fields[i])).setText(values[i]);
        }
        activity.findViewById(R.id.signUpBtn).performClick();
    }

    /** Signs up, and answers the account the web service then holds. */
    private JsonObject signUp(String email) throws Exception {
        submit(email, "1234");
        AppHarness.waitFor(() -> AppHarness.showing(activity, SonicAuthFragment.class));
        // Looking the account up by email and PIN proves the sign-up reached the server. The
        // returned JSON is what each test inspects for FaceURL.
        JsonObject account = AppHarness.result(AppHarness.call("get_user_account", "{\"aEmail\":\"" + email + "\",\"aPin\":\"1234\"}"));
        assertEquals(AppPreferenceManager.getInstance(activity).getUserProfile().getAccountId(), account.get("AccountID").getAsString());
        return account;
    }

    @Test
    public void faceModeNeedsAFaceThenSignUpSendsTheRegisteredFace() throws Exception {
        openSignUp("FACE");
        submit("signup@example.com", "1234");
        // Every field is valid here, so the refusal in FACE mode comes from the missing photo
        // alone.
        assertEquals("Invalid form data.", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.takePhotoBtn).performClick();
        // The photo button starts CameraActivity for a result, and its intent is used to build a
        // real CameraActivity.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        // The preview answers with a square from FaceCamera.registerSquare and presses OK. The
        // camera's result code and intent are then handed back to the main activity.
        FaceCamera.answerPreview(camera, FaceCamera.registerSquare(camera), R.id.okBtn);
        shadowOf(activity).receiveResult(intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        assertTrue(((ImageView) activity.findViewById(R.id.facePhoto)).getDrawable() != null);

        assertFalse(signUp("signup@example.com").get("FaceURL").getAsString().isEmpty());
    }

    @Test
    public void pinModeRefusesEmptyFieldsAndAnUnconfirmedPinThenSignsUpWithoutAFace() throws Exception {
        openSignUp("PIN");
        activity.findViewById(R.id.signUpBtn).performClick();
        assertEquals("Invalid form data.", ShadowToast.getTextOfLatestToast());
        // Clearing the toasts makes the next assert see only the toast from the mismatched PIN.
        ShadowToast.reset();
        // The confirmation "4321" differs from the PIN "1234" that submit always types.
        submit("pin@example.com", "4321");
        assertEquals("Invalid form data.", ShadowToast.getTextOfLatestToast());

        assertTrue(signUp("pin@example.com").get("FaceURL").getAsString().isEmpty());
    }
}
