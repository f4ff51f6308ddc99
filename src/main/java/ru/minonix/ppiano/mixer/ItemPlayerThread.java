/*
 * Plays an AudioItem's byte-coded score through the SoundPool player, one step at a time. run
 * reads each note, chord or rest into a NoteGroup and plays it. It then sleeps for the current
 * step length and hands the previous group to the player's handler, which stops it 100 ms later,
 * so consecutive notes overlap briefly. cancel takes the same lock as the swap of currentNote,
 * stops the group stored there and makes the loop end before the next step plays.
 */
package ru.minonix.ppiano.mixer;

import android.util.Log;

import ru.minonix.ppiano.AudioItem;

class ItemPlayerThread extends Thread {

	final SoundPoolScorePlayer player;

	private AudioItem item;
	/**
	 * Set by cancel from another thread and checked once per step.
	 */
	private volatile boolean cancelled = false;

	private NoteGroup currentNote;


	public ItemPlayerThread(SoundPoolScorePlayer player,AudioItem item) {
		super("ItemPlayerThread");
		this.player=player;
		this.item = item;
	}

	public synchronized void cancel() {
		cancelled = true;
		if(currentNote!=null) {
			currentNote.stopNotes();
		}
	}
	
	@Override
	public void run() {
		byte command = -1;
		final byte noteDelimiter = 0;
		final byte chord = -11;
		final byte singleNote = -10;
		final byte noteDuration = -12;
		final byte rest = -13;
		final byte noteScoreEnd = -1;

		// how long a played note keeps sounding after the next step starts
		int baseMelodyDelay = 100;

		int noteTempo = item.getTempo();

		byte[] samples = item.getSamples();
		int i = 0;
		int scoreLength = samples.length;
		// The default step is one beat. At 120 bpm, 60000 / 120 = 500 ms, and a tempo of 0 throws
		// ArithmeticException.
		int sleepMillis = 60000 / noteTempo;

		NoteGroup group = null;

		outer: while (i < scoreLength) {
			byte code = samples[i];

			// The end marker still schedules a stop for the last group, because nothing after it
			// would.
			if (code == noteScoreEnd) {
				if (group != null) {
					player.handler.sendMessageDelayed(
							player.handler.obtainMessage(0, group),
							baseMelodyDelay);
				}
				break outer;
			}

			// values <= -10 are commands; all but a rest apply to the values that follow
			if (code <= -10) {
				command = code;
				if (code != rest) {
					i++;
					continue outer;
				}
			}

			// The group from the previous step is stopped 100 ms from now, while the new step
			// starts.
			if (group != null) {
				player.handler.sendMessageDelayed(
						player.handler.obtainMessage(0, group),
						baseMelodyDelay);
			}

			switch (command) {
			case rest:
				group = new NoteGroup(player);
				i++;
				break;
			case noteDuration:
				i++;
				// A duration value d sets the step to one beat times 4/d. At 120 bpm, a value of 8
				// gives 500 / (8 / 4) = 250 ms, and no sleep is taken for this value.
				sleepMillis = (int) (60000.0 / noteTempo / (code / 4.0));
				continue outer;
			case chord:
				group = new NoteGroup(player);

				while ((i < samples.length) && (samples[i] > noteDelimiter)) {
					group.noteCodes.add((int) samples[i++]);
				}
				// the delimiter that ends the chord is passed over
				if ((i < samples.length) && (samples[i] == noteDelimiter)) {
					i++;
				}
				break;
			case singleNote:
				
				group = new NoteGroup(player);
				group.noteCodes.add((int) code);
				i++;
				break;
			}

			// The check and the store share cancel's lock, so cancel stops whichever group was
			// stored here last.
			synchronized (this) {

				if (cancelled) {
					break outer;
				}

				currentNote = group;

			}

			if (group != null) {
				group.playNotes();
			}

			try {
				sleep(sleepMillis);
			} catch (InterruptedException e) {
				Log.e(SoundPoolScorePlayer.class.getSimpleName(),
						"Failed sleeping thread", e);
			}

		}

		// Reached both after a normal end and after a cancel, so the listener hears of either.
		player.notifyPlaybackFinished();
	}
}
