/*
 * Turns an AudioItem's byte-coded score into a mixer Score in one pass over the bytes. Commands
 * -10, -11 and -12 set how later values are read: as single notes, as chords ended by zero, or as
 * note lengths. -13 adds a rest at once, and -1 ends the score. Each note code becomes a Sample
 * through the given NoteProvider. noteName maps a code to a name such as "C#4" for sample lookup.
 */
package ru.minonix.ppiano.mixer;

import java.util.LinkedList;

import app.audio.mixer.Sample;
import app.audio.mixer.Score;
import app.audio.mixer.ScoreBuilder;
import ru.minonix.ppiano.AudioItem;

public class ScoreCompiler {

	public static Score buildScore(AudioItem item, NoteProvider provider) {
		byte command = -1;
		final byte chord = -11;
		final byte singleNote = -10;
		final byte noteDuration = -12;
		final byte rest = -13;


		// The note length passed to ScoreBuilder stays 4 until a duration value replaces it, and
		// it applies to every later note, chord and rest.
		byte duration = 4;
		int noteTempo = item.getTempo();

		byte[] samples = item.getSamples();
		int i = 0;
		int scoreLength = samples.length;
		ScoreBuilder builder = new ScoreBuilder(noteTempo, 4);

		cmd: while (i < scoreLength) {
			byte code = samples[i];

			if (code == -1) {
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
				case rest :
					// A rest takes the current note length, just as notes do.
					builder.addRest(duration);
					i++;
					continue cmd;
				case noteDuration :
					duration = code;
					i++;
					continue cmd;
				case chord :

					final byte noteDelimiter = 0;
					LinkedList<Sample> simultaneousSamples = new LinkedList<Sample>();
					// Consecutive positive codes form one chord. Any value of 0 or less ends it; a 0
					// is passed over.
					while ((i < samples.length) && (samples[i] > noteDelimiter)) {
						simultaneousSamples
								.add(provider.sampleFor(samples[i]));
						i++;
					}
					if ((i < samples.length) && (samples[i] == noteDelimiter)) {
						i++;
					}
					builder.addSamples(duration, simultaneousSamples
							.toArray(new Sample[simultaneousSamples.size()]));
					continue cmd;
				case singleNote :
					builder.addNote(duration, provider.sampleFor(
							code));
					i++;
					continue cmd;
			}

		}

		return builder.build();
	}

	static final String[] noteNames = { "C%d", "C#%d", "D%d", "D#%d", "E%d",
			"F%d", "F#%d", "G%d", "G#%d", "A%d", "A#%d", "B%d" };

	protected static String noteName(int noteCode) {
		// Codes are counted from 24, which is noteCode(2, 0). For example, code 61 gives ix 37,
		// octave 3 and note 1, so "C#%d" with 4 yields "C#4". A code below 24 makes the index
		// negative and throws.
		int baseCode = noteCode(2, 0);
		int ix = noteCode - baseCode;

		int octave = ix / 12;
		int note = ix % 12;
		return String.format(noteNames[note], octave + 1);
	}

	private static int noteCode(int octave, int note) {
		return octave * 12 + note;
	}

}
