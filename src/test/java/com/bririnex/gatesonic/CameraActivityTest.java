package com.bririnex.gatesonic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;

import com.bririnex.gatesonic.entities.Person;
import com.bririnex.gatesonic.entities.UserProfile;
import com.bririnex.gatesonic.utils.AppPreferenceManager;

import com.soltetec.sonicauth.SoundMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    /**
     * The application returned by freshPhone. It gives the files dir and the string resources that
     * assertions compare against.
     */
    private Application context;

    @Before
    public void setUp() throws Exception {
        context = FaceCamera.freshPhone();
    }

    /**
     * The mode goes in the CAMERA_MODE extra. setup() takes the activity through create, start and
     * resume, so its views exist.
     */
    private static CameraActivity camera(int mode) {
        Intent intent = new Intent().putExtra("CAMERA_MODE", mode);
        return Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
    }

    private static View view(Activity activity) {
        return activity.findViewById(R.id.fd_activity_surface_view);
    }

    @Test
    public void theFaceSeenWhileTheButtonIsHeldIsRegisteredAndOkReturnsIt() {
        CameraActivity activity = camera(CameraActivity.REGISTER_PERSON);
        View take = activity.findViewById(R.id.takePhotoBtn);
        FaceCamera.show(view(activity), FaceCamera.NOTHING);
        // With no face in view, the take-photo button stays hidden. It appears only once SQUARE is
        // seen.
        assertEquals(View.GONE, take.getVisibility());
        FaceCamera.show(view(activity), FaceCamera.SQUARE);
        assertEquals(View.VISIBLE, take.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.backBtn).getVisibility());
        // Seeing a face alone starts nothing. The preview only opens when registerSquare registers
        // it.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        Intent preview = FaceCamera.registerSquare(activity);
        // The button is still held on the next frame, which registers no one else.
        FaceCamera.show(view(activity), FaceCamera.SQUARE);
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(FacePreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The first registered face gets index 0, which is also stored as the face identity.
        assertEquals(0, preview.getIntExtra("index", -1));
        assertEquals(0, AppPreferenceManager.getInstance(activity).getFaceIdentity());
        // Registration writes face_db.bin and 0.png, and the saved picture is then recognised as
        // index 0.
        assertTrue(new File(context.getFilesDir(), "face_db.bin").length() > 0);
        Bitmap saved = BitmapFactory.decodeFile(new File(context.getFilesDir(), "0.png").getPath());
        assertEquals(0, FaceCamera.recognize(saved));

        // OK in the preview finishes the camera with RESULT_OK and index 0.
        FaceCamera.answerPreview(activity, preview, R.id.okBtn);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(0, shadowOf(activity).getResultIntent().getIntExtra("index", -1));
    }

    @Test
    public void retakeDeletesTheRegisteredFaceAndItsNameAndTheNextFrameRegistersAgain() {
        CameraActivity activity = camera(CameraActivity.REGISTER_PERSON);
        Intent preview = FaceCamera.registerSquare(activity);
        File photo = new File(context.getFilesDir(), "0.png");
        Bitmap saved = BitmapFactory.decodeFile(photo.getPath());

        // Retake keeps the camera open. It removes 0.png, the recognisable face and the stored
        // name.
        FaceCamera.answerPreview(activity, preview, R.id.retakeBtn);
        assertFalse(activity.isFinishing());
        assertFalse(photo.exists());
        // -1 is what recognize gives for a face no longer registered.
        assertEquals(-1, FaceCamera.recognize(saved));
        List<Person> names = new ArrayList<Person>();
        Person.LoadAll(names, context.getFilesDir().getPath());
        assertTrue(names.isEmpty());
        FaceCamera.show(view(activity), FaceCamera.SQUARE);
        // The freed slot is reused, so the next preview again carries index 0.
        assertEquals(0, shadowOf(activity).getNextStartedActivityForResult().intent.getIntExtra("index", -1));
    }

    @Test
    public void otherFacesAreMissesAndMoreThanTenBringTheRetryDialog() {
        FaceCamera.registerSquare(camera(CameraActivity.REGISTER_PERSON));
        CameraActivity activity = camera(CameraActivity.RECOGNIZE_PERSON);
        // Eleven misses show no dialog. The twelfth miss brings the retry dialog.
        for (int i = 0; i < 11; i++) {
            FaceCamera.show(view(activity), FaceCamera.CROSS);
        }
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        FaceCamera.show(view(activity), FaceCamera.CROSS);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.face_error_popup_title_text), shadowOf(dialog).getTitle());

        // Retry restarts the miss count: after 11 more misses the latest dialog is still the first
        // one.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 11; i++) {
            FaceCamera.show(view(activity), FaceCamera.CROSS);
        }
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
        FaceCamera.show(view(activity), FaceCamera.CROSS);
        // Cancel on the second dialog finishes the camera with RESULT_CANCELED.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    /** The user of the face just registered, logged into the sonic session (none when null). */
    private AppPreferenceManager signedIn(String sessionId) throws Exception {
        FaceCamera.registerSquare(camera(CameraActivity.REGISTER_PERSON));
        AppHarness.app();
        UserProfile profile = new UserProfile();
        // The nanoTime suffix makes each call register a different address on the server, which
        // lives for the whole test JVM.
        profile.setAccountId(AppHarness.register("face" + System.nanoTime() + "@example.com", "1234", null));
        AppPreferenceManager preferences = AppPreferenceManager.getInstance(context);
        preferences.setUserProfile(profile);
        if (sessionId != null) {
            // Logs the account into the session on the server. The answer is not read.
            AppHarness.call("login_session_account/" + profile.getAccountId() + "/" + sessionId, null);
        }
        // Without a session, an id the server never opened is stored instead.
        preferences.setSonicSessionId(sessionId == null ? "no-open-session" : sessionId);
        return preferences;
    }

    @Test
    public void theStoredFaceIsRecognisedAndTheBiometricAuthenticationLetsTheUserIn() throws Exception {
        signedIn(AppHarness.openSession(SoundMode.SONIC));
        CameraActivity activity = camera(CameraActivity.RECOGNIZE_PERSON);
        FaceCamera.show(view(activity), FaceCamera.SQUARE);
        // The authentication answer comes from background work, so the looper is run until the
        // activity finishes.
        AppHarness.waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Here the index comes back as the String "0", not as an int.
        assertEquals("0", shadowOf(activity).getResultIntent().getStringExtra("index"));
    }

    @Test
    public void anExpiredSessionIsClearedAndItsDialogCancelsTheFaceCheck() throws Exception {
        AppPreferenceManager preferences = signedIn(null);
        CameraActivity activity = camera(CameraActivity.RECOGNIZE_PERSON);
        FaceCamera.show(view(activity), FaceCamera.SQUARE);
        AppHarness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.sonic_session_error_popup_title_text), shadowOf(dialog).getTitle());
        // The rejected session id has been cleared to an empty string.
        assertEquals("", preferences.getSonicSessionId());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
