/*
 * Holds the note codes of one score step and the SoundPool stream ids they start. playNotes turns
 * each code into a note name and plays its sound at full volume, recording the stream; codes with
 * no sound id are skipped. stopNotes stops those recorded streams and is called by NoteStopHandler
 * or a cancel.
 */
package ru.minonix.ppiano.mixer;

import android.util.Log;

import java.util.ArrayList;

class NoteGroup {

	final SoundPoolScorePlayer player;

	public NoteGroup(SoundPoolScorePlayer player) {
		this.player = player;
		this.noteCodes = new ArrayList<Integer>(6);
		this.streamIds = new ArrayList<Integer>(6);
	}

	ArrayList<Integer> noteCodes;
	private ArrayList<Integer> streamIds;

	public void stopNotes() {
		for (Integer streamId : streamIds) {
			player.soundPool.stop(streamId);
		}
	}

	public void playNotes() {

		for (Integer noteCode : noteCodes) {
			Log.d(SoundPoolScorePlayer.class.getSimpleName(), "Note code: "
					+ noteCode);
			String noteName = player.noteName(noteCode);
			Log.d(SoundPoolScorePlayer.class.getSimpleName(), "Note name: "
					+ noteName);
			Integer soundId = player.soundIds.get(noteName);

			if (soundId != null) {
				streamIds.add(player.soundPool.play(soundId, 1, 1, 1, 0, 1));
			}

		}

	}
}
