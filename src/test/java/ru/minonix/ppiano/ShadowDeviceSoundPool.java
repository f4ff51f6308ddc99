/*
 * Each pool numbers its own loads and streams from 1 and calls the load-complete listener right
 * away, inside _load. Plays from every pool go into one shared list, which tests compare with
 * expected sound ids.
 */
package ru.minonix.ppiano;

import android.media.SoundPool;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * Stands in for the device's SoundPool, which Robolectric lacks: a load from a file descriptor
 * gets the next sound id (from 1) and its load-complete callback, and each play is recorded.
 */
@Implements(SoundPool.class)
public class ShadowDeviceSoundPool extends ShadowSoundPool {

    /** The sound ids played by every pool, in order. */
    static final List<Integer> played = Collections.synchronizedList(new ArrayList<Integer>());

    @RealObject
    private SoundPool pool;

    /**
     * Kept so that _load can call the listener back; while none is set, loads return ids with no
     * callback.
     */
    private SoundPool.OnLoadCompleteListener listener;

    private int lastSoundId;

    private int lastStreamId;

    @Override
    @Implementation
    protected void setOnLoadCompleteListener(SoundPool.OnLoadCompleteListener listener) {
        this.listener = listener;
        // Passing the listener to super as well keeps the base shadow's record of it.
        super.setOnLoadCompleteListener(listener);
    }

    @Implementation
    protected int _load(FileDescriptor fd, long offset, long length, int priority) {
        // The counter belongs to each pool, so two pools would both hand out id 1.
        int soundId = ++lastSoundId;
        if (listener != null) {
            // Status 0 reports success, and the callback runs before _load returns its id.
            listener.onLoadComplete(pool, soundId, 0);
        }
        return soundId;
    }

    @Override
    @Implementation
    protected int _play(int soundId, float leftVolume, float rightVolume, int priority, int loop,
            float rate, int playerIId) {
        // The list is synchronized, so playback threads can add to it while a test reads it.
        played.add(soundId);
        // Volume, priority, loop and rate are ignored; stream ids only count up.
        return ++lastStreamId;
    }
}
