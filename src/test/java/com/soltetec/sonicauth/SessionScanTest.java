/*
 * Tests scanning for a session by its sound, and the ultrasonic calibration, by loading Microphone
 * with chosen samples before starting an Async job. ShadowSpeaker lets the calibration pattern be
 * written as shorts. Each test opens sessions on a local server and waits through await() for the
 * first listener answer. tearDown stops any scan and waits for the microphone to stop before
 * stopping the server.
 */
package com.soltetec.sonicauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.soltetec.sonicauth.ultrasounddetector.UltrasoundDetector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSpeaker.class)
public class SessionScanTest {
    private static final String PW = "secret";

    private final SessionManager sm = SessionManager.getInstance();
    /** What the listeners heard, in order. */
    private final List<Object> heard = new ArrayList<>();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0, "gate", "gate-key");
        sm.setSonicAuthServerUrl("127.0.0.1:" + server.getPort());
        sm.setAppUsername("gate");
        sm.setAppKey("gate-key");
        sm.setOnOpenNewSessionOkListener(heard::add);
        sm.setOnSessionFoundListener(id -> heard.add("found " + id));
        sm.setOnSessionNotFoundListener(e -> heard.add("not found: " + e));
        sm.setOnCalibrateOkListener(ok -> heard.add("calibrated " + ok));
    }

    @After
    public void tearDown() throws Exception {
        // Stops any scan a test left running and waits for the microphone, so that nothing from
        // this test is still listening when the next one starts.
        sm.stopScanSound();
        Microphone.awaitStopped();
        server.stop();
    }

    @Test
    public void scanFindsTheSessionHeard() throws Exception {
        // Between modes the scan is stopped, the microphone awaited, the looper idled and heard
        // cleared, so that a late answer from one mode is not read as the next mode's answer.
        for (SoundMode mode : SoundMode.values()) {
            String id = open(mode);
            Microphone.hearSession(id, PW);
            sm.startScanSoundAsync(mode, SonicPrecision.HIGH);
            assertEquals("found " + id, await());
            sm.stopScanSound();
            Microphone.awaitStopped();
            shadowOf(Looper.getMainLooper()).idle();
            heard.clear();
        }
    }

    @Test
    public void aSecondStartIsRefusedAndAStopRightAfterTheStartEndsTheScan() throws Exception {
        String id = open(SoundMode.SONIC);
        Microphone.hearSession(id, PW);
        assertTrue(sm.startScanSoundAsync(SoundMode.SONIC, SonicPrecision.HIGH));
        // A start while a scan is already running is refused with false.
        assertFalse(sm.startScanSoundAsync(SoundMode.SONIC, SonicPrecision.HIGH));
        sm.stopScanSound();
        // Gives the stopped scan time to end before checking that the microphone is no longer
        // scanning.
        Thread.sleep(200);
        assertFalse(Microphone.scanning());

        assertTrue(sm.startScanSoundAsync(SoundMode.SONIC, SonicPrecision.HIGH));
        assertEquals("found " + id, await());
    }

    @Test
    public void scanAnswersNotFoundForAnotherSound() throws Exception {
        open(SoundMode.SONIC);
        // Tones that are no session's sound give the not-found listener the text "No session
        // found".
        Microphone.hear(Microphone.tones(8000, 8000, 600));
        sm.startScanSoundAsync(SoundMode.SONIC, SonicPrecision.HIGH);
        assertEquals("not found: No session found", await());
    }

    @Test
    public void scanReportsOnlyASessionHeardTwiceInARow() throws Exception {
        String first = open(SoundMode.SONIC);
        String second = open(SoundMode.SONIC);
        // One sonic frame (three reads of 1024 samples) of the first session, then the second's.
        Microphone.hear(Arrays.copyOf(Microphone.sessionSound(first, PW), 3072), Microphone.sessionSound(second, PW));
        sm.startScanSoundAsync(SoundMode.SONIC, SonicPrecision.HIGH);
        // Only the second session is reported, since the first was heard for a single frame and a
        // session must be heard twice in a row.
        assertEquals("found " + second, await());
    }

    @Test
    public void calibrateHearsTheUltrasonicTestPattern() throws Exception {
        Microphone.hear(Microphone.tones(44100, 44100, 18000, 18200));
        sm.calibrateAsync();
        assertEquals("calibrated true", await());
        // Waits for the first calibration to release the microphone before queuing the second
        // pattern.
        Microphone.awaitStopped();
        Microphone.hear(Microphone.tones(44100, 44100, 1000));
        sm.calibrateAsync();
        assertEquals("calibrated false", await());
    }

    @Test
    public void ultrasoundDetectorTellsUltrasonicFromAudibleFrames() {
        // The detector is called directly on sample arrays, with no microphone or listener
        // involved.
        UltrasoundDetector.setThreshold(5);
        assertTrue(UltrasoundDetector.isUltrasoundDetected(Microphone.tones(44100, 2205, 18000, 18200)));
        assertFalse(UltrasoundDetector.isUltrasoundDetected(Microphone.tones(44100, 2205, 1000)));
    }

    private String open(SoundMode mode) throws Exception {
        // The blocking form is used; the new id arrives through the ok listener and await().
        sm.openNewSession("app", 1, PW, mode);
        return (String) await();
    }

    /** The first thing a listener heard. */
    private Object await() throws Exception {
        // Polls up to 1000 times at 10 ms, idling the main looper so posted listeners run.
        for (int i = 0; i < 1000 && heard.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse("nothing heard", heard.isEmpty());
        return heard.remove(0);
    }
}
