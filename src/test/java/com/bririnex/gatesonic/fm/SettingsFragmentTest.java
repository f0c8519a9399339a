/*
 * Tests the settings screen of the main activity under Robolectric. Each test builds
 * GateSonicMainActivity, changes the controls, presses OK, and then checks what
 * AppPreferenceManager holds and which fragment is showing. The cases are: picking the second
 * server entry, failing to reach it when the device has no active network, OK on the preferences
 * from AppHarness.installed() while the main looper's queue is held, and OK with the same server.
 * With the same server, OK goes to LoginFragment or SonicAuthFragment depending on whether the
 * stored profile has an account id.
 */
package com.bririnex.gatesonic.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import android.widget.Spinner;

import com.bririnex.gatesonic.AppHarness;
import com.bririnex.gatesonic.GateSonicMainActivity;
import com.bririnex.gatesonic.R;
import com.bririnex.gatesonic.entities.UserProfile;
import com.bririnex.gatesonic.fm.BaseFragment.NavigationItem;
import com.bririnex.gatesonic.utils.AppPreferenceManager;
import com.bririnex.gatesonic.ws.ServiceManagerFacadeImpl;
import com.soltetec.sonicauth.Microphone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    @After
    public void stopScanning() throws Exception {
        // Ends any sonic scan the activity began and waits until SessionManager's workers and the
        // recorder are idle. Without this, a thread from one test could read the microphone source
        // that the next test sets.
        Microphone.awaitStopped();
    }

    @Test
    public void okSavesTheChoicesAndANewServerReloadsTheSonicSettingsThenLogin() throws Exception {
        final AppPreferenceManager preferences = AppPreferenceManager.getInstance(AppHarness.app());
        // Clearing the sonic server address means the later "localhost:18080" can only have been
        // written by the reload that follows OK.
        preferences.setSonicServerUrl("");
        final GateSonicMainActivity activity = Robolectric.buildActivity(GateSonicMainActivity.class).setup().get();
        // An earlier screen already used the web service with the first server.
        ServiceManagerFacadeImpl.getInstance(activity);

        // These taps pick the PIN option and flip the sound mode switch, which the asserts below
        // expect to be saved as "PIN" and "SONIC".
        activity.findViewById(R.id.sonicPinWp).performClick();
        activity.findViewById(R.id.switchSoundMode).performClick();
        ((Spinner) activity.findViewById(R.id.serverUrlSpinner)).setSelection(1);
        // Index 1 picks the second server entry. Pressing OK with a server other than the one the
        // facade was first used with is what makes the app fetch sonic settings from the new
        // server.
        activity.findViewById(R.id.okBtn).performClick();

        // The settings come from the newly chosen server, which answers with the address it was reached at.
        AppHarness.waitFor(() -> "localhost:18080".equals(preferences.getSonicServerUrl()));
        // The username and app key come from the new server's answer. Only once they are stored
        // does the flow go on to LoginFragment.
        assertEquals("gatesonic", preferences.getSonicServerUserName());
        assertEquals("gatesonic-app-key", preferences.getSonicServerAppKey());
        assertEquals("PIN", preferences.getAuthMode());
        assertEquals("SONIC", preferences.getScanSoundMode());
        // Index 1 and its URL show the spinner choice was saved alongside the sonic settings.
        assertEquals(1, preferences.getServerIndex());
        assertEquals("http://localhost:18080", preferences.getServerUrl());
        assertTrue(AppHarness.showing(activity, LoginFragment.class));
    }

    @Test
    public void aNewServerWhoseSettingsCannotBeHadLeavesThePreviousServerInUse() throws Exception {
        AppPreferenceManager preferences = AppPreferenceManager.getInstance(AppHarness.app());
        GateSonicMainActivity activity = Robolectric.buildActivity(GateSonicMainActivity.class).setup().get();
        // With no active network the settings fetch fails, so the screen shows the connection
        // error code instead of moving on.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((Spinner) activity.findViewById(R.id.serverUrlSpinner)).setSelection(1);
        activity.findViewById(R.id.okBtn).performClick();
        // Idling the main looper runs the queued work that shows the error dialog before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ERROR_CXN_INTERNET", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Both addresses keep the values they had before OK, so a failed fetch leaves the previous
        // server in use.
        assertEquals(AppHarness.SERVER_URL, preferences.getServerUrl());
        assertEquals("127.0.0.1:18080", preferences.getSonicServerUrl());
    }

    @Test
    public void okOnAFreshPhoneStoresTheSonicSettingsAndLeavesNoPopupWhenTheAnswerIsBackBeforeTheLooperRuns() throws Exception {
        // The preferences come from AppHarness.installed() rather than app(), so OK starts with no
        // sonic settings stored and must fetch them.
        AppPreferenceManager preferences = AppPreferenceManager.getInstance(AppHarness.installed());
        GateSonicMainActivity activity = Robolectric.buildActivity(GateSonicMainActivity.class).setup().get();
        // The main queue is held while OK runs, so the screen's own navigation is queued before the
        // request's start message, as when the click handler ends before the request begins.
        synchronized (Looper.getMainLooper().getQueue()) {
            activity.findViewById(R.id.okBtn).performClick();
        }
        // Waits for the server's reply to arrive while the main looper has not yet run the
        // navigation and start messages queued behind the click.
        AppHarness.awaitAnswer();
        // Running the queue now delivers the queued navigation, the request's start and its answer
        // together.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("127.0.0.1:18080", preferences.getSonicServerUrl());
        assertEquals("gatesonic", preferences.getSonicServerUserName());
        assertEquals("gatesonic-app-key", preferences.getSonicServerAppKey());
        assertTrue(AppHarness.showing(activity, LoginFragment.class));
        // Even though the start arrived after the navigation, no LoadingFragment may be left
        // behind.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(LoadingFragment.class.getName()));
    }

    @Test
    public void okWithTheSameServerOpensLoginWithoutAnAccountAndSonicAuthWithOne() throws Exception {
        AppPreferenceManager preferences = AppPreferenceManager.getInstance(AppHarness.app());
        // A single silent sample, looped, keeps any scan on the next screens from hearing a
        // session.
        Microphone.hear(new short[] {0});
        GateSonicMainActivity activity = Robolectric.buildActivity(GateSonicMainActivity.class).setup().get();
        // With no stored profile, OK with the unchanged server leads to LoginFragment.
        activity.findViewById(R.id.okBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppHarness.showing(activity, LoginFragment.class));

        // A profile with an account id turns the same OK into a move to SonicAuthFragment.
        UserProfile profile = new UserProfile();
        profile.setAccountId("account");
        preferences.setUserProfile(profile);
        activity.navigateTo(NavigationItem.SETTINGS);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.okBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppHarness.showing(activity, SonicAuthFragment.class));
    }
}
