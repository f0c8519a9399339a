package com.bririnex.gatesonic.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.bririnex.gatesonic.AppHarness;
import com.bririnex.gatesonic.R;
import com.bririnex.gatesonic.TestMenuActivity;
import com.bririnex.gatesonic.utils.AppPreferenceManager;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    private AppPreferenceManager preferences;
    private TestMenuActivity activity;

    @Before
    public void openTestMenu() throws Exception {
        preferences = AppPreferenceManager.getInstance(AppHarness.app());
        // The test menu names a fixed address; the JVM's proxy setting sends it to this machine's stand-in server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "18080");
        activity = Robolectric.buildActivity(TestMenuActivity.class).setup().get();
    }

    private void download() throws Exception {
        activity.findViewById(R.id.downloadTestBtn).performClick();
        Robolectric.buildService(DownloadService.class, shadowOf(activity).getNextStartedService()).create().startCommand(0, 1);
        AppHarness.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void theDownloadedFaceIsRegistered() throws Exception {
        File picture = new File(AppHarness.server().getUploadsDir(), "jpg/18df2a62-6bdd-45d8-a268-95dd9bbe57c8.jpg");
        picture.getParentFile().mkdirs();
        Bitmap face = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 100; y++) {
            for (int x = 0; x < 100; x++) {
                face.setPixel(x, y, (x - 50) * (x - 50) + (y - 50) * (y - 50) < 625 ? Color.WHITE : Color.BLACK);
            }
        }
        FileOutputStream out = new FileOutputStream(picture);
        face.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();

        download();
        String path = new File(activity.getFilesDir(), "face.png").getAbsolutePath();
        assertEquals("Download complete. Download URI: " + path, ShadowToast.getTextOfLatestToast());
        assertEquals(0, preferences.getFaceIdentity());
        assertTrue(new File(activity.getFilesDir(), "0.png").exists());
    }

    @Test
    public void aMissingFileIsReportedAsAFailedDownload() throws Exception {
        new File(AppHarness.server().getUploadsDir(), "jpg/18df2a62-6bdd-45d8-a268-95dd9bbe57c8.jpg").delete();
        download();
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, preferences.getFaceIdentity());
    }
}
