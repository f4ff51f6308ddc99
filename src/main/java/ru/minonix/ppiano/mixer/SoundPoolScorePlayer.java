/*
 * ScorePlayer built on SoundPool. initialize starts a looper thread for NoteStopHandler and
 * creates a six-stream pool. loadSounds fills soundIds through SoundLoaderThread, and
 * SoundLoadListener marks finished loads in loadedSounds. play first checks that every note the
 * item uses is loaded, then replaces any running ItemPlayerThread. Listener calls go back to the
 * context, which must implement PlaybackListener.
 */
package ru.minonix.ppiano.mixer;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.util.SparseBooleanArray;

import java.util.concurrent.ConcurrentHashMap;

import ru.minonix.ppiano.AudioItem;
import ru.minonix.ppiano.PlaybackListener;

public class SoundPoolScorePlayer implements ScorePlayer {

	Context context;
	ConcurrentHashMap<String, Integer> soundIds = new ConcurrentHashMap<String, Integer>();
	/**
	 * Sound ids whose load has completed. SoundLoadListener writes them, isNotLoaded reads them,
	 * and both lock this array.
	 */
	SparseBooleanArray loadedSounds;
	SoundPool soundPool;

	private PlaybackListener callback;

	static final String[] noteNames = { "C%d", "C#%d", "D%d", "D#%d",
			"E%d", "F%d", "F#%d", "G%d", "G#%d", "A%d", "A#%d", "B%d" };

	/**
	 * Created in initialize; ItemPlayerThread posts NoteGroups here for delayed stopping.
	 */
	NoteStopHandler handler;


	private Looper looper;

	public SoundPoolScorePlayer(Context context) {
		this.context = context;
		this.loadedSounds = new SparseBooleanArray(noteNames.length * 6);
		this.callback = (PlaybackListener) context;
	}

	public void initialize() {
		startHandlerThread();

		// At most 6 streams sound at once, including notes still ringing through their 100 ms stop
		// delay.
		soundPool = new SoundPool(6, AudioManager.STREAM_MUSIC, 1);
		soundPool.setOnLoadCompleteListener(new SoundLoadListener(this));
	}

	public void loadSounds(boolean async) {

        Thread thread = new SoundLoaderThread(this);

        Log.d(SoundPoolScorePlayer.class.getSimpleName(), "Async: "+async);

		if (async)
			thread.start();
		else
			thread.run();

    }

	private void startHandlerThread() {
		HandlerThread thread = new HandlerThread(
				"NoteDurationControlThread");
		thread.start();
		looper = thread.getLooper();
		handler = new NoteStopHandler(looper);
	}

	@Override
	public void release() {
		// Quitting the looper drops any stop messages still queued.
		looper.quit();
		soundPool.release();
	}

	String noteName(int noteCode) {
		// Same mapping as ScoreCompiler.noteName: code 24 gives ix 0, note 0 and octave 0, so the
		// name is "C1".
		int baseCode = noteCode(2, 0);
		int ix = noteCode - baseCode;

		int octave = ix / 12;
		int note = ix % 12;
		return String.format(noteNames[note], octave + 1);
	}

	public static int noteCode(int octave, int note) {
		return octave * 12 + note;
	}

	final void notifyPlaybackFinished() {
		callback.onPlaybackComplete();
	}

	final void notifyLoadingStarted() {
		callback.onLoadingStarted();
	}

	final void notifyLoadingFinished() {
		callback.onAudioLoaded();
	}

	@Override
	public boolean play(AudioItem item) {

		// Playback is refused with false while any note the item uses is missing or still loading.
		if (!allSoundsLoaded(item)) {
			Log.d(SoundPoolScorePlayer.class.getSimpleName(), "Not all sounds are loaded!");
			return false;
		}

		synchronized (lock) {
			// The old thread is cancelled but not waited for. It still reports playback finished
			// when its loop ends.
			if (playerThread != null) {
				playerThread.cancel();
			}

			playerThread = new ItemPlayerThread(this, item);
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

	private ItemPlayerThread playerThread;

	/**
	 * Serves only as the monitor for play and stop.
	 */
	private final Object[] lock = new Object[0];

	/**
	 * Walks the score with the same command rules as ItemPlayerThread but only checks the notes.
	 * It returns false at the first note that is not ready, and true for a score with no notes.
	 */
	private boolean allSoundsLoaded(AudioItem item) {
		byte[] samples = item.getSamples();
		final byte noteScoreEnd = -1;
		final byte singleNote = -10;
		final byte noteDuration = -12;
		final byte rest = -13;
		final byte chord = -11;

		byte command = -1;

		int i = 0;
		int scoreLength = samples.length;

		cmd: while (i < scoreLength) {
			byte code = samples[i];

			if (code == noteScoreEnd) {
				break cmd;
			}

			// values <= -10 are commands; all but a rest apply to the values that follow
			if (code <= -10) {
				command = code;
				if (code != rest) {
					i++;
					continue cmd;
				}
			}

			switch (command) {
			case rest:
				i++;
				continue cmd;
			case noteDuration:
				i++;
				continue cmd;
			case chord:

				final byte noteDelimiter = 0;
				while ((i < samples.length) && (samples[i] > noteDelimiter)) {
					if (isNotLoaded(samples[i++])) {
						return false;
					}
				}
				if ((i < samples.length) && (samples[i] == noteDelimiter)) {
					i++;
				}

				continue cmd;
			case singleNote:

				if (isNotLoaded(code)) {
					return false;
				}

				i++;
				continue cmd;
			}
		}

		return true;
	}

	// true when the note has no sound id yet or its sound has not finished loading
	private boolean isNotLoaded(int noteCode) {
		String name = noteName(noteCode);
		synchronized (loadedSounds) {
			// containsKey is tested first, so get never unboxes a missing id.
			return !soundIds.containsKey(name)
					|| !loadedSounds.get(soundIds.get(name), false);
		}
	}
}
