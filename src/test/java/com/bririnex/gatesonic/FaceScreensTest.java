/*
 * Drives the main activity's FACE_AUTH and CAMERA fragments under Robolectric. Each test starts
 * from FaceCamera.freshPhone, which empties the face library's store, so the first face registered
 * gets index 0. Frames reach the screen through FaceCamera.show, which feeds the camera the OpenCV
 * view opened. After each navigation the main looper is idled so the fragment transaction commits
 * before the fragment is looked up. The controller is destroyed after every test.
 */
package com.bririnex.gatesonic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.bririnex.gatesonic.entities.Person;
import com.bririnex.gatesonic.fm.BaseFragment.NavigationItem;
import com.bririnex.gatesonic.fm.FaceAuthFragment;
import com.bririnex.gatesonic.fm.SignupFragment;
import com.bririnex.gatesonic.utils.AppPreferenceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Mat;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/** The main activity's face screens, FACE_AUTH and CAMERA. */
@RunWith(RobolectricTestRunner.class)
public class FaceScreensTest {

    /**
     * The face files and preferences the assertions read live under this application's files
     * directory.
     */
    private Application context;
    /**
     * Kept so tearDown, and the second half of the first test, can destroy the activity and build
     * a new one.
     */
    private ActivityController<GateSonicMainActivity> controller;
    private GateSonicMainActivity activity;

    @Before
    public void setUp() throws Exception {
        context = FaceCamera.freshPhone();
        controller = Robolectric.buildActivity(GateSonicMainActivity.class).setup();
        activity = controller.get();
    }

    /** Unregisters the download receiver, which the app-wide LocalBroadcastManager keeps between tests. */
    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /**
     * Navigates with the camera mode under "CAMERA_MODE", idles so the transaction runs, then
     * returns whatever fragment now sits in fragment_container, or null if there is none.
     */
    private Fragment show(NavigationItem item, int cameraMode) {
        Bundle args = new Bundle();
        args.putInt("CAMERA_MODE", cameraMode);
        activity.navigateTo(item, null, args);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void faceAuthRegistersThePressedFaceOnceAndReturnsItThenLabelsItWhenRecognised() {
        Fragment register = show(NavigationItem.FACE_AUTH, FaceAuthFragment.REGISTER_PERSON);
        View view = register.getView().findViewById(R.id.fd_activity_surface_view);
        // This square frame arrives before the view is pressed, so nothing is registered and the
        // identity stays at -1.
        FaceCamera.show(view, FaceCamera.SQUARE);
        assertEquals(-1, AppPreferenceManager.getInstance(context).getFaceIdentity());
        view.setPressed(true);
        // The checks after this second pressed frame expect one stored person at index 0.
        FaceCamera.show(view, FaceCamera.SQUARE);
        FaceCamera.show(view, FaceCamera.SQUARE);
        assertEquals(0, AppPreferenceManager.getInstance(context).getFaceIdentity());
        assertTrue(new File(context.getFilesDir(), "0.png").exists());
        assertTrue(new File(context.getFilesDir(), "face_db.bin").length() > 0);
        List<Person> names = new ArrayList<Person>();
        Person.LoadAll(names, context.getFilesDir().getPath());
        assertEquals(1, names.size());
        // Registering finishes the activity with RESULT_OK and puts the stored index, 0, in the
        // "index" extra.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(0, shadowOf(activity).getResultIntent().getIntExtra("index", -1));

        // The new activity runs on the same application, so recognition reads the face database
        // written above.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(GateSonicMainActivity.class).setup();
        activity = controller.get();
        Fragment recognize = show(NavigationItem.FACE_AUTH, FaceAuthFragment.RECOGNIZE_PERSON);
        FaceCamera.show(recognize.getView().findViewById(R.id.fd_activity_surface_view), FaceCamera.SQUARE);
        // The face box is the square's, 241..399 x 161..319: its outline and, 16 pixels under it, the name.
        Mat frame = ReflectionHelpers.getField(recognize, "mRgba");
        assertEquals(0xff00ff00, frame.get(320 + 16, 250));
        // Row 320 is the first row under the box's last row, 319, and column 300 lies inside
        // 241..399, so this pixel is on the drawn outline.
        assertEquals(0xff00ff00, frame.get(320, 300));
    }

    @Test
    public void cameraScreenPreviewsTheFrontCameraAndGoesBackToSignUp() {
        // A back camera at id 1 next to the front camera that freshPhone adds at id 0; the screen
        // still has to open id 0.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(1, back);
        Fragment screen = show(NavigationItem.CAMERA, 0);
        Camera camera = ReflectionHelpers.getField(screen, "mCamera");
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera).isPreviewing());

        // Back returns to sign-up, and leaving the screen releases the camera.
        screen.getView().findViewById(R.id.backBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppHarness.showing(activity, SignupFragment.class));
        assertTrue(shadowOf(camera).isReleased());

        // The preview surface goes away while the screen is shown, then the screen pauses.
        screen = show(NavigationItem.CAMERA, 0);
        SurfaceView preview = (SurfaceView) screen.getView().findViewById(R.id.cameraPreview);
        // Calls surfaceDestroyed on each registered callback, so the surface is gone before the
        // pause below; after the pause the preview must be INVISIBLE.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(preview.getHolder());
        }
        controller.pause();
        assertEquals(View.INVISIBLE, preview.getVisibility());
        // Resumes so that tearDown's pause, stop and destroy start from a resumed activity.
        controller.resume();
    }
}
