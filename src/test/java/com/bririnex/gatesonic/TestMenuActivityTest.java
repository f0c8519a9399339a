/*
 * Exercises the test menu's buttons. Register and recognize start CameraActivity for a result,
 * each with its own CAMERA_MODE. The download button starts DownloadService, whose outcome appears
 * as a toast. Setup empties the face store and sends HTTP through a proxy on this machine, so the
 * download reaches the harness server. A successful download registers the picture as face 0; a
 * missing file registers nothing.
 */
package com.bririnex.gatesonic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;

import com.bririnex.gatesonic.utils.AppPreferenceManager;
import com.bririnex.gatesonic.ws.DownloadService;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TestMenuActivityTest {

    /**
     * Path, under the server's uploads directory, of the picture the download fetches; the tests
     * write or delete the file there.
     */
    private static final String PICTURE = "jpg/18df2a62-6bdd-45d8-a268-95dd9bbe57c8.jpg";

    private Application context;
    private ActivityController<TestMenuActivity> controller;
    private TestMenuActivity activity;

    @Before
    public void openTestMenu() throws Exception {
        context = FaceCamera.freshPhone();
        AppHarness.app();
        // The download test names a fixed address; the JVM's proxy setting sends it to this machine's stand-in server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "18080");
        controller = Robolectric.buildActivity(TestMenuActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Robolectric does not run a started service by itself, so the service is built from the
     * intent the activity started. Any toast means the download has finished, since the work runs
     * off the main thread.
     */
    private void download() throws Exception {
        activity.findViewById(R.id.downloadTestBtn).performClick();
        Robolectric.buildService(DownloadService.class, shadowOf(activity).getNextStartedService()).create().startCommand(0, 1);
        AppHarness.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void registerAndRecognizeTestsOpenTheCameraInTheirModes() {
        activity.findViewById(R.id.registerTestBtn).performClick();
        Intent register = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.class.getName(), register.getComponent().getClassName());
        assertEquals(CameraActivity.REGISTER_PERSON, register.getIntExtra("CAMERA_MODE", -1));
        activity.findViewById(R.id.reconizerTestBtn).performClick();
        Intent recognize = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.RECOGNIZE_PERSON, recognize.getIntExtra("CAMERA_MODE", -1));
    }

    @Test
    public void theDownloadTestRegistersTheDownloadedFaceOnceAfterResumes() throws Exception {
        File picture = new File(AppHarness.server().getUploadsDir(), PICTURE);
        picture.getParentFile().mkdirs();
        FaceCamera.picture(FaceCamera.SQUARE, picture);

        // Two pause/resume cycles before the download; the checks below still expect one
        // registration at index 0.
        controller.pause().resume().pause().resume();
        download();
        File downloaded = new File(context.getFilesDir(), "face.png");
        assertEquals("Download complete. Download URI: " + downloaded.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        assertEquals(0, AppPreferenceManager.getInstance(context).getFaceIdentity());
        assertTrue(new File(context.getFilesDir(), "0.png").exists());
        assertTrue(new File(context.getFilesDir(), "face_db.bin").length() > 0);
        // Decoding the downloaded file and running it through the face library finds stored index
        // 0, the square registered from it.
        assertEquals(0, FaceCamera.recognize(BitmapFactory.decodeFile(downloaded.getPath())));
    }

    @Test
    public void aMissingFileIsAFailedDownload() throws Exception {
        // With the file gone the download fails, and the face identity keeps the -1 it had after
        // freshPhone.
        new File(AppHarness.server().getUploadsDir(), PICTURE).delete();
        download();
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, AppPreferenceManager.getInstance(context).getFaceIdentity());
    }
}
