/*
 * Operations shared by MixerScorePlayer and SoundPoolScorePlayer. The SoundPool player needs
 * initialize before it can load or play.
 */
package ru.minonix.ppiano.mixer;

import ru.minonix.ppiano.AudioItem;

public interface ScorePlayer {
	public abstract void loadSounds(boolean async);

	public abstract boolean play(AudioItem item);

	public abstract void stop();

	public abstract void release();

	public abstract void initialize();
}
