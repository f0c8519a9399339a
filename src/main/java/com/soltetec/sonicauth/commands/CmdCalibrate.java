package com.soltetec.sonicauth.commands;

import android.os.Handler;

import com.soltetec.sonicauth.SonicPrecision;
import com.soltetec.sonicauth.SoundMode;
import com.soltetec.sonicauth.listeners.OnCalibrateFailListener;
import com.soltetec.sonicauth.listeners.OnCalibrateOkListener;
import com.soltetec.sonicauth.ultrasounddetector.UltrasoundDetector;
import com.soltetec.sonicauth.utilities.Debugger;

/**
 * Command class for calibration
 */
public class CmdCalibrate extends ACommand implements AudioManager.OnBufferReadyListener {

	/**
	 * Manager for audio processes
	 */
	private AudioManager audioManager;
	
	/**
	 * Counter of received buffers from the AudioRecord manager 
	 */
	private long bufferCount = 0;
	
	/**
	 * Counter of undetected ultrasound signals
	 */
	private long ignoredCount = 0;

	/**
	 * Instance of the event that raises when the calibration finishes
	 */
	private OnCalibrateOkListener okListener;
	
	/**
	 * Sets the instance of the listener that raises when the calibration finishes
	 * @param aListener Instance of event listener
	 */
	public void setOnCalibrateOkListener(OnCalibrateOkListener aListener) {
		okListener = aListener;
	}
	
	/**
	 * Accepts a fail listener; it is not used
	 * @param aListener Instance of event listener
	 */
	public void setOnCalibrateFailListener(OnCalibrateFailListener aListener) {
	}
	
	/**
	 * Constructor
	 * @param aHandler	A {@link Handler} for the UI Thread
	 */
	public CmdCalibrate(Handler aHandler) {
		super(aHandler);
	}
	
	/**
	 * Public method to start the calibration process
	 */
	public void execute() {
		// Plays the test tone and records it at the same time, counting buffers in which the
		// detector finds it; each run counts from zero.
		bufferCount = 0;
		ignoredCount = 0;
		audioManager = AudioManager.getInstance();
		audioManager.startUltrasoundTestPattern();

    	UltrasoundDetector.setThreshold(5);
    	audioManager.setOnBufferReadyListener(this);
    	// Blocks the calling thread until OnBufferReady stops the recording after 20 buffers.
    	audioManager.startRecord(SoundMode.ULTRASONIC, SonicPrecision.HIGH);		
	}
	
	/**
	 * Implements the method to call when a buffer read is ready
	 * @param aBuffer	The recorded buffer
	 * @param aCount	The number of samples in the buffer
	 */
	@Override
	public void OnBufferReady(short[] aBuffer, int aCount) {
		bufferCount ++;
		// Runs on the recording thread.
		if (UltrasoundDetector.isUltrasoundDetected(aBuffer) == false) {
			ignoredCount ++;
			Debugger.debug("count " + bufferCount);
		}
		
		if (bufferCount >= 20) {
			audioManager.stopRecord();
			audioManager.stopUltrasoundTestPattern();

			boolean calibrated = false;
			
			// Passes when at least 3 of the 20 buffers contained the tone.
			if (ignoredCount <= 17) {
				calibrated = true;
			}
			
			Debugger.debug("Ignorados " + ignoredCount);
			if (okListener != null) {
				final boolean ok = calibrated;
    			// The result is delivered on the handler thread, not the recording thread.
    			handler.post(new Runnable() {
					public void run() {
						okListener.onCalibrateOk(ok);
					}
    			});
			}
		}
	}
}
