/*
 * Collects notes and rests in call order through chained add calls. build copies them into a new
 * Score with the bpm.
 */
package app.audio.mixer;

import java.util.LinkedList;
import java.util.List;

public class ScoreBuilder
{
	final List<Note> notes = new LinkedList<Note>();
	final int beats;
	final int bpm;
	
	public ScoreBuilder(int bpm, int beats)
	{
		this.bpm = bpm;
		this.beats = beats;
	}
	
	public ScoreBuilder addNote(int beats, Sample sample)
	{
		notes.add(Note.ofSamples(beats, sample));
		return this;
	}
	
	public ScoreBuilder addSamples(int beats, Sample... samples)
	{
		notes.add(Note.ofSamples(beats, samples));
		return this;
	}
	
	public ScoreBuilder addRest(int beats)
	{
		notes.add(Note.rest(beats));
		return this;
	}
	
	public Score build()
	{
		Score score = new Score(bpm);
		// Copies the notes, so later add calls leave scores that were already built unchanged.
		score.notes.addAll(notes);
		return score;
	}
}
