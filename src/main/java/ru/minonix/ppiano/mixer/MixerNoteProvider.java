/*
 * Maps a note code to its Sample: ScoreCompiler.noteName turns the code into a name, and the
 * player's cache supplies the Sample.
 */
package ru.minonix.ppiano.mixer;

import app.audio.mixer.Sample;

class MixerNoteProvider implements NoteProvider {

	final MixerScorePlayer player;

	MixerNoteProvider(MixerScorePlayer player) {
		this.player = player;
	}

	@Override
	public Sample sampleFor(byte midiCode) {
		return player.getSample(ScoreCompiler.noteName(midiCode));
	}

}
