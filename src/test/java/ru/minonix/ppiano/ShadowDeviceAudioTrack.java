/*
 * All tracks append their writes into one static array under the class lock, so tests read
 * everything written, in order. Each write sleeps for as long as its samples last, outside the
 * lock, so playback takes real time and stop tests can see writing halt.
 */
package ru.minonix.ppiano;

import android.media.AudioTrack;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Stands in for the device's AudioTrack output, which Robolectric lacks: each short[] write is
 * recorded and, as on a device, takes as long as its samples last at the track's rate.
 */
@Implements(AudioTrack.class)
public class ShadowDeviceAudioTrack extends ShadowAudioTrack {

    private static short[] written = new short[0];

    private static int count;

    @RealObject
    private AudioTrack track;

    @Implementation
    protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts,
            int format, boolean isBlocking) {
        synchronized (ShadowDeviceAudioTrack.class) {
            // Grows to twice the needed size, so repeated writes copy rarely: a first write of
            // 4096 values into the empty array makes it 8192 long.
            if (count + sizeInShorts > written.length) {
                written = Arrays.copyOf(written, (count + sizeInShorts) * 2);
            }
            System.arraycopy(audioData, offsetInShorts, written, count, sizeInShorts);
            count += sizeInShorts;
        }
        try {
            // For example, 22050 shorts at 44100 Hz sleep 500 ms. The sleep is outside the lock,
            // so other writes and written() are not held up.
            Thread.sleep(sizeInShorts * 1000L / track.getSampleRate());
        } catch (InterruptedException e) {
            // Sets the interrupt flag again so the writing thread can still see it; the call still
            // reports the full size as written.
            Thread.currentThread().interrupt();
        }
        return sizeInShorts;
    }

    /** The PCM written to every track so far. */
    static synchronized short[] written() {
        // Copies only the first count values, so values left over from before a clearWritten are
        // never returned.
        return Arrays.copyOf(written, count);
    }

    static synchronized void clearWritten() {
        count = 0;
    }
}
