/*
 * Loads note sounds from the app's assets into the player's SoundPool, from octave 2 up to E6, and
 * stores each returned sound id under its note name in soundIds. SoundPool completes each load
 * later, and SoundLoadListener marks it as done. An IOException ends the loop, skips the finish
 * notice and is only logged.
 */
package ru.minonix.ppiano.mixer;

import android.content.res.AssetFileDescriptor;
import android.os.Process;
import android.util.Log;

import java.io.IOException;

class SoundLoaderThread extends Thread {

	final SoundPoolScorePlayer player;

	SoundLoaderThread(SoundPoolScorePlayer player) {
		this.player = player;
	}

	@Override
	public void run() {
		// Only its own thread drops to background; a sync load runs on the caller's thread.
		if (Thread.currentThread() == this)
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

		try {
			Log.d(SoundPoolScorePlayer.class.getSimpleName(),
					"Starting loading sounds...");
			player.notifyLoadingStarted();
			long begin = System.currentTimeMillis();
			int i = 0;
			for (int j = 2; j <= 6; j++) {
				for (String noteName : SoundPoolScorePlayer.noteNames) {

					// For example, "G#%d" with 3 gives "G#3", which is read from
					// "samples/G#3.ogg".
					String nameWithOctave = String.format(noteName, j);

					// nothing above E6 is loaded
					if ("F6".equals(nameWithOctave)) {
						break;
					}

					final String soundPath = "samples/" + nameWithOctave + ".ogg";

					AssetFileDescriptor afd = player.context.getResources()
							.getAssets().openFd(soundPath);


					int soundId = player.soundPool.load(afd, 1);
					afd.close();
					player.soundIds.put(nameWithOctave, soundId);
					i++;
				}
			}
			long end = System.currentTimeMillis();
			Log.d(SoundPoolScorePlayer.class.getSimpleName(), i
					+ " sounds loaded in " + (end - begin) + " ms.");
			player.notifyLoadingFinished();
		} catch (IOException e) {
			Log.e(SoundPoolScorePlayer.class.getSimpleName(), "Error loading", e);
		}
	}
}
