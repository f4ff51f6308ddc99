/*
 * Streams a Score to the speaker. run opens a 16-bit mono 44.1 kHz AudioTrack and starts the
 * Mixer's own thread. It then copies the mixer output into the track in reads of up to 2048
 * samples. The loop ends when cancel is called, or when the mixer has stopped and no output is
 * left.
 */
package ru.minonix.ppiano.mixer;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Process;

import app.audio.mixer.Mixer;
import app.audio.mixer.Score;
import app.util.check.Preconditions;

public class MixerThread extends Thread {

	final MixerScorePlayer player;

	private final Mixer mixer;


	MixerThread(MixerScorePlayer scorePlayer, Score score) {
		this.player = scorePlayer;
		Preconditions.requireNonNull(score);

		this.mixer = Mixer.create(score);
	}

	@Override
	public void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

		int bufSz = AudioTrack.getMinBufferSize(44100,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		AudioTrack trk = new AudioTrack(AudioManager.STREAM_MUSIC, 44100,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
				bufSz, AudioTrack.MODE_STREAM);
		trk.play();
		mixer.startThread();

		final short[] rawSound = new short[1024 * 2];

		// keep writing until cancelled or the mixer has stopped and drained its output
		while (!stopRequested && !(mixer.isStopped() && !mixer.hasOutput())) {
			int size = mixer.getOutput().read(rawSound);
			trk.write(rawSound, 0, size);
		}

		// If the mixer stopped on its own, completion is reported. Otherwise, as after a cancel,
		// the mixer is stopped below and its pending output is dropped before the track is
		// released.
		if (mixer.isStopped()) {
			player.callback.onPlaybackComplete();
		}

		if (!mixer.isStopped()) {
			mixer.stop();
			mixer.getOutput().clear();
		}

		trk.stop();
		trk.release();
	}

	public void cancel() {
		stopRequested = true;
	}

	private volatile boolean stopRequested;

}
