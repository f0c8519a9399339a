package com.bririnex.gatesonic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bririnex.gatesonic.fm.BaseFragment.NavigationItem;
import com.bririnex.gatesonic.fm.FaceAuthFragment;
import com.bririnex.gatesonic.fm.SignupFragment;
import com.bririnex.gatesonic.utils.AppPreferenceManager;

import java.io.File;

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

    private Application context;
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

    private Fragment show(NavigationItem item, int cameraMode) {
        Bundle args = new Bundle();
        args.putInt("CAMERA_MODE", cameraMode);
        activity.navigateTo(item, null, args);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void faceAuthRegistersThePressedFaceThenLabelsItWhenRecognised() {
        Fragment register = show(NavigationItem.FACE_AUTH, FaceAuthFragment.REGISTER_PERSON);
        View view = register.getView().findViewById(R.id.fd_activity_surface_view);
        FaceCamera.show(view, FaceCamera.SQUARE);
        assertEquals(-1, AppPreferenceManager.getInstance(context).getFaceIdentity());
        view.setPressed(true);
        FaceCamera.show(view, FaceCamera.SQUARE);
        assertEquals(0, AppPreferenceManager.getInstance(context).getFaceIdentity());
        assertTrue(new File(context.getFilesDir(), "0.png").exists());
        assertTrue(new File(context.getFilesDir(), "face_db.bin").length() > 0);

        show(NavigationItem.SETTINGS, 0);
        Fragment recognize = show(NavigationItem.FACE_AUTH, FaceAuthFragment.RECOGNIZE_PERSON);
        FaceCamera.show(recognize.getView().findViewById(R.id.fd_activity_surface_view), FaceCamera.SQUARE);
        // The face box is the square's, 241..399 x 161..319: its outline and, 16 pixels under it, the name.
        Mat frame = ReflectionHelpers.getField(recognize, "mRgba");
        assertEquals(0xff00ff00, frame.get(320 + 16, 250));
        assertEquals(0xff00ff00, frame.get(320, 300));
    }

    @Test
    public void cameraScreenPreviewsTheFrontCameraAndGoesBackToSignUp() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(1, back);
        Fragment screen = show(NavigationItem.CAMERA, 0);
        Camera camera = ReflectionHelpers.getField(screen, "mCamera");
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera).isPreviewing());

        screen.getView().findViewById(R.id.backBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppHarness.showing(activity, SignupFragment.class));
        assertTrue(shadowOf(camera).isReleased());
    }
}
