package ru.minonix.ppiano;

/**
 * A simple listener that mixers can use to notify the service of playback
 * and loading events.
 */
public interface PlaybackListener {

    /**
     * Called to notify that playback has completed.
     */
    void onPlaybackComplete();

    /**
     * Called by the mixer to notify the service that it has started
     * loading audio samples.
     */
    void onLoadingStarted();

    /**
     * Called by the mixer to notify the service that audio samples are loaded.
     */
    void onAudioLoaded();
}
