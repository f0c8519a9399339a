package com.bririnex.gatesonic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import com.bririnex.gatesonic.entities.FaceResult;
import com.bririnex.gatesonic.utils.AppPreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/** The face a person shows: camera preview frames and pictures made here, and a front camera. */
public class FaceCamera {
    /**
     * NOTHING draws only the dark field; SQUARE and CROSS are the bright shapes drawn by bright().
     */
    public static final int NOTHING = 0, SQUARE = 1, CROSS = 2;
    static final int WIDTH = 640, HEIGHT = 480;

    /**
     * A phone with a front camera, as freshly installed. The face library keeps its faces for the
     * whole test JVM and the app loads it once, so its store is emptied here.
     */
    public static Application freshPhone() throws Exception {
        // The front camera is registered as id 0, the only camera unless a test adds another.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        Application context = RuntimeEnvironment.getApplication();
        AppPreferenceManager.getInstance(context).setAppInstance(context);
        // The native library has to be loaded before any NativeFacade call reaches it.
        System.loadLibrary("face_rec_native");
        // The loader takes file paths, so the raw resources are copied out to files first.
        new NativeFacade().loadAll(copy(context, R.raw.haarcascade_frontalface_alt),
                copy(context, R.raw.face_rec_data), context.getFilesDir() + NativeFacade.DB_FILE);
        return context;
    }

    /** A dark field with a bright square (241..399 x 161..319), a bright cross, or nothing. */
    private static boolean bright(int shape, int x, int y) {
        int dx = Math.abs(x - WIDTH / 2), dy = Math.abs(y - HEIGHT / 2);
        // Half-widths under 80 around the centre (320, 240) give x 241..399 and y 161..319; the
        // cross is two 159 x 49 bars.
        return shape == SQUARE ? dx < 80 && dy < 80 : shape == CROSS && (dx < 80 && dy < 25 || dx < 25 && dy < 80);
    }

    /** The shape as a camera's NV21 preview frame. */
    static byte[] frame(int shape) {
        // NV21 is a full-size Y plane followed by interleaved VU at quarter size: 640 * 480 * 3 /
        // 2 = 460800 bytes.
        byte[] nv21 = new byte[WIDTH * HEIGHT * 3 / 2];
        // 128 in the chroma bytes means no colour, so the frame is grey.
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                // Only the Y plane is written: luma 220 for the shape and 30 for the field.
                nv21[y * WIDTH + x] = (byte) (bright(shape, x, y) ? 220 : 30);
            }
        }
        return nv21;
    }

    /** The shape as a picture, saved as PNG in the file. */
    public static File picture(int shape, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                // 0xdc is 220 and 0x1e is 30, the same grey levels as the preview frame.
                bitmap.setPixel(x, y, bright(shape, x, y) ? 0xffdcdcdc : 0xff1e1e1e);
            }
        }
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality argument has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** The index of the stored face the face library finds in the picture, -1 for no one. */
    static int recognize(Bitmap picture) {
        Mat mat = new Mat();
        Utils.bitmapToMat(picture, mat);
        NativeFacade facade = new NativeFacade();
        FaceResult face = facade.detectFace(mat.getNativeObjAddr(), 0);
        // Recognition reads the same Mat as detection, at the face box detection found.
        return facade.recognizePerson(mat.getNativeObjAddr(), face);
    }

    /** Delivers the frame to the camera that the OpenCV view opened, then runs the posted work. */
    public static void show(View cameraView, int shape) {
        // The view's camera is read from its "mCamera" field, so that name has to match.
        Camera camera = ReflectionHelpers.getField(cameraView, "mCamera");
        shadowOf(camera).invokePreviewCallback(frame(shape));
        // Idling the main looper runs the work the preview callback posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String copy(Context context, int raw) throws Exception {
        // One file per resource id, so a second copy overwrites the first.
        File file = new File(context.getCacheDir(), "raw" + raw);
        InputStream in = context.getResources().openRawResource(raw);
        FileOutputStream out = new FileOutputStream(file);
        out.write(in.readAllBytes());
        in.close();
        out.close();
        return file.getPath();
    }

    /** Registers the square face with the take-photo button held; answers the preview screen's intent. */
    public static Intent registerSquare(CameraActivity activity) {
        // The button is pressed before the frame arrives, so that frame is the one registered.
        activity.findViewById(R.id.takePhotoBtn).setPressed(true);
        show(activity.findViewById(R.id.fd_activity_surface_view), SQUARE);
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /** Runs the face preview screen on the intent, presses the button, and hands its result back. */
    public static void answerPreview(CameraActivity activity, Intent intent, int button) {
        FacePreviewActivity preview = Robolectric.buildActivity(FacePreviewActivity.class, intent).setup().get();
        preview.findViewById(button).performClick();
        // The preview's result code and intent go back to the camera activity as its answer.
        shadowOf(activity).receiveResult(intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
    }
}
