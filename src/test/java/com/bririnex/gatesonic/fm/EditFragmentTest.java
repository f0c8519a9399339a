/*
 * Drives the main activity's edit-user screen for a profile whose account is registered on the
 * harness server. It covers prefilling and updating the form, refusing a pin that differs from its
 * confirmation, opening with a face identity past the saved faces, and logout with and without a
 * sonic session. Updates are checked both in the preferences and by reading the account back from
 * the server. After each test the microphone scan is awaited until it stops.
 */
package com.bririnex.gatesonic.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.EditText;

import com.bririnex.gatesonic.AppHarness;
import com.bririnex.gatesonic.GateSonicMainActivity;
import com.bririnex.gatesonic.R;
import com.bririnex.gatesonic.entities.Person;
import com.bririnex.gatesonic.entities.UserProfile;
import com.bririnex.gatesonic.fm.BaseFragment.NavigationItem;
import com.bririnex.gatesonic.utils.AppPreferenceManager;
import com.soltetec.sonicauth.Microphone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditFragmentTest {

    private AppPreferenceManager preferences;
    private GateSonicMainActivity activity;

    @Before
    public void openEditScreen() throws Exception {
        preferences = AppPreferenceManager.getInstance(AppHarness.app());
        UserProfile profile = new UserProfile();
        // System.nanoTime makes each run register an address not used before.
        profile.setAccountId(AppHarness.register("edit" + System.nanoTime() + "@example.com", "1234", null));
        profile.setFirstName("Ann");
        profile.setLastName("Lee");
        profile.setEmail("ann@example.com");
        profile.setPin("1234");
        preferences.setUserProfile(profile);
        activity = Robolectric.buildActivity(GateSonicMainActivity.class).setup().get();
        // Idling after navigateTo commits the transaction, so the form's fields exist before the
        // tests read them.
        activity.navigateTo(NavigationItem.EDIT_USER);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stopScanning() throws Exception {
        Microphone.awaitStopped();
    }

    private EditText field(int id) {
        return (EditText) activity.findViewById(id);
    }

    @Test
    public void theFormIsPrefilledAndUpdateSendsTheChanges() throws Exception {
        assertEquals("Ann", field(R.id.firstNameEditText).getText().toString());
        // The confirmation field is prefilled with the stored pin as well.
        assertEquals("1234", field(R.id.pinCodeConfEditText).getText().toString());
        field(R.id.firstNameEditText).setText("Anna");
        // The new address also carries nanoTime, so it is unique in each run.
        field(R.id.emailEditText).setText("anna" + System.nanoTime() + "@example.com");
        activity.findViewById(R.id.updateBtn).performClick();

        // A successful update goes back to sonic auth; the request runs off the main thread, so
        // waitFor polls for it.
        AppHarness.waitFor(() -> AppHarness.showing(activity, SonicAuthFragment.class));
        assertEquals("Anna", preferences.getUserProfile().getFirstName());
        String email = preferences.getUserProfile().getEmail();
        // Reads the account back with the new address and pin; its Name holds the updated first
        // name.
        assertEquals("Anna", AppHarness.result(AppHarness.call("get_user_account",
                "{\"aEmail\":\"" + email + "\",\"aPin\":\"1234\"}")).get("Name").getAsString());
    }

    @Test
    public void anUnconfirmedPinIsRefused() throws Exception {
        // Only the pin changes, so it no longer matches the prefilled confirmation "1234".
        field(R.id.pinCodeEditText).setText("4321");
        activity.findViewById(R.id.updateBtn).performClick();
        assertEquals("Invalid form data.", ShadowToast.getTextOfLatestToast());
        assertTrue(AppHarness.showing(activity, EditFragment.class));
    }

    @Test
    public void aFaceIdentityPastTheSavedFacesStillOpensTheScreen() throws Exception {
        // One saved person at index 0, so identity 1 points past the saved faces; the screen is
        // left and opened again so that it is built with that identity.
        new Person("Unknown0", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)).Save(0, activity.getFilesDir().getPath());
        preferences.setFaceIdentity(1);
        activity.navigateTo(NavigationItem.SONIC_AUTH);
        shadowOf(Looper.getMainLooper()).idle();
        activity.navigateTo(NavigationItem.EDIT_USER);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppHarness.showing(activity, EditFragment.class));
        assertEquals("Ann", field(R.id.firstNameEditText).getText().toString());
    }

    @Test
    public void logoutWithoutASessionClearsTheAccountAndOpensLogin() throws Exception {
        activity.findViewById(R.id.logoutBtn).performClick();
        AppHarness.waitFor(() -> AppHarness.showing(activity, LoginFragment.class));
        // Logging out with no sonic session empties the stored account id.
        assertEquals("", preferences.getUserProfile().getAccountId());
    }

    @Test
    public void logoutOfAnExpiredSessionShowsTheErrorAndKeepsTheAccount() throws Exception {
        // The server rejects this session id. Its error code is shown in a dialog, the screen
        // stays on edit, and the session id is kept.
        preferences.setSonicSessionId("expired");
        activity.findViewById(R.id.logoutBtn).performClick();
        AppHarness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("INVALID_OR_EXPIRED_SONIC_SESSION",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(AppHarness.showing(activity, EditFragment.class));
        assertEquals("expired", preferences.getSonicSessionId());
    }
}
