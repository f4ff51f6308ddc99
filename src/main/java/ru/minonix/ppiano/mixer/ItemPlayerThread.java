package ru.minonix.ppiano.mixer;

import android.util.Log;

import ru.minonix.ppiano.AudioItem;

class ItemPlayerThread extends Thread {

	final SoundPoolScorePlayer player;

	private AudioItem item;
	private volatile boolean cancelled = false;

	private NoteGroup currentNote;


	public ItemPlayerThread(SoundPoolScorePlayer player,AudioItem item) {
		super("ItemPlayerThread");
		this.player=player;
		this.item = item;
	}

	/**
	 * Synchronized with the step in run, so a group is either stopped here or never played.
	 */
	public synchronized void cancel() {
		cancelled = true;
		if(currentNote!=null) {
			currentNote.stopNotes();
		}
	}
	
	@Override
	public void run() {
		final byte pause = -1;
		byte command = -1;
		final byte noteDelimiter = 0;
		final byte noteDurationTime = -11;
		final byte single_note = -10;
		final byte tempo = -12;
		final byte pause_base = -13;
		final byte noteScoreEnd = -1;

		// how long a played note keeps sounding after the next step starts
		int baseMelodyDelay = 100;

		int noteTempo = item.getTempo();

		byte[] samples = item.getSamples();
		int i = 0;
		int notes_len = samples.length;
		// One beat per step. For example, tempo 120 gives 500 ms. A tempo of 0 throws
		// ArithmeticException.
		int sleepMillis = 60000 / noteTempo;

		NoteGroup group = null;

		outer: while (i < notes_len) {
			byte it = samples[i];

			// The last group also gets its delayed stop.
			if ((it == pause) || (it == noteScoreEnd)) {
				if (group != null) {
					player.handler.sendMessageDelayed(
							player.handler.obtainMessage(0, group),
							baseMelodyDelay);
				}
				break outer;
			}

			// values <= -10 are commands; all but a rest apply to the values that follow
			if (it <= -10) {
				command = it;
				if (it != pause_base) {
					i++;
					continue outer;
				}
			}

			// The previous group is stopped 100 ms later, so it overlaps slightly with the next
			// one.
			if (group != null) {
				player.handler.sendMessageDelayed(
						player.handler.obtainMessage(0, group),
						baseMelodyDelay);
			}

			switch (command) {
			case pause_base:
				// A rest is an empty group: nothing sounds, but the step still sleeps.
				group = new NoteGroup(player);
				i++;
				break;
			case tempo:
				i++;
				// A value of 4 keeps one beat. With tempo 120 and value 8: 60000 / 120 / 2 = 250
				// ms.
				sleepMillis = (int) (60000.0 / noteTempo / (it / 4.0));
				continue outer;
			case noteDurationTime:
				group = new NoteGroup(player);

				while ((i < samples.length) && (samples[i] > noteDelimiter)) {
					group.noteCodes.add((int) samples[i++]);
				}
				// the delimiter that ends the chord is passed over
				if ((i < samples.length) && (samples[i] == noteDelimiter)) {
					i++;
				}
				break;
			case single_note:
				
				group = new NoteGroup(player);
				group.noteCodes.add((int) it);
				i++;
				break;
			}

			synchronized (this) {

				if (cancelled) {
					break outer;
				}

				currentNote = group;

			}

			if (group != null) {
				group.playNotes();
			}

			// cancel does not interrupt the sleep, so a cancel takes effect within one step.
			try {
				sleep(sleepMillis);
			} catch (InterruptedException e) {
				Log.e(SoundPoolScorePlayer.class.getSimpleName(),
						"Failed sleeping thread", e);
			}

		}

		// This is also reached after a cancel.
		player.notifyPlaybackFinished();
	}
}
