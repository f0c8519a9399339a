package com.bririnex.gatesonic.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.widget.EditText;

import com.bririnex.gatesonic.AppHarness;
import com.bririnex.gatesonic.GateSonicMainActivity;
import com.bririnex.gatesonic.R;
import com.bririnex.gatesonic.fm.BaseFragment.NavigationItem;
import com.bririnex.gatesonic.utils.AppPreferenceManager;
import com.bririnex.gatesonic.ws.DownloadService;
import com.soltetec.sonicauth.SessionManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

    private AppPreferenceManager preferences;
    private GateSonicMainActivity activity;

    @Before
    public void openLoginScreen() throws Exception {
        preferences = AppPreferenceManager.getInstance(AppHarness.app());
        activity = Robolectric.buildActivity(GateSonicMainActivity.class).setup().get();
        activity.navigateTo(NavigationItem.LOGIN);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stopScanning() {
        SessionManager.getInstance().stopScanSound();
    }

    private void logIn(String email, String pin) {
        ((EditText) activity.findViewById(R.id.emailEditText)).setText(email);
        ((EditText) activity.findViewById(R.id.pinCodeEditText)).setText(pin);
        activity.findViewById(R.id.loginBtn).performClick();
    }

    @Test
    public void anIncompleteFormIsRefusedAndAnUnknownAccountShowsTheErrorCode() throws Exception {
        logIn("ann@example.com", " ");
        assertEquals("Invalid form data.", ShadowToast.getTextOfLatestToast());

        logIn("nobody@example.com", "1234");
        AppHarness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("ACCOUNT_NOT_FOUND", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("", preferences.getUserProfile().getAccountId());
    }

    @Test
    public void anAccountWithAFacePictureDownloadsAndRegistersItThenOpensSonicAuth() throws Exception {
        Bitmap face = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        face.eraseColor(Color.BLACK);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        new Canvas(face).drawRect(40, 30, 80, 90, paint);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        face.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        String accountId = AppHarness.register("login@example.com", "1234", Base64.getEncoder().encodeToString(jpeg.toByteArray()));

        logIn("login@example.com", "1234");
        AppHarness.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SonicAuthFragment);
        assertEquals(accountId, preferences.getUserProfile().getAccountId());
        assertEquals("1234", preferences.getUserProfile().getPin());
        assertTrue(preferences.getUserProfile().getFaceURL().startsWith("/RestService/Uploads/jpg/"));

        Intent download = shadowOf(activity).getNextStartedService();
        assertEquals(AppHarness.SERVER_URL + preferences.getUserProfile().getFaceURL(), download.getStringExtra("urlpath"));
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        AppHarness.waitFor(() -> preferences.getFaceIdentity() == 0);
        assertTrue(new File(activity.getFilesDir(), "0.png").exists());
    }
}
