/*
 * Tests SessionManager's session jobs against a local server started for each test, running each
 * job both in its blocking form and in its Async form. setUp points the shared singleton at that
 * server and gives every ok and fail listener a lambda that appends to heard. That lets call()
 * invoke a job by its name through reflection, wait until exactly one answer is heard, and hand it
 * back for assertEquals. Failures arrive as "fail: " followed by the error text. The sound tests
 * use Robolectric's ShadowMediaPlayer to check which player is playing and that the one before it
 * has ended.
 */
package com.soltetec.sonicauth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.soltetec.sonicauth.network.NetRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {
    private static final String USER = "gate";
    private static final String KEY = "gate-key";
    private static final String PW = "secret";

    /**
     * getInstance gives one object shared by all tests, so setUp sets the URL, credentials and
     * every listener again before each test.
     */
    private final SessionManager sm = SessionManager.getInstance();
    /** What the listeners heard, in order. */
    private final List<Object> heard = new ArrayList<>();
    private StandInServer server;
    /**
     * call() runs the method named by job when this is false, and the one named job + "Async" when
     * it is true; only sessionJobsAsync and the sound loops set it.
     */
    private boolean async;

    @Before
    public void setUp() throws Exception {
        // Port 0 asks for any free port, which getPort then gives for the URL.
        server = StandInServer.start(0, USER, KEY);
        sm.setSonicAuthServerUrl("127.0.0.1:" + server.getPort());
        sm.setAppUsername(USER);
        sm.setAppKey(KEY);
        // Ok listeners that carry a value (session id, status, property text, party list) add it
        // as is; the others add a fixed word, so each job's answer can be told apart.
        sm.setOnOpenNewSessionOkListener(heard::add);
        sm.setOnOpenNewSessionFailListener(e -> heard.add("fail: " + e));
        sm.setOnGetSessionStatusOkListener(heard::add);
        sm.setOnGetSessionStatusFailListener(e -> heard.add("fail: " + e));
        sm.setOnLockSessionOkListener(() -> heard.add("locked"));
        sm.setOnLockSessionFailListener(e -> heard.add("fail: " + e));
        sm.setOnUnlockSessionOkListener(() -> heard.add("unlocked"));
        sm.setOnUnlockSessionFailListener(e -> heard.add("fail: " + e));
        sm.setOnSetSessionPropertyOkListener(() -> heard.add("set"));
        sm.setOnSetSessionPropertyFailListener(e -> heard.add("fail: " + e));
        sm.setOnGetSessionPropertyOkListener(heard::add);
        sm.setOnGetSessionPropertyFailListener(e -> heard.add("fail: " + e));
        sm.setOnConnectOkListener(() -> heard.add("connected"));
        sm.setOnConnectFailListener(e -> heard.add("fail: " + e));
        sm.setOnGetSessionPartiesOkListener(heard::add);
        sm.setOnGetSessionPartiesFailListener(e -> heard.add("fail: " + e));
        sm.setOnSetPartyPropertyOkListener(() -> heard.add("party set"));
        sm.setOnSetPartyPropertyFailListener(e -> heard.add("fail: " + e));
        sm.setOnGetPartyPropertyOkListener(heard::add);
        sm.setOnGetPartyPropertyFailListener(e -> heard.add("fail: " + e));
        sm.setOnDisconnectOkListener(() -> heard.add("disconnected"));
        sm.setOnDisconnectFailListener(e -> heard.add("fail: " + e));
        sm.setOnCloseSessionOkListener(() -> heard.add("closed"));
        sm.setOnCloseSessionFailListener(e -> heard.add("fail: " + e));
        sm.setOnStartPlaySoundOkListener(() -> heard.add("playing"));
        sm.setOnStartPlaySoundFailListener(e -> heard.add("fail: " + e));
    }

    @After
    public void tearDown() {
        // Stops the server so the next test can start its own.
        server.stop();
    }

    @Test
    public void sessionJobsBlocking() throws Exception {
        sessionJobs();
    }

    @Test
    public void sessionJobsAsync() throws Exception {
        async = true;
        sessionJobs();
    }

    private void sessionJobs() throws Exception {
        // Each step relies on the state the previous one left: the session is opened for 2 parties
        // with password PW, starts UNLOCKED, refuses connect while locked, and the party ids from
        // getSessionParties feed the later party calls.
        String id = (String) call("openNewSession", "app", 2, PW, SoundMode.SONIC);
        assertEquals(SessionStatus.UNLOCKED, call("getSessionStatus", id));
        assertEquals("locked", call("lockSession", id, PW));
        assertEquals(SessionStatus.LOCKED, call("getSessionStatus", id));
        assertEquals("fail: Session is locked", call("connect", id, "name", "ann"));
        assertEquals("unlocked", call("unlockSession", id, PW));
        assertEquals("set", call("setSessionProperty", id, PW, "room", "12"));
        assertEquals("12", call("getSessionProperty", id, "room"));
        // No party has connected yet, so the party list equals an empty list.
        assertEquals(new ArrayList<String>(), call("getSessionParties", id, PW));
        assertEquals("connected", call("connect", id, "name", "ann"));
        assertEquals("connected", call("connect", id, "name", "bob"));
        List<?> parties = (List<?>) call("getSessionParties", id, PW);
        assertEquals(2, parties.size());
        assertEquals("ann", call("getPartyProperty", id, parties.get(0), "name"));
        assertEquals("party set", call("setPartyProperty", id, parties.get(1), "seat", "3"));
        assertEquals("3", call("getPartyProperty", id, parties.get(1), "seat"));
        assertEquals("disconnected", call("disconnect", id, parties.get(0)));
        // After the first party disconnects, only the second is left, which is exactly
        // parties.subList(1, 2).
        assertEquals(parties.subList(1, 2), call("getSessionParties", id, PW));
        // A wrong password leaves the session open, so the close that follows can still succeed.
        assertEquals("fail: Wrong password", call("closeSession", id, "guess"));
        assertEquals("closed", call("closeSession", id, PW));
        assertEquals("fail: Unknown session", call("getSessionStatus", id));
    }

    @Test
    public void playAndStopSound() throws Exception {
        String id = (String) call("openNewSession", "app", 1, PW, SoundMode.ULTRASONIC);
        // ShadowMediaPlayer only loads a data source that has media info registered;
        // MediaInfo(1000, 0) gives it a duration of 1000 ms and no preparation delay.
        DataSource sound = DataSource.toDataSource((String) NetRequest.getOTPData(id, PW));
        ShadowMediaPlayer.addMediaInfo(sound, new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Each MediaPlayer created adds its shadow here, so the newest player is always last in
        // players.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        for (boolean a : new boolean[] {false, true}) {
            async = a;
            assertEquals("playing", call("startPlaySound", id, PW));
            ShadowMediaPlayer first = players.get(players.size() - 1);
            assertEquals("playing", call("startPlaySound", id, PW));
            // The second start created a new player, and the first one is now released (state
            // END).
            assertEquals(ShadowMediaPlayer.State.END, first.getState());
            ShadowMediaPlayer player = players.get(players.size() - 1);
            assertEquals(sound, player.getDataSource());
            assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
            // stopPlaySound has no listener, so it is called directly and not through call().
            sm.stopPlaySound();
            assertEquals(ShadowMediaPlayer.State.END, player.getState());
        }
        // The loop leaves async true, so the wrong password is tried through the Async form.
        assertEquals("fail: Wrong password", call("startPlaySound", id, "guess"));
    }

    @Test
    public void aSoundThatCannotBeLoadedIsReportedAndTheNextOnePlays() throws Exception {
        String id = (String) call("openNewSession", "app", 1, PW, SoundMode.ULTRASONIC);
        // Loading this session's sound throws this IOException, whose message reaches the fail
        // listener as "fail: unreachable".
        ShadowMediaPlayer.addException(DataSource.toDataSource((String) NetRequest.getOTPData(id, PW)), new IOException("unreachable"));
        for (boolean a : new boolean[] {false, true}) {
            async = a;
            assertEquals("fail: unreachable", call("startPlaySound", id, PW));
            sm.stopPlaySound();
        }
        // A second session with playable media registered for its sound shows that a start can
        // still play after failed loads.
        String next = (String) call("openNewSession", "app", 1, PW, SoundMode.ULTRASONIC);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource((String) NetRequest.getOTPData(next, PW)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        assertEquals("playing", call("startPlaySound", next, PW));
        sm.stopPlaySound();
    }

    /** Calls the job (its Async form when async) and answers what a listener heard. */
    private Object call(String job, Object... args) throws Exception {
        // Every public method with the matching name is invoked; if overloads with different
        // argument counts shared that name, invoke would throw IllegalArgumentException.
        for (Method method : SessionManager.class.getMethods()) {
            if (method.getName().equals(async ? job + "Async" : job)) {
                method.invoke(sm, args);
            }
        }
        // Polls up to 1000 times at 10 ms (about 10 s), idling the main looper each time so that
        // listeners posted to it run, and stops as soon as anything is heard.
        for (int i = 0; i < 1000 && heard.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Each job must answer exactly once; a second listener call, or none at all, fails here
        // with the job name as the message.
        assertEquals(job, 1, heard.size());
        // Removing the answer leaves heard empty for the next call.
        return heard.remove(0);
    }
}
