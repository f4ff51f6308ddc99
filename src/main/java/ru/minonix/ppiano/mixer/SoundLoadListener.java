/*
 * Records each sample id that SoundPool reports as loaded in the player's loadedSounds. It locks
 * that array, as isNotLoaded does when reading it, so play can tell which notes are ready.
 */
package ru.minonix.ppiano.mixer;

import android.media.SoundPool;

class SoundLoadListener implements SoundPool.OnLoadCompleteListener {

	final SoundPoolScorePlayer player;

	SoundLoadListener(SoundPoolScorePlayer player) {
		this.player = player;
	}

	@Override
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
		synchronized (player.loadedSounds) {
			player.loadedSounds.append(sampleId, true);
		}
	}
}
