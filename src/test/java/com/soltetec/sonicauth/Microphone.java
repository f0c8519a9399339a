package com.soltetec.sonicauth;

import com.soltetec.sonicauth.commands.AudioManager;
import com.soltetec.sonicauth.network.NetRequest;

import org.robolectric.shadows.ShadowAudioRecord;

import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/** Makes Robolectric's microphone (ShadowAudioRecord) hear a sound, over and over. */
public final class Microphone {

    /**
     * The samples of the session's sound: the WAV at the address getOTPData answers (NetRequest
     * pointed at the server, as SessionManager's setSonicAuthServerUrl, setAppUsername, setAppKey do).
     */
    public static short[] sessionSound(String sessionId, String password) throws Exception {
        // getOTPData answers the address of the WAV as a String.
        try (InputStream in = new URL((String) NetRequest.getOTPData(sessionId, password)).openStream()) {
            byte[] wav = in.readAllBytes();
            // Assumes a plain 44-byte WAV header with 16-bit little-endian samples; an odd last
            // byte is dropped. For example, 1044 bytes give 500 samples.
            short[] samples = new short[(wav.length - 44) / 2];
            ByteBuffer.wrap(wav, 44, wav.length - 44).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
            return samples;
        }
    }

    /** Count samples at the rate of the tones summed, each at about a fifth of full scale. */
    public static short[] tones(int rate, int count, double... hz) {
        short[] samples = new short[count];
        for (int n = 0; n < count; n++) {
            double sum = 0;
            for (double f : hz) {
                sum += Math.sin(2 * Math.PI * f * n / rate);
            }
            samples[n] = (short) (6000 * sum);
        }
        return samples;
    }

    /** The microphone hears the session's sound. */
    public static void hearSession(String sessionId, String password) throws Exception {
        hear(sessionSound(sessionId, password));
    }

    /** The microphone hears the parts one after the other, over and over, from the next read on. */
    public static void hear(short[]... parts) {
        // The parts are joined into one array, read in a loop.
        int length = 0;
        for (short[] part : parts) {
            length += part.length;
        }
        final short[] sound = new short[length];
        int at = 0;
        for (short[] part : parts) {
            System.arraycopy(part, 0, sound, at, part.length);
            at += part.length;
        }
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // The position survives between reads, so each read goes on where the last one stopped
            // and wraps to the start. At least one sample is needed; an empty sound fails on the
            // first read.
            int position;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++, position = (position + 1) % sound.length) {
                    data[offset + i] = sound[position];
                }
                // Always reports a full read, never a short or blocking one.
                return size;
            }
        });
    }

    /** True while SessionManager holds a scan, which stopScanSound then stops. */
    public static boolean scanning() {
        // Reads the field directly, which works because this class is in SessionManager's package.
        return SessionManager.getInstance().scanSound != null;
    }

    /**
     * Stops every scan, also one whose worker has not begun recording yet, and waits until no
     * worker of SessionManager runs or reads the microphone any more.
     */
    public static void awaitStopped() throws InterruptedException {
        // A worker may begin recording after a stop, so stopping repeats while any thread is
        // inside a SessionManager inner class or AudioManager.startRecord; 1000 rounds of 10 ms
        // bound the wait at about ten seconds.
        for (int i = 0; i < 1000 && Thread.getAllStackTraces().values().stream().anyMatch(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().startsWith(SessionManager.class.getName() + "$")
                || frame.getClassName().equals(AudioManager.class.getName()) && frame.getMethodName().equals("startRecord"))); i++) {
            SessionManager.getInstance().stopScanSound();
            AudioManager.getInstance().stopRecord();
            Thread.sleep(10);
        }
    }
}
