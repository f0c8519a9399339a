/*
 * Offers a test screen with three buttons: two launch CameraActivity in register or recognize
 * mode, and the third starts DownloadService to fetch an image. On the first onCreate in the
 * process it copies two raw resources into a private directory and loads them, with the stored
 * face database, through NativeFacade. A local broadcast receiver, registered in onCreate and
 * removed in onDestroy, takes each downloaded file, detects and registers its face natively, saves
 * the Person and the database to the files directory, and stores the returned index as the face
 * identity.
 */
package com.bririnex.gatesonic;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Toast;

import com.bririnex.gatesonic.entities.FaceResult;
import com.bririnex.gatesonic.entities.Person;
import com.bririnex.gatesonic.utils.AppPreferenceManager;
import com.bririnex.gatesonic.ws.DownloadService;
import com.bririnex.phonetools.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Mat;

public class TestMenuActivity extends Activity {

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // FIELDS
    ///////////////////////////////////////////////////////////////////////////////////////////////


    private static boolean isNativeLibraryLoaded = false;

    /**
     * Used by the receiver for detection, registration and saving the database. onCreate assigns
     * it, both inside the one-time load block and again unconditionally near its end.
     */
    private NativeFacade mNativeFacade;

    /**
     * Expects the extras "filepath" and "result". Only RESULT_OK leads to registration. A
     * broadcast with no extras is ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String filePath = bundle.getString("filepath");
                int resultCode = bundle.getInt("result");
                if (resultCode == RESULT_OK) {
                    Toast.makeText(TestMenuActivity.this, "Download complete. Download URI: " + filePath,
                            Toast.LENGTH_LONG).show();
                    Mat mRgba = new Mat();
                    android.graphics.Bitmap bMap = BitmapFactory.decodeFile(filePath);
                    Utils.bitmapToMat(bMap, mRgba);
                    FaceResult faceResult = mNativeFacade.detectFace(mRgba.getNativeObjAddr(), 0);
                    // The returned index is used three times: in the Person's name, as the key its
                    // data is saved under, and as the stored face identity. These three stay in
                    // step only because they share this one value.
                    int personIndex = mNativeFacade.registerPerson(mRgba.getNativeObjAddr(), faceResult, -1);
                    Person personToRegister = new Person("Unknown" + Integer.toString(personIndex), BitmapFactory
                            .decodeFile(filePath));
                    String path = getFilesDir().getAbsolutePath();
                    // Saves under the app's files directory, the same directory Person.LoadAll
                    // reads in onCreate.
                    personToRegister.Save(personIndex, path);
                    AppPreferenceManager.getInstance(getApplication()).setFaceIdentity(personIndex);
                    // The path is the files directory plus NativeFacade.DB_FILE, which is the same
                    // path loadAll reads at startup.
                    mNativeFacade.saveDBFaces(path + NativeFacade.DB_FILE);
                    Log.i(" >>> Reconized Person : " + personToRegister.username);
                } else {
                    Toast.makeText(TestMenuActivity.this, "Download failed", Toast.LENGTH_LONG).show();
                }
            }
        }

    };


    ///////////////////////////////////////////////////////////////////////////////////////////////
    // INITIALISATION
    ///////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Chargement de la librairie native
        if (!isNativeLibraryLoaded) {
            // The static flag limits this block to the first onCreate in the process. Later
            // instances of the activity skip the copying and loading.
            System.loadLibrary("face_rec_native");
            try {
                // Load cascade file from application resources
                File cascadeDir = this.getDir("face_rec_resources", Context.MODE_PRIVATE);
                InputStream is = getResources().openRawResource(R.raw.haarcascade_frontalface_alt);
                File mCascadeFile = new File(cascadeDir, "haarcascade_frontalface_alt.xml");
                FileOutputStream os = new FileOutputStream(mCascadeFile);
                byte[] buffer = new byte[4096];
                int bytesRead;
                // Copies the stream in 4096-byte chunks until read returns -1 at end of stream.
                while ((bytesRead = is.read(buffer)) != -1) {
                    os.write(buffer, 0, bytesRead);
                }
                is.close();
                os.close();

                // Load face recognition data from application resources
                File mFaceDataFile = new File(cascadeDir, "face_rec_data.xml");
                is = getResources().openRawResource(R.raw.face_rec_data);
                // The same buffer is reused for the second resource.
                os = new FileOutputStream(mFaceDataFile);
                while ((bytesRead = is.read(buffer)) != -1) {
                    os.write(buffer, 0, bytesRead);
                }
                is.close();
                os.close();

                mNativeFacade = new NativeFacade();
                // loadAll reads the two files written above, so it must run only after both output
                // streams are closed.
                mNativeFacade.loadAll(mCascadeFile.getAbsolutePath(), mFaceDataFile.getAbsolutePath(),
                        getFilesDir().getAbsolutePath() + NativeFacade.DB_FILE);

                cascadeDir.delete();

            } catch (Exception e) {
                // Any failure while copying or loading is only logged. The flag below is set
                // anyway, so the load is not retried.
                Log.e("Failed to load cascade. Exception thrown: " + e);
            }

            isNativeLibraryLoaded = true;
        }

        setContentView(R.layout.test_menu_layout);
        // Registered once, here, and unregistered in onDestroy, so each broadcast is heard once.
        LocalBroadcastManager.getInstance(this.getApplicationContext()).registerReceiver(receiver,
                new IntentFilter("com.bririnex.gatesonic.service.receiver"));

        findViewById(R.id.registerTestBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both camera buttons use request code 0, and onActivityResult only logs the
                // result code. Register and recognize results cannot be told apart there.
                Intent mIntent = new Intent(TestMenuActivity.this, CameraActivity.class);
                mIntent.putExtra("CAMERA_MODE", CameraActivity.REGISTER_PERSON);
                startActivityForResult(mIntent, 0);
            }
        });

        findViewById(R.id.reconizerTestBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(TestMenuActivity.this, CameraActivity.class);
                mIntent.putExtra("CAMERA_MODE", CameraActivity.RECOGNIZE_PERSON);
                startActivityForResult(mIntent, 0);
            }
        });

        findViewById(R.id.downloadTestBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Construct Intent and call DownloadService
                Intent mIntent = new Intent(TestMenuActivity.this, DownloadService.class);
                // Fake Face
                mIntent.putExtra("filename", "face.png");
                mIntent.putExtra("urlpath",
                        "http://203.0.113.5/RestService/Uploads/jpg/18df2a62-6bdd-45d8-a268-95dd9bbe57c8.jpg");
                // The service reports back through the local broadcast action registered above.
                startService(mIntent);

            }
        });

        mNativeFacade = new NativeFacade();
        List<Person> mPersonList = new ArrayList<Person>();
        // Fills the list with every Person saved in the files directory, and each name is logged
        // below.
        Person.LoadAll(mPersonList, getFilesDir().getAbsolutePath());

        for (Person pers : mPersonList) {
            Log.d("Person : " + pers.username);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this.getApplicationContext()).unregisterReceiver(receiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("Result : " + resultCode);
    }

    static {
        // Runs once when the class loads. It loads face_rec_native only when OpenCV's debug
        // initialization succeeds, and logs an error otherwise.
        if (!OpenCVLoader.initDebug()) {
            Log.e("Error OpenCVLoader init.");
        } else {
            System.loadLibrary("face_rec_native");
        }
    }

}
