/*
 * Listens for session tokens in recorded audio and reports session ids through found and not-found
 * listeners. startLookingSession sets the ultrasound threshold, fetches a scan slot synchronously
 * in sonic mode, installs a buffer callback on the shared AudioManager and starts recording. Each
 * buffer callback sends audio to the server and posts the reply to the constructor's Handler,
 * where an id is reported once two consecutive OK replies carry it. stopLookingForSession sets
 * stopped and stops recording; stopped is never cleared, so later scans on the same object record
 * nothing.
 */
package com.soltetec.sonicauth.commands;

import android.os.Handler;
import android.util.Log;

import com.soltetec.sonicauth.SonicPrecision;
import com.soltetec.sonicauth.SoundMode;
import com.soltetec.sonicauth.listeners.OnSessionFoundListener;
import com.soltetec.sonicauth.listeners.OnSessionNotFoundListener;
import com.soltetec.sonicauth.network.Arguments;
import com.soltetec.sonicauth.network.NetRequest;
import com.soltetec.sonicauth.network.Response;
import com.soltetec.sonicauth.ultrasounddetector.UltrasoundDetector;
import com.soltetec.sonicauth.utilities.Debugger;

/**
 * Class sending sound data (OTPs) to SonicAuth to retrieve associated session
 * IDs
 *
 */
public class CmdScanSound extends ACommand {

    private double peakLevel;
    private double noiseLevel;
    private double signalLevel;
    /**
     * Set true only after startRecord succeeds and not reset by stopLookingForSession;
     * requestSlot's retry reads it.
     */
    private boolean recording;
    /** Set by stopLookingForSession, also when it comes before the scan has started recording. */
    private volatile boolean stopped;

    OnSessionFoundListener sessionFoundListener;
    OnSessionNotFoundListener sessionNotFoundListener;

    /**
     * Constructor
     *
     * @param aHandler
     */
    public CmdScanSound(Handler aHandler) {
        super(aHandler);
        peakLevel = 0.0;
        noiseLevel = 0.0;
        signalLevel = 0.0;
        recording = false;
    }

    /**
     * listener when session id found
     *
     * @param aListener
     */
    public void setOnSessionFoundListener(OnSessionFoundListener aListener) {
        sessionFoundListener = aListener;
    }

    /**
     * On Fail
     *
     * @param aListener
     */
    public void setOnSessionNotFoundListener(OnSessionNotFoundListener aListener) {
        sessionNotFoundListener = aListener;
    }

    // Debug information
    long buffersReceived = 0;
    /**
     * buffersSkipped counts ultrasonic-mode buffers the detector rejects, buffersReceived counts
     * every callback, and both only feed debug output.
     */
    long buffersSkipped = 0;
    /**
     * Set by requestSlot's ok callback and sent with every buffer; in ultrasonic mode it stays
     * null unless an earlier sonic scan set it.
     */
    String scanSlot;

    // Did we have a repeated successful OTP result?
    int matchCount = 1;
    /**
     * Together with matchCount, holds the last OK session id and how many OK replies in a row have
     * carried it.
     */
    String lastSessionId = "";

    /**
     * Asks to AudioManager to start recording sound data
     *
     * @param aScanMode ultrasonic or sonic mode
     */
    public void startLookingSession(final SoundMode aScanMode,
                                    SonicPrecision aPrecision) {
        // Every precision value takes the same path; aPrecision matters only when passed to
        // startRecord.
        switch (aPrecision) {
            case HIGH:
            case MEDIUM:
            case LOW:
            default:
                final double smartThreshMult = 0.0;
                UltrasoundDetector.setThreshold(smartThreshMult);
                if (aScanMode == SoundMode.SONIC) {
                    // Returns only after the slot request has finished, because CmdRequestScanSlot
                    // calls its listeners synchronously, so scanSlot is set before any buffer is
                    // sent. On a fresh object recording is still false here, so a failed slot
                    // request is reported but not retried.
                    requestSlot();
                }
                // A scan stopped before it got here records nothing.
                if (stopped) {
                    break;
                }
                // Get audio manager instance
                AudioManager audioManager = AudioManager.getInstance();

                // Set a callback for when the buffer is ready so that we can do something fancy with it
                audioManager.setOnBufferReadyListener(new AudioManager.OnBufferReadyListener() {
                    @Override
                    public void OnBufferReady(final short[] buff, int blockSize) {
                        Debugger.debug("[OnBufferReady]   " + buffersSkipped + " / " + buffersReceived);
                        buffersReceived++;
                        // In ultrasonic mode, rejected buffers are counted and dropped before any
                        // network call; sonic mode sends every buffer.
                        if (aScanMode == SoundMode.ULTRASONIC && !UltrasoundDetector.isUltrasoundDetected(buff)) {
                            buffersSkipped++;
                            return;
                        }

                        // Only send the bytes if it looks like ultrasound
                        byte[] data = new byte[blockSize * 2];
                        // Convert 16 bit samples to a big endian byte array for sonicauth
                        for (int i = 0; i < blockSize; i++) {
                            // Each 16-bit sample becomes two bytes, high byte first: 0x1234 gives
                            // 0x12 then 0x34, and -2 (0xFFFE) gives 0xFF then 0xFE, so data holds
                            // 2 × blockSize bytes.
                            data[i << 1] = (byte) (buff[i] >> 8);
                            data[(i << 1) + 1] = (byte) buff[i];
                        }


                        // The server request runs on the thread that delivers buffers; only the
                        // reply handling is posted to the Handler.
                        final Response fResp = new NetRequest().scanSound(data, aScanMode, scanSlot);
                        // Do this asynchronously
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                if (fResp != null) {
                                    Debugger.debug("scanSound response");
                                    Debugger.debug(fResp.toString());
                                }


                                String result = null; // OK / FAIL
                                String sessionId = null;
                                String error = null;

                                if (fResp != null && fResp.containsName(Arguments.RESULT)) {
                                    result = fResp.getTag(Arguments.RESULT).getText();

                                }
                                if (fResp != null && fResp.containsName(Arguments.SESSION_ID)) {
                                    sessionId = fResp.getTag(Arguments.SESSION_ID).getText();
                                }
                                if (fResp != null && fResp.containsName(Arguments.ERROR)) {
                                    error = fResp.getTag(Arguments.ERROR).getText();
                                }

                                // For id A on successive OK replies: the first A sets
                                // lastSessionId to A and matchCount to 1; the second makes 2,
                                // reports A and resets to 0; the third makes 1; the fourth reports
                                // again. A steady stream therefore reports every second reply, and
                                // a different OK id restarts the count at 1.
                                if (result != null && result.equals("OK") && sessionId != null) {
                                    if (lastSessionId.equals(sessionId)) {
                                        matchCount++;
                                        if (matchCount == 2) {
                                            if (sessionFoundListener != null) {
                                                sessionFoundListener.onSessionFound(sessionId);
                                            }
                                            Log.e("coptag", "Session ID found!!!!!!!!!!!!!!!!!!!!!!! " + sessionId);
                                            matchCount = 0;
                                        }
                                    } else {
                                        lastSessionId = sessionId;
                                        matchCount = 1;
                                    }
                                } else {
                                    // Also reached for an OK result without a session id; this
                                    // branch leaves matchCount and lastSessionId unchanged, so a
                                    // FAIL between two matching OK replies does not break the
                                    // pair.
                                    if (result != null && result.equals("FAIL") && error != null) {
                                        if (sessionNotFoundListener != null) {
                                            sessionNotFoundListener.onSessionNotFound(error);
                                        }
                                    } else {
                                        if (sessionNotFoundListener != null) {
                                            // Covers a null reply, a missing RESULT tag, OK
                                            // without a session id, and FAIL without error text.
                                            sessionNotFoundListener.onSessionNotFound("unknow");
                                        }
                                    }
                                }
                            }
                        });
                    }
                });

                // Start recording
                try {
                    // recording becomes true only if startRecord returns without throwing; a
                    // failure is posted to the not-found listener with the exception's message.
                    audioManager.startRecord(aScanMode, aPrecision);
                    recording = true;
                } catch (final Exception exception) {
                    recording = false;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (sessionNotFoundListener != null) {
                                sessionNotFoundListener.onSessionNotFound(exception.getMessage());
                            }
                        }
                    });
                    exception.printStackTrace();
                }

                break;
        }
    }

    /**
     * On success, stores the slot in scanSlot; on failure, reports the error to the not-found
     * listener.
     */
    private void requestSlot() {
        Debugger.debug("[requestSlot] ");
        // Every time we start looking for sonic, we need to go grab a new slot...
        CmdRequestScanSlot getSlot = new CmdRequestScanSlot();
        getSlot.setOnRequestScanSlotOkListener(new CmdRequestScanSlot.OnRequestScanSlotOkListener() {
            @Override
            public void RequestScanSlotOk(String slot) {

                scanSlot = slot;
                Debugger.debug("[RequestScanSlotOk] fSlot: " + scanSlot);
            }
        });
        getSlot.setOnRequestScanSlotFailListener(new CmdRequestScanSlot.OnRequestScanSlotFailListener() {

            @Override
            public void RequestScanSlotFail(String errStr) {
                if (sessionNotFoundListener != null) {
                    sessionNotFoundListener.onSessionNotFound(errStr);
                }
                Debugger.debug("[RequestScanSlotFail] reason: " + errStr);
                // The retry repeats while recording is true and the scan is not stopped, with no
                // limit or delay between attempts.
                if (recording && !stopped) {
                    requestSlot();
                }
            }
        });

        getSlot.execute();
    }

    /**
     * Stop recording sound data
     */
    public void stopLookingForSession() {
        // Stop listening
        stopped = true;
        // A failure in stopRecord is only printed; stopped is already set and volatile, so a scan
        // that has not yet reached its stopped check skips recording.
        try {
            AudioManager audioManager = AudioManager.getInstance();
            audioManager.stopRecord();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
