/*
 * Runs the sonic authentication flow against a live gate session. setUp stores the SONIC scan mode
 * and a newly registered account, opens a SONIC session, and makes the microphone loop that
 * session's sound. The activity controller is left unstarted so each test can set the auth mode
 * first. The tests cover: the scan leading into PinAuthFragment or the face check, a session
 * closed before the PIN is sent, a session held by another account, SonicRecordService scanning
 * while the screen is paused, and the stop/scan buttons. Once a session is found, tests switch the
 * microphone to silence so the same session is not heard again. Microphone.awaitStopped then ends
 * any scan still running.
 */
package com.bririnex.gatesonic.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.bririnex.gatesonic.AppHarness;
import com.bririnex.gatesonic.GateSonicMainActivity;
import com.bririnex.gatesonic.R;
import com.bririnex.gatesonic.SonicRecordService;
import com.bririnex.gatesonic.entities.UserProfile;
import com.bririnex.gatesonic.fm.BaseFragment.NavigationItem;
import com.bririnex.gatesonic.utils.AppPreferenceManager;
import com.soltetec.sonicauth.Microphone;
import com.soltetec.sonicauth.SessionManager;
import com.soltetec.sonicauth.SoundMode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class SonicAuthFragmentTest {

    private AppPreferenceManager preferences;
    /**
     * The id of the gate session opened in setUp, compared with the session id stored in the
     * preferences.
     */
    private String sessionId;
    /**
     * Built but not set up in setUp, so a test can store the auth mode before create runs. It is
     * also used to pause and resume the screen.
     */
    private ActivityController<GateSonicMainActivity> controller;
    private GateSonicMainActivity activity;

    /** A gate opens a sonic session and plays its sound; the user has an account. */
    @Before
    public void setUp() throws Exception {
        preferences = AppPreferenceManager.getInstance(AppHarness.app());
        preferences.setScanSoundMode("SONIC");
        UserProfile profile = new UserProfile();
        // System.nanoTime in the email keeps each setUp from registering an email already taken by
        // an earlier run.
        profile.setAccountId(AppHarness.register("sonic" + System.nanoTime() + "@example.com", "1234", null));
        preferences.setUserProfile(profile);
        sessionId = AppHarness.openSession(SoundMode.SONIC);
        // The microphone loops the session's sound, fetched with "gate-password", the same
        // password closeSession uses later.
        Microphone.hearSession(sessionId, "gate-password");
        controller = Robolectric.buildActivity(GateSonicMainActivity.class);
    }

    @After
    public void stopScanning() throws Exception {
        Microphone.awaitStopped();
    }

    @Test
    public void theScanFindsTheSessionThenThePinIdentifiesTheUserAndFinishLogsOut() throws Exception {
        preferences.setAuthMode("PIN");
        activity = controller.setup().get();
        // In PIN mode, finding the session brings up PinAuthFragment and stores its id.
        AppHarness.waitFor(() -> AppHarness.showing(activity, PinAuthFragment.class));
        assertEquals(sessionId, preferences.getSonicSessionId());
        // From here the microphone is silent, so scanning again after logout cannot find the same
        // session.
        Microphone.hear(new short[] {0});

        ((EditText) activity.findViewById(R.id.pinCodeEditText)).setText("1234");
        activity.findViewById(R.id.sendBtn).performClick();
        AppHarness.waitFor(() -> AppHarness.showing(activity, SuccessfulIdentificationFragment.class));

        // Finish logs out: the stored session id becomes "" and the scanning screen returns.
        activity.findViewById(R.id.finishBtn).performClick();
        AppHarness.waitFor(() -> AppHarness.showing(activity, SonicAuthFragment.class));
        assertEquals("", preferences.getSonicSessionId());
    }

    @Test
    public void aPinSentAfterTheGateClosedTheSessionShowsTheExpiryAndScansAgain() throws Exception {
        preferences.setAuthMode("PIN");
        activity = controller.setup().get();
        AppHarness.waitFor(() -> AppHarness.showing(activity, PinAuthFragment.class));
        Microphone.hear(new short[] {0});
        // The gate closes the session after it was found but before the PIN goes out. Sending then
        // gets the expiry dialog, returns to scanning and clears the stored id.
        SessionManager.getInstance().closeSession(sessionId, "gate-password");

        ((EditText) activity.findViewById(R.id.pinCodeEditText)).setText("1234");
        activity.findViewById(R.id.sendBtn).performClick();
        AppHarness.waitFor(() -> AppHarness.showing(activity, SonicAuthFragment.class));
        assertEquals("The sonic session has expired, try again",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("", preferences.getSonicSessionId());
    }

    @Test
    public void aSessionHeldByAnotherAccountIsDroppedAndTheScanGoesOnUntilItIsFree() throws Exception {
        preferences.setAuthMode("PIN");
        String other = AppHarness.register("other" + System.nanoTime() + "@example.com", "1234", null);
        // Another account logs into the session first, so it is already taken when the app finds
        // it.
        AppHarness.call("login_session_account/" + other + "/" + sessionId, null);
        // A one-element array lets the listener lambda set a flag the test can read.
        final boolean[] found = new boolean[1];
        SharedPreferences.OnSharedPreferenceChangeListener listener =
                (shared, key) -> found[0] |= sessionId.equals(preferences.getSonicSessionId());
        SharedPreferences shared = RuntimeEnvironment.getApplication().getSharedPreferences("GateSonicAppData", Context.MODE_PRIVATE);
        shared.registerOnSharedPreferenceChangeListener(listener);
        activity = controller.setup().get();
        // Both parts together prove the id was stored and then dropped, while the screen stays on
        // scanning.
        AppHarness.waitFor(() -> found[0] && preferences.getSonicSessionId().isEmpty());
        assertTrue(AppHarness.showing(activity, SonicAuthFragment.class));

        // Freeing the session lets the ongoing scan, still hearing the session sound, take it and
        // move to PinAuthFragment.
        AppHarness.call("logout_session_account/" + other + "/" + sessionId, null);
        AppHarness.waitFor(() -> AppHarness.showing(activity, PinAuthFragment.class));
        shared.unregisterOnSharedPreferenceChangeListener(listener);
    }

    @Test
    public void inFaceModeTheFoundSessionOpensTheFaceCheckWhoseSuccessIdentifiesTheUser() throws Exception {
        // No auth mode is set in this test, and the found session starts an activity for result
        // rather than showing the PIN screen.
        activity = controller.setup().get();
        AppHarness.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Microphone.hear(new short[] {0});
        IntentForResult faceCheck = shadowOf(activity).getNextStartedActivityForResult();
        // The face check is started with CAMERA_MODE 1; -1 is the default if the extra is missing.
        assertEquals(1, faceCheck.intent.getIntExtra("CAMERA_MODE", -1));

        // Replays RESULT_OK with no data as the face check's answer, and idling then runs the
        // navigation to the success screen.
        shadowOf(activity).receiveResult(faceCheck.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppHarness.showing(activity, SuccessfulIdentificationFragment.class));
    }

    @Test
    public void pausedTheServiceScansAndStoresTheSessionWhichTheScreenLogsInWithOnReturnThenItsNextScanReacts() throws Exception {
        preferences.setAuthMode("PIN");
        // Silence at first, so the foreground scan runs without finding the session.
        Microphone.hear(new short[] {0});
        activity = controller.setup().get();
        // Waiting for SessionManager to hold a scan ensures the pause below interrupts a running
        // scan.
        AppHarness.waitFor(Microphone::scanning);
        controller.pause();
        // Pausing starts SonicRecordService. The test builds it from the started intent and runs
        // its create and startCommand itself.
        SonicRecordService service = Robolectric.buildService(SonicRecordService.class,
                shadowOf(activity).getNextStartedService()).create().startCommand(0, 1).get();
        // Only now does the microphone play the session, so the service's scan is the one that
        // finds it.
        Microphone.hearSession(sessionId, "gate-password");
        // The service stops itself after storing the session id and posting the notification
        // checked below.
        AppHarness.waitFor(() -> shadowOf(service).isStoppedBySelf());
        assertEquals(sessionId, preferences.getSonicSessionId());
        NotificationManager notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("New sonic session founded", shadowOf(notifications).getNotification(0).extras.getString("android.text"));
        // The sleep and idle let any late main-thread work run, showing that the paused screen
        // stays on scanning on its own.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppHarness.showing(activity, SonicAuthFragment.class));

        // Resuming makes the screen log in with the session the service stored, bringing up
        // PinAuthFragment.
        controller.resume();
        AppHarness.waitFor(() -> AppHarness.showing(activity, PinAuthFragment.class));
        // A second session is played before Finish, so the scan after logout finds it and stores
        // its id.
        String second = AppHarness.openSession(SoundMode.SONIC);
        Microphone.hearSession(second, "gate-password");
        ((EditText) activity.findViewById(R.id.pinCodeEditText)).setText("1234");
        activity.findViewById(R.id.sendBtn).performClick();
        AppHarness.waitFor(() -> AppHarness.showing(activity, SuccessfulIdentificationFragment.class));
        activity.findViewById(R.id.finishBtn).performClick();
        AppHarness.waitFor(() -> second.equals(preferences.getSonicSessionId()) && AppHarness.showing(activity, PinAuthFragment.class));
    }

    @Test
    public void stopAndScanToggleTheButtonsWhichOpenSettingsAndUser() throws Exception {
        // Silence keeps the scan from finding anything while the buttons are toggled.
        Microphone.hear(new short[] {0});
        activity = controller.setup().get();
        // Stopping shows Scan and enables Settings and User. Scanning again hides Scan and
        // disables User.
        activity.findViewById(R.id.stopBtn).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scanBtn).getVisibility());
        assertTrue(activity.findViewById(R.id.settignsBtn).isEnabled());
        assertTrue(activity.findViewById(R.id.userBtn).isEnabled());

        activity.findViewById(R.id.scanBtn).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.stopBtn).getVisibility());
        assertTrue(!activity.findViewById(R.id.userBtn).isEnabled());

        // Stopping first enables Settings, so the tap can open it.
        activity.findViewById(R.id.stopBtn).performClick();
        activity.findViewById(R.id.settignsBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppHarness.showing(activity, SettingsFragment.class));
        activity.navigateTo(NavigationItem.SONIC_AUTH);
        shadowOf(Looper.getMainLooper()).idle();
        // Back on the sonic screen, the scan is stopped again so the enabled User button can open
        // EditFragment.
        activity.findViewById(R.id.stopBtn).performClick();
        activity.findViewById(R.id.userBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppHarness.showing(activity, EditFragment.class));
    }
}
