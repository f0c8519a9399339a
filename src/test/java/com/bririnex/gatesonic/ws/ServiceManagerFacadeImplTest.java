/*
 * Drives the facade's registerAccount and records each callback event as a string in told, then
 * compares the whole sequence. register clears told, calls the facade with the server URL held in
 * the preferences, and waits for "finish". The tests cover: a refused connection or no active
 * network, reported as ERROR_CXN_INTERNET with no start; an answer that arrives before the main
 * looper runs, with a garbage collection in between; and which answers count as success.
 * DUPLICATE_EMAIL arrives through onSuccess, while a server error or an HTML page arrives through
 * onFailure.
 */
package com.bririnex.gatesonic.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.bririnex.gatesonic.AppHarness;
import com.bririnex.gatesonic.utils.AppPreferenceManager;
import com.bririnex.gatesonic.ws.json.RegisterAccountResponse;
import com.bririnex.phonetools.WebServiceCallback;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The facade's answers to the callback, whatever the network and the server do. */
@RunWith(RobolectricTestRunner.class)
public class ServiceManagerFacadeImplTest {

    /** What the callback was told, in order. */
    private final List<String> told = new ArrayList<>();
    /**
     * onSuccess casts the response to RegisterAccountResp and records its ErrorCode, which
     * separates "success OK" from "success DUPLICATE_EMAIL".
     */
    private final WebServiceCallback callback = new WebServiceCallback() {
        @Override
        public void onStart() {
            told.add("start");
        }

        @Override
        public void onSuccess(Object response) {
            told.add("success " + ((RegisterAccountResponse.RegisterAccountResp) response).ErrorCode);
        }

        @Override
        public void onFailure(Throwable error, String errorMessage) {
            told.add("failure " + errorMessage);
        }

        @Override
        public void onFinish() {
            told.add("finish");
        }
    };
    private Activity activity;
    private AppPreferenceManager preferences;

    @Before
    public void setUp() throws Exception {
        preferences = AppPreferenceManager.getInstance(AppHarness.app());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void register(String email, String facePicture) throws Exception {
        // Cleared on each call, so every assert sees only the events of this registration.
        told.clear();
        ServiceManagerFacadeImpl.getInstance(activity).registerAccount("Ann", "Lee", email, "1234", facePicture, "jpg", "0", callback);
        // "finish" is the last event in every sequence asserted here, so once it is recorded the
        // call is over.
        AppHarness.waitFor(() -> told.contains("finish"));
    }

    @Test
    public void anOfflineDeviceOrAnUnreachableServerFailsWithTheConnectionCodeBeforeStarting() throws Exception {
        // Binding port 0 and closing the socket yields a port with no listener, so connecting to
        // it is refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        preferences.setServerUrl("http://127.0.0.1:" + closed.getLocalPort());
        register("ann@example.com", null);
        assertEquals(Arrays.asList("failure ERROR_CXN_INTERNET", "finish"), told);

        preferences.setServerUrl(AppHarness.SERVER_URL);
        // Second case: the server is reachable but the device reports no active network, and the
        // same code comes back.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        register("ann@example.com", null);
        assertEquals(Arrays.asList("failure ERROR_CXN_INTERNET", "finish"), told);
    }

    @Test
    public void anAnswerBackWhileGarbageIsCollectedBeforeTheMainLooperRunsStillReachesTheCallback() throws Exception {
        // The facade is called directly, with no waiting on "finish". The answer must still reach
        // the callback after a collection that runs before the main looper delivers it.
        ServiceManagerFacadeImpl.getInstance(activity).registerAccount("Ann", "Lee", "gc@example.com", "1234", null, "jpg", "0", callback);
        AppHarness.awaitAnswer();
        System.gc();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("start", "success OK", "finish"), told);
    }

    @Test
    public void onlyServerErrorAndUnreadableAnswersFail() throws Exception {
        register("taken@example.com", null);
        assertEquals(Arrays.asList("start", "success OK", "finish"), told);
        // The same email again is answered with DUPLICATE_EMAIL, which still arrives through
        // onSuccess.
        register("taken@example.com", null);
        assertEquals(Arrays.asList("start", "success DUPLICATE_EMAIL", "finish"), told);

        // The stand-in cannot decode a corrupt picture.
        register("corrupt@example.com", "abcde");
        assertEquals(Arrays.asList("start", "failure SERVER_ERROR", "finish"), told);

        final byte[] page = "<html>Service Unavailable</html>".getBytes(StandardCharsets.UTF_8);
        // A local server on a free port answers every path with status 200 and an HTML page
        // instead of the expected JSON.
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        other.start();
        preferences.setServerUrl("http://127.0.0.1:" + other.getAddress().getPort());
        register("page@example.com", null);
        other.stop(0);
        // Only the event count and the "failure " prefix are fixed for the unreadable page.
        // told.get(1) is passed as the assert message so a mismatch shows what was recorded.
        assertEquals(3, told.size());
        assertTrue(told.get(1), told.get(1).startsWith("failure "));
    }
}
