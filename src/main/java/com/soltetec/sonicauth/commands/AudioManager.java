package com.soltetec.sonicauth.commands;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;

import com.soltetec.sonicauth.SonicPrecision;
import com.soltetec.sonicauth.SoundMode;
import com.soltetec.sonicauth.listeners.OnStartPlaySoundFailListener;
import com.soltetec.sonicauth.listeners.OnStartPlaySoundOkListener;
import com.soltetec.sonicauth.network.Arguments;
import com.soltetec.sonicauth.network.NetRequest;
import com.soltetec.sonicauth.network.Response;
import com.soltetec.sonicauth.utilities.Debugger;

/**
 * Manages the record and play of audio events (Sound)
 */
public class AudioManager {

	/**
	 * This interface implements the method to call when a buffer read is ready
	 */
	public interface OnBufferReadyListener {
		/**
		 * The buffer is reused for the next frame, so a listener must copy any samples it keeps
		 * after returning.
		 */
		void OnBufferReady(short[] buffer, int count);
	}
	
	/**
	 * Singleton instance for this manager
	 */
	private static AudioManager instance = null;
	private AudioRecord audioRecord;
	private static final long SLEEP_INTERVAL_MS = 10;
	private boolean recordingStarted = false;
	private volatile boolean recording = false;
	
	private MediaPlayer mediaPlayer = null;
	private AudioTrack audioTrack;
	
	private OnBufferReadyListener bufferReadyListener;

	public void setOnBufferReadyListener(OnBufferReadyListener aListener) {
		bufferReadyListener = aListener;
	}
	
	private AudioManager() { }
	
	/**
	 * Lazy creation without synchronization; two threads calling this first at the same time can
	 * each create an instance.
	 */
	public static AudioManager getInstance() {
		if(instance == null) {
			instance = new AudioManager();
		}
		return instance;
	}

	/**
	 * Scale the sound samples to polish amplitude
	 * @param aBuffer	buffer of sound samples
	 */
	private static void scaleSamples (short [] aBuffer, int aStartIndex, int aSize) {
		int i;
		for (i = 0; i < aSize; i++) {
			// Arithmetic shift divides each sample by four keeping its sign, e.g. 1000 becomes 250
			// and -7 becomes -2; the loop starts at zero and ignores aStartIndex.
			aBuffer [i] = (short) (aBuffer[i] >> 2);
		}
	}
		
	/**
	 * Start audio sonic recording
	 * @param aScanMode	Scan mode sonic or ultrsonic
	 * @param aPrecision Precision of scan
	 * @return True if audio processes start, otherwise false
	 */
	public boolean startRecord(SoundMode aScanMode, SonicPrecision aPrecision) {
    	int SAMPLE_RATE;
    	int FRAME_SIZE;
    	int bufferSize;
    	// Guards against a second concurrent recording; the flag is only cleared by stopRecord.
    	if (recordingStarted != true) {
    		recordingStarted = true;
    	}
    	else {
    		Debugger.debug("fRecordProcesesRunning = true");
    		return false;
    	}
    	// This raises the priority of the calling thread, and the method blocks until stopRecord,
    	// so it must run off the main thread.
    	android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
    	
    	if (aScanMode == SoundMode.SONIC) {
			SAMPLE_RATE = 8000;
			FRAME_SIZE = 2048;
    	}
    	else if (aScanMode == SoundMode.ULTRASONIC) {
			SAMPLE_RATE = 44100;
			FRAME_SIZE = 2205;
    	}
    	else {
    		// Any other mode passes -1 to getMinBufferSize and to the array sizes below, so only
    		// SONIC and ULTRASONIC are usable.
    		SAMPLE_RATE = -1;
    		FRAME_SIZE = -1;
    	}
    	int min = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
			AudioFormat.ENCODING_PCM_16BIT);
    		
    	Log.d("copsonic", "sonic scan started");
    	bufferSize = min;
    	int frameSize = 1024;
    	// small minimum buffer sizes get a fixed, larger record buffer
    	if (min == 640) {
    		// A minimum of 640 gives a frame of 160 samples and a record buffer of 6144 bytes.
    		bufferSize = 6144;
    		frameSize = min/4;
    	}
    	else if (min < 4096) {
    		if (min <= 2048) {
    			frameSize = 512;
    		}
    		bufferSize = 6144;
    	}
    	else if (min == 4096) {
    		frameSize = 1024;
    	}
    	else {
    		frameSize = 2048;
    	}
    	Log.d("copsonic", "frame_size = " + frameSize);
    	// Four frames of room: read_offset wraps to zero before fewer than FRAME_SIZE slots
    	// remain, so a read of frameSize never overruns.
    	short frame_buffer[] = new short[FRAME_SIZE * 4];
    	short collected_buffer[] = new short[FRAME_SIZE * 4];
    	audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 
  		   SAMPLE_RATE, 
  		   AudioFormat.CHANNEL_IN_MONO, 
  		   AudioFormat.ENCODING_PCM_16BIT, 
  		   bufferSize);
    	audioRecord.startRecording();
    	recording = true;
  		int read = 0;
  		int collected = 0;
    	int read_offset = 0;

    	// Loops until stopRecord clears the flag from another thread; an interrupt while sleeping
    	// also ends it.
    	while (recording) {
	  		   read = audioRecord.read(frame_buffer, read_offset, frameSize);
	  		   if (read > 0) {
	  			   for (int i = 0; i < read; i ++) {
	  				 collected_buffer[collected] = frame_buffer[read_offset + i];
	  				 collected++;
	  			   }

  				  // Samples collect in collected_buffer until more than FRAME_SIZE have arrived, e.g.
  				  // 2205 at 44100 Hz is about 50 ms.
  				  if (collected > FRAME_SIZE){
		  				if (aScanMode == SoundMode.SONIC) {
		  					scaleSamples(collected_buffer, 0, collected);
		  				}

		  				if (bufferReadyListener != null) {
		  					if (aScanMode == SoundMode.SONIC) {
		  						bufferReadyListener.OnBufferReady(collected_buffer, collected);
		  					}
		  					else {
		  						// Ultrasonic listeners always get exactly FRAME_SIZE samples even
		  						// when more were collected; the surplus is discarded when collected
		  						// resets.
		  						bufferReadyListener.OnBufferReady(collected_buffer, FRAME_SIZE);
		  					}
		  				}
						collected = 0;
	  			  }

	  			  read_offset += read;
	  			  // Wraps the write position so the next read always fits inside frame_buffer.
	  			  if (read_offset + FRAME_SIZE >= frame_buffer.length)
	  				   read_offset = 0;
	  		   }
	  		   else {
					try {
						Thread.sleep(SLEEP_INTERVAL_MS);
					} catch (InterruptedException e) {
						break;
					}
				}
    	}
    	Debugger.debug("Record fInstance disposed");
    	return true;
	}
	
	public void stopRecord() {
    	if (recording) {
    		// Only released when recording began, after the loop is told to end; the flags are
    		// reset in every case so startRecord can run again.
    		recording = false;
    		audioRecord.stop();
    		audioRecord.release();
    	}
    	recording = false;
		recordingStarted = false;
	}
	
	private OnStartPlaySoundOkListener startPlaySoundOkListener;

	public void setOnStartPlaySoundOkListener(OnStartPlaySoundOkListener okListener) {
		startPlaySoundOkListener = okListener;
	}

	private OnStartPlaySoundFailListener startPlaySoundFailListener;

	public void setOnStartPlaySoundFailListener(OnStartPlaySoundFailListener aListener) {
		startPlaySoundFailListener = aListener;
	}
	
	public void startPlaySound(String aSessionID, String aPassword) {
		try {
			// The result is either a Response carrying an error or a String holding the URI of the
			// sound to play.
			Object otpData = NetRequest.getOTPData(aSessionID, aPassword);
			if (otpData instanceof Response) {
				Response response = (Response) otpData;
				if (startPlaySoundFailListener != null) {
					if (response != null && response.containsName(Arguments.ERROR)) {
						String error = response.getTag(Arguments.ERROR).getText();
						// protect from null listener (if not set)
						if (startPlaySoundFailListener != null) 
							startPlaySoundFailListener.onStartPlaySoundFail(error);
					}
					else if (startPlaySoundFailListener != null) {
						startPlaySoundFailListener.onStartPlaySoundFail("No error returned");
					}
				}					
			}
			else {
				String strUri = (String) otpData;

				// stop a previously running player before creating a new one
				if (mediaPlayer != null){
					mediaPlayer.stop();
					mediaPlayer.release();
				}

				mediaPlayer = new MediaPlayer();
				mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer aMP, int aWhat, int aExtra) {
						return false;
					}
				});
				mediaPlayer.setAudioStreamType(android.media.AudioManager.STREAM_MUSIC);
				mediaPlayer.setDataSource(strUri);
				// Synchronous prepare blocks the caller until the stream is ready.
				mediaPlayer.prepare();
				mediaPlayer.setLooping(true);
				mediaPlayer.setVolume(0.5f, 0.5f);
				mediaPlayer.start();
				if (startPlaySoundOkListener != null)
					startPlaySoundOkListener.onStartPlaySoundOk();
			}
		} 
		catch (Exception e) {
			// Any failure releases the player, clears the field and tells the fail listener.
			if (mediaPlayer != null){
				mediaPlayer.release();
				mediaPlayer = null;
			}
			if (startPlaySoundFailListener != null)
				startPlaySoundFailListener.onStartPlaySoundFail(e.getMessage());
		} 	
	}
	
	public void startPlaySoundAsync(String aSessionID, String aPassword) {
		try {
			
			Object otpData = NetRequest.getOTPData(aSessionID, aPassword);
			
			if (otpData instanceof Response) {
				Response response = (Response) otpData;
				if (startPlaySoundFailListener != null) {
					if (response != null && response.containsName(Arguments.ERROR)) {
						String error = response.getTag(Arguments.ERROR).getText();
						// protect from null listener (if not set)
						if (startPlaySoundFailListener != null) 
							startPlaySoundFailListener.onStartPlaySoundFail(error);
					}
					else if (startPlaySoundFailListener != null) {
						startPlaySoundFailListener.onStartPlaySoundFail("No error returned");
					}
				}					
			}
			else if (otpData instanceof String){
				String url = (String) otpData;

				// stop a previously running player before creating a new one
				if (mediaPlayer != null){
					mediaPlayer.stop();
					mediaPlayer.release();
					
				}

				mediaPlayer = new MediaPlayer();
				mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer aMP, int aWhat, int aExtra) {
						return false;
					}
				});
				mediaPlayer.setAudioStreamType(android.media.AudioManager.STREAM_MUSIC);

				mediaPlayer.setDataSource(url);
				// Starts the player once it is prepared, as the blocking path does.
				mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					public void onPrepared(MediaPlayer aMP) {
						aMP.setLooping(true);
						aMP.setVolume(0.5f, 0.5f);
						aMP.start();
						if (startPlaySoundOkListener != null)
							startPlaySoundOkListener.onStartPlaySoundOk();
					}
				});
				mediaPlayer.prepareAsync();
			}
		}
		catch (Exception e) {
			if (mediaPlayer != null){
				mediaPlayer.release();
				mediaPlayer = null;
			}
			if (startPlaySoundFailListener != null)
				startPlaySoundFailListener.onStartPlaySoundFail(e.getMessage());
			e.printStackTrace();
			Debugger.debug("[startPlaySoundAsync] " + e.getMessage());
		} 	
	}
	
	public void stopPlaySound() {
		// A player that is prepared but not playing is released too.
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying())
				mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	
	public void startUltrasoundTestPattern() {
		if (audioTrack == null) {
	    	final int sampleRate = 44100;
	    	// Defino una duración para 1 segundo ya que tengo una sampleRate 
	    	//  de 44100 entonces generará 44100 de samples
	    	final int duration = 1;
	    
	    	int fs = 44100;
	    	double duration2 = 1.0;
	    	int n = (int)(fs*duration2);
		    double[] sound = new double[n];
		    short[] output = new short[n];
		    
		    for (int i = 0; i < n; i++) {
		    	// Two tones at 18000 and 18200 Hz summed, scaled by 0.2 so the peak stays near 0.4
		    	// of full scale, about 12500.
		    	sound[i] = Math.sin(2*Math.PI*18000*(i % fs)/fs);
		    	sound[i] += Math.sin(2*Math.PI*18200*(i % fs)/fs);
		    	sound[i] *= 0.2;
		    	output[i] = (short) (sound[i]*31267);

		    }
		    Debugger.debug("Hola Mundo");
	    	// Static mode needs the whole buffer up front; the size argument is in bytes, so the
	    	// track holds the first half of the samples.
	    	audioTrack = new AudioTrack(android.media.AudioManager.STREAM_MUSIC,
				 sampleRate,
				 AudioFormat.CHANNEL_OUT_MONO,
				 AudioFormat.ENCODING_PCM_16BIT,
				 output.length,
				 AudioTrack.MODE_STATIC);
		
			audioTrack.write(output, 0, output.length);
			// Loops over the first 22050 frames, half a second, indefinitely since the count is
			// -1.
			audioTrack.setLoopPoints(0, sampleRate/duration/2, -1);
			audioTrack.setStereoVolume(0.5f, 0.5f);
			audioTrack.play();
	    } 
	}
	
	/**
	 * Safe to call when no pattern is playing; the field is cleared so the pattern can be started
	 * again.
	 */
	public void stopUltrasoundTestPattern() {
		if (audioTrack != null){
			audioTrack.pause();
			audioTrack.flush(); // To clean data buffer
			audioTrack.release();
			audioTrack = null;
		}
	}
}
