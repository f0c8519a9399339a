/*
 * Checks which screen the main activity shows first: settings when no account id is stored, sonic
 * auth when one is. It also checks that navigation works after the activity is recreated.
 * AppHarness.app prepares the application before each activity is built. The loading popup is
 * found and checked through the fragment tag LoadingFragment's class name.
 */
package com.bririnex.gatesonic;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.Menu;

import com.bririnex.gatesonic.entities.UserProfile;
import com.bririnex.gatesonic.fm.LoadingFragment;
import com.bririnex.gatesonic.fm.LoginFragment;
import com.bririnex.gatesonic.fm.SettingsFragment;
import com.bririnex.gatesonic.fm.SonicAuthFragment;
import com.bririnex.gatesonic.utils.AppPreferenceManager;
import com.soltetec.sonicauth.Microphone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class GateSonicMainActivityTest {

    @Test
    public void withoutAnAccountTheFirstScreenIsSettingsAndTheLoadingPopupComesAndGoes() throws Exception {
        AppHarness.app();
        GateSonicMainActivity activity = Robolectric.buildActivity(GateSonicMainActivity.class).setup().get();
        assertTrue(AppHarness.showing(activity, SettingsFragment.class));
        Menu menu = new RoboMenu(activity);
        // The menu is inflated into a RoboMenu, so the settings item can be looked up without an
        // action bar.
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertNotNull(menu.findItem(R.id.action_settings));

        activity.showLoadingPopup();
        // Idling commits the dialog fragment's transaction; without it the tag lookup would find
        // nothing.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment popup = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(LoadingFragment.class.getName());
        assertTrue(popup.getDialog().isShowing());
        activity.hideLoadingPopup();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(LoadingFragment.class.getName()));
    }

    @Test
    public void aRecreatedScreenStillNavigates() throws Exception {
        AppHarness.app();
        ActivityController<GateSonicMainActivity> controller = Robolectric.buildActivity(GateSonicMainActivity.class).setup();
        // recreate destroys the activity and builds a new one; the OK button on the new instance
        // must still lead to login.
        controller.recreate();
        GateSonicMainActivity activity = controller.get();
        assertTrue(AppHarness.showing(activity, SettingsFragment.class));
        activity.findViewById(R.id.okBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppHarness.showing(activity, LoginFragment.class));
    }

    @Test
    public void withAnAccountTheFirstScreenIsSonicAuth() throws Exception {
        Application app = AppHarness.app();
        UserProfile profile = new UserProfile();
        // A stored profile with an account id such as "42" is enough to make sonic auth the first
        // screen.
        profile.setAccountId("42");
        AppPreferenceManager.getInstance(app).setUserProfile(profile);
        GateSonicMainActivity activity = Robolectric.buildActivity(GateSonicMainActivity.class).setup().get();
        assertTrue(AppHarness.showing(activity, SonicAuthFragment.class));
        // Waits until the microphone has stopped, so the scan the sonic-auth screen starts is over
        // before the next test.
        Microphone.awaitStopped();
    }
}
