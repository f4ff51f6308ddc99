/*
 * Loads the note samples of a MixerScorePlayer at background priority and tells its callback when
 * loading starts and ends. Each name pattern is filled with an octave, passed to getSample (which
 * creates and caches the Sample), and then load is called on it.
 */
package ru.minonix.ppiano.mixer;

import android.os.Process;
import android.util.Log;

import java.util.Locale;

class BackgroundLoader implements Runnable {

	final MixerScorePlayer player;

	BackgroundLoader(MixerScorePlayer player) {
		this.player = player;
	}

	@Override
	public void run() {

		// A sync load runs on the caller's thread, which gets its priority back at the end.
		int priority = Process.getThreadPriority(Process.myTid());
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

		long begin = System.currentTimeMillis();
		Log.d(MixerScorePlayer.class.getSimpleName(), "Background loading started");
		player.callback.onLoadingStarted();
		for (String noteName : ScoreCompiler.noteNames) {
			// i runs from 1 to 6, so "C#%d" gives "C#1" through "C#6".
			for (int i = 1; i < 7; i++) {
				String nameWithOctave = String.format(Locale.US, noteName, i);
				player.getSample(nameWithOctave).load();
			}
		}
		Log.d(MixerScorePlayer.class.getSimpleName(), "Background loading finished in: " + (System.currentTimeMillis() - begin));
		player.callback.onAudioLoaded();
		Process.setThreadPriority(priority);
	}

}
