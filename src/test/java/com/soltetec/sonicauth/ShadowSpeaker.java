package com.soltetec.sonicauth;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The speaker (Robolectric's ShadowAudioTrack) also taking 16-bit samples written as shorts, as
 * the ultrasonic test pattern is: Robolectric only takes bytes, so a static track written with
 * shorts would never be ready to play. Use with @Config(shadows = ShadowSpeaker.class).
 */
@Implements(AudioTrack.class)
public class ShadowSpeaker extends ShadowAudioTrack {
    @Implementation
    protected int native_write_short(short[] samples, int offset, int count, int format, boolean blocking) {
        // Two bytes per sample in native order, the layout the short array has in memory.
        ByteBuffer bytes = ByteBuffer.allocate(2 * count).order(ByteOrder.nativeOrder());
        bytes.asShortBuffer().put(samples, offset, count);
        // The byte count written is halved, as a short write reports samples.
        return native_write_byte(bytes.array(), 0, 2 * count, format, blocking) / 2;
    }
}
