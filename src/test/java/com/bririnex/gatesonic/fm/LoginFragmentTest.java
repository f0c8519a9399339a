/*
 * Drives the main activity's login screen: a form the client refuses, a wrong pin, an account with
 * a face picture stored on the server, and one without. Setup empties the face store, so the first
 * face registered gets index 0. With a picture, login stores the profile, opens sonic auth and
 * starts DownloadService with the picture's URL. Without one, login opens CameraActivity for a
 * result in mode 0, and the registered face ends up in the account on the server.
 */
package com.bririnex.gatesonic.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.bririnex.gatesonic.AppHarness;
import com.bririnex.gatesonic.CameraActivity;
import com.bririnex.gatesonic.FaceCamera;
import com.bririnex.gatesonic.GateSonicMainActivity;
import com.bririnex.gatesonic.R;
import com.bririnex.gatesonic.fm.BaseFragment.NavigationItem;
import com.bririnex.gatesonic.utils.AppPreferenceManager;
import com.bririnex.gatesonic.ws.DownloadService;
import com.soltetec.sonicauth.Microphone;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

    private AppPreferenceManager preferences;
    private ActivityController<GateSonicMainActivity> controller;
    private GateSonicMainActivity activity;

    @Before
    public void openLoginScreen() throws Exception {
        FaceCamera.freshPhone();
        preferences = AppPreferenceManager.getInstance(AppHarness.app());
        controller = Robolectric.buildActivity(GateSonicMainActivity.class).setup();
        activity = controller.get();
        activity.navigateTo(NavigationItem.LOGIN);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stopScanning() throws Exception {
        Microphone.awaitStopped();
    }

    /**
     * Fills both fields and clicks login; the answer arrives off the main thread, so callers wait
     * for it.
     */
    private void logIn(String email, String pin) {
        ((EditText) activity.findViewById(R.id.emailEditText)).setText(email);
        ((EditText) activity.findViewById(R.id.pinCodeEditText)).setText(pin);
        activity.findViewById(R.id.loginBtn).performClick();
    }

    @Test
    public void anIncompleteFormIsRefusedAndAWrongPinShowsTheErrorCode() throws Exception {
        // A pin of a single space is refused with a toast, without any server reply to wait for.
        logIn("ann@example.com", " ");
        assertEquals("Invalid form data.", ShadowToast.getTextOfLatestToast());

        AppHarness.register("ann@example.com", "1234", null);
        // The account exists but the pin differs; the server's ACCOUNT_NOT_FOUND is shown in a
        // dialog and no account id is saved.
        logIn("ann@example.com", "4321");
        AppHarness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("ACCOUNT_NOT_FOUND", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("", preferences.getUserProfile().getAccountId());
    }

    @Test
    public void anAccountWithAFacePictureDownloadsAndRegistersItOnceThenOpensSonicAuth() throws Exception {
        File picture = FaceCamera.picture(FaceCamera.SQUARE, new File(activity.getCacheDir(), "face.png"));
        // The PNG's bytes are sent Base64-encoded as the account's face picture.
        String accountId = AppHarness.register("login@example.com", "1234",
                Base64.getEncoder().encodeToString(Files.readAllBytes(picture.toPath())));

        logIn("login@example.com", "1234");
        AppHarness.waitFor(() -> AppHarness.showing(activity, SonicAuthFragment.class));
        assertEquals(accountId, preferences.getUserProfile().getAccountId());
        assertEquals("1234", preferences.getUserProfile().getPin());
        // The server reports the stored picture under /RestService/Uploads/jpg/.
        assertTrue(preferences.getUserProfile().getFaceURL().startsWith("/RestService/Uploads/jpg/"));

        // The activity only records this intent, so the service is built from it below; the
        // "urlpath" extra joins the server URL and the face URL.
        Intent download = shadowOf(activity).getNextStartedService();
        assertEquals(AppHarness.SERVER_URL + preferences.getUserProfile().getFaceURL(), download.getStringExtra("urlpath"));
        // Two pause/resume cycles before the download; identity 0 afterwards means the face was
        // registered once.
        controller.pause().resume().pause().resume();
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        // The download and registration run off the main thread, so waitFor polls until an
        // identity is set.
        AppHarness.waitFor(() -> preferences.getFaceIdentity() >= 0);
        assertEquals(0, preferences.getFaceIdentity());
        assertTrue(new File(activity.getFilesDir(), "0.png").exists());
    }

    @Test
    public void anAccountWithoutAFaceRegistersOneWithTheCameraAndSendsIt() throws Exception {
        AppHarness.register("noface@example.com", "1234", null);
        logIn("noface@example.com", "1234");
        AppHarness.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(0, intent.getIntExtra("CAMERA_MODE", -1));
        // CameraActivity runs on the login screen's own intent. registerSquare holds the button
        // and shows the square, and answerPreview confirms the preview with OK.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        FaceCamera.answerPreview(camera, FaceCamera.registerSquare(camera), R.id.okBtn);
        // Hands the camera's result back to the main activity, as the platform would when the
        // camera screen finishes.
        shadowOf(activity).receiveResult(intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());

        // Polls the server until the account's FaceURL is non-empty, that is, until the registered
        // face has been uploaded.
        AppHarness.waitFor(() -> !AppHarness.result(AppHarness.call("get_user_account",
                "{\"aEmail\":\"noface@example.com\",\"aPin\":\"1234\"}")).get("FaceURL").getAsString().isEmpty());
        AppHarness.waitFor(() -> AppHarness.showing(activity, SonicAuthFragment.class));
    }
}
