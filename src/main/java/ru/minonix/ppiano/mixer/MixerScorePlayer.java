/*
 * ScorePlayer that mixes samples itself. play compiles the AudioItem into a Score through
 * MixerNoteProvider and starts a MixerThread that streams the mix. Samples are created on first
 * use and cached by name in getSample, which BackgroundLoader and the provider share. play and
 * stop hold one lock, so a new playback cancels the running thread first. The context must
 * implement PlaybackListener, because the constructor casts it.
 */
package ru.minonix.ppiano.mixer;

import android.content.Context;

import java.util.WeakHashMap;

import app.audio.mixer.Sample;
import app.audio.mixer.Score;
import ru.minonix.ppiano.AudioItem;
import ru.minonix.ppiano.PlaybackListener;

public class MixerScorePlayer implements ScorePlayer {

	private Context context;

	PlaybackListener callback;

	/**
	 * Weak keys: an entry can vanish once its name string is no longer referenced elsewhere, and
	 * getSample then creates the Sample again.
	 */
	private WeakHashMap<String, Sample> cache = new WeakHashMap<String, Sample>();

	public MixerScorePlayer(Context context) {
		this.context = context;
		this.callback = (PlaybackListener) context;
	}

	@Override
	public void initialize() {
	}

	Sample getSample(String name) {
		Sample result = cache.get(name);
		if (result == null) {
			result = Sample.create(name, context.getResources());
			cache.put(name, result);
		}
		return result;
	}

	@Override
	public void loadSounds(boolean async) {

		Runnable loadRunnable = new BackgroundLoader(this);

		if (async) {
			new Thread(loadRunnable).start();
		} else {
			// A sync load blocks the caller until every sample has been loaded.
			loadRunnable.run();
		}

	}

	@Override
	public void release() {
		cache.clear();
	}

	@Override
	public boolean play(AudioItem item) {
		Score score = ScoreCompiler
				.buildScore(item, new MixerNoteProvider(this));

		synchronized (lock) {
			stop();

			playerThread = new MixerThread(this, score);
			playerThread.start();
		}

		return true;
	}

	@Override
	public void stop() {
		synchronized (lock) {
			if (playerThread != null) {
				playerThread.cancel();
				playerThread = null;
			}
		}
	}

	private MixerThread playerThread;

	private final Object lock = new Object();

}
