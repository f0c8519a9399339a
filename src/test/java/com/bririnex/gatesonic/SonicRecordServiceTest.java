/*
 * Runs the background sound-scan service against a session opened on the harness server and made
 * audible through Microphone.hearSession. One test expects the found session id to be stored, a
 * notification to be posted and the service to stop itself. The other expects a service that was
 * only bound and unbound to be destroyed without error. After each test, the microphone scan is
 * awaited until it ends.
 */
package com.bririnex.gatesonic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.bririnex.gatesonic.utils.AppPreferenceManager;
import com.soltetec.sonicauth.Microphone;
import com.soltetec.sonicauth.SoundMode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SonicRecordServiceTest {

    @After
    public void stopScanning() throws Exception {
        Microphone.awaitStopped();
    }

    @Test
    public void theBackgroundScanStoresTheSessionFoundPostsANotificationAndStops() throws Exception {
        AppPreferenceManager preferences = AppPreferenceManager.getInstance(AppHarness.app());
        preferences.setScanSoundMode("ULTRASONIC");
        String sessionId = AppHarness.openSession(SoundMode.ULTRASONIC);
        Microphone.hearSession(sessionId, "gate-password");

        // startCommand(0, 1) passes no flags and start id 1. The scan finishes off the main
        // thread, so waitFor polls until the preferences hold the session id.
        SonicRecordService service = Robolectric.buildService(SonicRecordService.class).create().startCommand(0, 1).get();
        AppHarness.waitFor(() -> sessionId.equals(preferences.getSonicSessionId()));
        NotificationManager notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification under id 0 carries the found-session text in its "android.text" extra.
        assertEquals("New sonic session founded", shadowOf(notifications).getNotification(0).extras.getString("android.text"));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aServiceBoundButNeverStartedIsDestroyedWithoutAScanToStop() {
        Robolectric.buildService(SonicRecordService.class).create().bind().unbind().destroy();
    }
}
