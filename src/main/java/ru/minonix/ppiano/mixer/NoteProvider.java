/*
 * Source of the Sample for a note code, used by ScoreCompiler when building a Score.
 */
package ru.minonix.ppiano.mixer;

import app.audio.mixer.Sample;

interface NoteProvider {
	public Sample sampleFor(byte midiCode);
}
