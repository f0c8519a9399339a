/*
 * Starts sound playback for a session through the shared AudioManager instance and relays the
 * outcome to this command's listeners on the constructor's Handler. execute installs wrapper
 * listeners on AudioManager, then starts playback either blocking or non-blocking depending on
 * aAsync. The wrappers only repost each callback to the Handler, and the ok and fail fields are
 * read when that posted task runs.
 */
package com.soltetec.sonicauth.commands;

import android.os.Handler;

import com.soltetec.sonicauth.listeners.OnStartPlaySoundFailListener;
import com.soltetec.sonicauth.listeners.OnStartPlaySoundOkListener;

public class CmdPlayAndStopSound extends ACommand {

    /**
     * Package-private, so other classes in this package can assign these without the setters.
     */
    OnStartPlaySoundOkListener okListener;
    OnStartPlaySoundFailListener failListener;

    public CmdPlayAndStopSound(Handler aHandler) {
        super(aHandler);
    }

    public void setOnStartPlaySoundOkListener(
            OnStartPlaySoundOkListener aListener) {
        okListener = aListener;
    }

    public void setOnStartPlaySoundFailListener(
            OnStartPlaySoundFailListener aListener) {
        failListener = aListener;
    }

    /**
     *   Start playing sound thru AudioManager's startPlaySound method
     *
     * @param aSessionId    Session ID
     * @param aPassword password
     * @param aAsync    TRUE:   call start play sound non-blocking
     * FALSE:   call start play sound blocking
     *
     *
     */
    public void execute(String aSessionId, String aPassword,boolean aAsync) {

        AudioManager audioManager = AudioManager.getInstance();

        // The wrappers are installed before playback starts, so a result reported while
        // startPlaySound runs already finds them in place.
        audioManager
                .setOnStartPlaySoundFailListener(new OnStartPlaySoundFailListener() {

                    @Override
                    public void onStartPlaySoundFail(final String aError) {
                        handler.post(new Runnable() {
                            public void run() {
                                if (failListener != null) {
                                    failListener.onStartPlaySoundFail(aError);
                                }

                            }
                        });

                    }
                });

        audioManager.setOnStartPlaySoundOkListener(new OnStartPlaySoundOkListener() {

            @Override
            public void onStartPlaySoundOk() {

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (okListener != null) {
                            okListener.onStartPlaySoundOk();
                        }

                    }
                });

            }
        });

        // true calls startPlaySoundAsync; false calls startPlaySound, which the parameter doc
        // describes as blocking the caller.
        if (aAsync){
            audioManager.startPlaySoundAsync(aSessionId, aPassword);
        }
        else{
            audioManager.startPlaySound(aSessionId, aPassword);
        }

    }
}
