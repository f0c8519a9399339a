package com.bririnex.gatesonic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.bririnex.gatesonic.utils.AppPreferenceManager;
import com.bririnex.gatesonic.ws.DownloadService;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestMenuActivityTest {

    @Test
    public void registerAndRecognizeTestsOpenTheCameraAndADownloadedPictureIsRegistered() throws Exception {
        Application context = FaceCamera.freshPhone();
        TestMenuActivity activity = Robolectric.buildActivity(TestMenuActivity.class).setup().get();

        activity.findViewById(R.id.registerTestBtn).performClick();
        Intent register = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.class.getName(), register.getComponent().getClassName());
        assertEquals(CameraActivity.REGISTER_PERSON, register.getIntExtra("CAMERA_MODE", -1));
        activity.findViewById(R.id.reconizerTestBtn).performClick();
        Intent recognize = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.RECOGNIZE_PERSON, recognize.getIntExtra("CAMERA_MODE", -1));

        File picture = FaceCamera.picture(FaceCamera.SQUARE, new File(context.getFilesDir(), "face.png"));
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(DownloadService.NOTIFICATION)
                .putExtra(DownloadService.FILEPATH, picture.getPath()).putExtra(DownloadService.RESULT, Activity.RESULT_OK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, AppPreferenceManager.getInstance(context).getFaceIdentity());
        assertTrue(new File(context.getFilesDir(), "0.png").exists());
        assertTrue(new File(context.getFilesDir(), "face_db.bin").length() > 0);
        assertEquals(0, FaceCamera.recognize(BitmapFactory.decodeFile(picture.getPath())));
    }
}
