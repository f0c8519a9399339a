package com.bririnex.gatesonic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.bririnex.gatesonic.utils.AppPreferenceManager;
import com.bririnex.gatesonic.ws.ServiceManagerFacadeImpl;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.soltetec.sonicauth.SessionManager;
import com.soltetec.sonicauth.SoundMode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.server.StandInServer;

/**
 * Set-up shared by the app's screen tests: the stand-in server on the port of the server list,
 * the app's preference singleton pointed at this test's application, and waits on the main looper.
 */
public class AppHarness {

    /**
     * Port 18080 must match the one given to StandInServer.start below and the sonic server URL.
     */
    public static final String SERVER_URL = "http://127.0.0.1:18080";
    private static StandInServer server;

    /** The app pointed at the stand-in server, as its settings screen would leave it. */
    public static Application app() throws Exception {
        Application app = installed();
        AppPreferenceManager preferences = AppPreferenceManager.getInstance(app);
        preferences.setServerUrl(SERVER_URL);
        preferences.setSonicServerUrl("127.0.0.1:18080");
        preferences.setSonicServerUserName("gatesonic");
        preferences.setSonicServerAppKey("gatesonic-app-key");
        return app;
    }

    /**
     * The app as freshly installed: starts the stand-in server once per test JVM. The web service
     * facade and the local broadcast manager are made anew, as they keep the receivers and the
     * activity of an earlier test.
     */
    public static Application installed() throws Exception {
        // Clearing the static mInstance fields makes the next getInstance build a new one. The
        // field name must match these classes.
        for (Class<?> singleton : new Class<?>[] {ServiceManagerFacadeImpl.class, LocalBroadcastManager.class}) {
            Field instance = singleton.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // The server outlives each test, so accounts and sessions from earlier tests stay on it.
        // Tests register with a fresh e-mail each time.
        if (server == null) {
            server = StandInServer.start(18080, "gatesonic", "gatesonic-app-key");
        }
        Application app = RuntimeEnvironment.getApplication();
        AppPreferenceManager.getInstance(app).setAppInstance(app);
        return app;
    }

    public static StandInServer server() {
        return server;
    }

    /** True when the main activity's fragment container shows that screen. */
    public static boolean showing(GateSonicMainActivity activity, Class<?> screen) {
        return screen.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 20 seconds. Each round runs the queued main-thread tasks, then sleeps 20
        // ms so background threads can post more.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Waits, without running the main looper, until the web service facade's first request is answered. */
    public static void awaitAnswer() throws InterruptedException {
        // Counts completed tasks in the thread pool of the facade's client. Any task finished
        // earlier ends the wait at once.
        ThreadPoolExecutor pool = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(ServiceManagerFacadeImpl.class, "mClient"), "threadPool");
        while (pool.getCompletedTaskCount() == 0) {
            Thread.sleep(20);
        }
    }

    /** A gate opens a sonic session on the stand-in server, with the password "gate-password"; answers its id. */
    public static String openSession(SoundMode mode) {
        // An array, so that the lambda can set the id. It stays null if the listener has not run
        // by the time the main looper is idle.
        final String[] id = new String[1];
        SessionManager gate = SessionManager.getInstance();
        gate.setSonicAuthServerUrl("127.0.0.1:18080");
        gate.setAppUsername("gatesonic");
        gate.setAppKey("gatesonic-app-key");
        gate.setOnOpenNewSessionOkListener(sessionId -> id[0] = sessionId);
        gate.openNewSession("Gate", 1, "gate-password", mode);
        shadowOf(Looper.getMainLooper()).idle();
        return id[0];
    }

    /** Registers an account on the stand-in server, and answers its id. */
    public static String register(String email, String pin, String facePicture) throws IOException {
        JsonObject request = new JsonObject();
        request.addProperty("aName", "Ann");
        request.addProperty("aLastName", "Lee");
        request.addProperty("aEmail", email);
        request.addProperty("aPin", pin);
        request.addProperty("aFacePicture", facePicture);
        request.addProperty("aPictureExtension", "jpg");
        request.addProperty("aBiometricId", "0");
        // The account id is read from the AccountID member of the result.
        return result(call("register_account", request.toString())).get("AccountID").getAsString();
    }

    /** The result object of a web service answer. */
    public static JsonObject result(String answer) {
        // Takes the value of the first member, whatever its key. An answer with no members throws
        // NoSuchElementException.
        return JsonParser.parseString(answer).getAsJsonObject().entrySet().iterator().next().getValue().getAsJsonObject();
    }

    /** Calls a web service method of the stand-in server with a JSON body, and answers its JSON. */
    public static String call(String method, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER_URL + "/eBankingRestService.svc/" + method).openConnection();
        // With no body nothing is written and the request is a GET. Writing a body after
        // setDoOutput makes it a POST.
        if (json != null) {
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(json.getBytes(StandardCharsets.UTF_8));
            out.close();
        }
        // A status of 400 or more makes getInputStream throw IOException, failing the test.
        InputStream in = connection.getInputStream();
        String answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        in.close();
        return answer;
    }
}
