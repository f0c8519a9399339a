package com.bririnex.gatesonic;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.bririnex.gatesonic.utils.AppPreferenceManager;
import com.soltetec.sonicauth.SessionManager;
import com.soltetec.sonicauth.SonicPrecision;
import com.soltetec.sonicauth.SoundMode;
import com.soltetec.sonicauth.listeners.OnSessionFoundListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Started service that listens for a sonic or ultrasonic session id, stores the first one heard in
 * preferences, posts a notification and then stops itself. Also bindable in-process through
 * MyBinder.
 */
public class SonicRecordService extends Service {
    public final String SCAN_SOUND_MODE = "SONIC";

    public final String SESSION_ID = "sessionId";

    public final String RESULT = "result";

    public final String NOTIFICATION = "com.bririnex.gatesonic.GateSonicMainActivity";

    private ArrayList<String> list;

    private String mSonicAuthServerAddress;

    private SessionManager mServiceSessionManager;

    // Binder given to clients
    private final IBinder mBinder = new MyBinder();


    /**
     * Constructeur
     */
    public SonicRecordService() {
        // Nothing in this class adds to the list, so getWordList always returns an empty list.
        list = new ArrayList<String>();
    }


    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // Configuration is reread from preferences on every start command, so changes to the
        // server URL, user name or app key apply on the next start.
        mSonicAuthServerAddress = AppPreferenceManager.getInstance(getApplication()).getSonicServerUrl();
        mServiceSessionManager = SessionManager.getInstance();
        mServiceSessionManager.setSonicAuthServerUrl(mSonicAuthServerAddress);
        mServiceSessionManager.setAppUsername(AppPreferenceManager.getInstance(getApplication())
                .getSonicServerUserName());
        mServiceSessionManager.setAppKey(AppPreferenceManager.getInstance(getApplication())
                .getSonicServerAppKey());
        // The listener is attached before the scan starts, as the scan's worker takes it when it
        // begins.
        mServiceSessionManager.setOnSessionFoundListener(new OnSessionFoundListener() {

            @Override
            public void onSessionFound(String sessionId) {
                // Scanning stops on the first session found, so one start command yields at most
                // one stored session id.
                mServiceSessionManager.stopScanSound();
                AppPreferenceManager.getInstance(getApplication()).setSonicSessionId(sessionId);
                CreateNewNotification("GateSonic Notification", "New sonic session founded");
                // stopSelf leads to onDestroy, which calls stopScanSound a second time.
                stopSelf();
            }
        });

        // Only an exact "SONIC" preference selects audible scanning; any other value, including a
        // different case, falls back to ultrasonic.
        if (AppPreferenceManager.getInstance(getApplication()).getScanSoundMode().compareTo(SCAN_SOUND_MODE) == 0) {
            mServiceSessionManager.startScanSoundAsync(SoundMode.SONIC, SonicPrecision.HIGH);
        } else {
            mServiceSessionManager.startScanSoundAsync(SoundMode.ULTRASONIC, SonicPrecision.HIGH);
        }

        // Not sticky: if the process is killed, the scan is not restarted until a new start
        // command arrives.
        return START_NOT_STICKY;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }


    public List<String> getWordList() {
        return list;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // mServiceSessionManager is only assigned in onStartCommand; a service that was bound but
        // never started has no scan to stop.
        if (mServiceSessionManager != null) {
            mServiceSessionManager.stopScanSound();
        }
    }


    /**
     * Cree une new notification
     * 
     * @param aContentTitle
     * @param aContentText
     */
    private void CreateNewNotification(String aContentTitle, String aContentText) {
        // prepare intent which is triggered if the
        // notification is selected
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this.getApplicationContext())
                .setSmallIcon(R.drawable.icon).setContentTitle(aContentTitle).setContentText(aContentText)
                .setAutoCancel(true);
        // CLEAR_TOP with SINGLE_TOP reuses an existing main activity instead of stacking a second
        // copy.
        Intent resultIntent = new Intent(this.getApplicationContext(), GateSonicMainActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // This ensures that navigating backward from the Activity leads out of
        // your app to the Home screen.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this.getApplicationContext());
        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(GateSonicMainActivity.class);
        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) this.getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed notification id of 0 means each new session notification replaces the previous
        // one.
        mNotificationManager.notify(0, mBuilder.build());
    }


    /**
     * Class used for the client Binder. Because we know this service always runs in the same process as its clients, we
     * don't need to deal with IPC.
     */
    public class MyBinder extends Binder {

        SonicRecordService getService() {
            // Return this instance of the service so clients can call public
            // methods
            return SonicRecordService.this;
        }
    }

}
