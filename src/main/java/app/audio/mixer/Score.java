package app.audio.mixer;

import java.util.ArrayList;
import java.util.List;

public final class Score
{
	private int bpm;
	/**
	 * The notes, played in order. getNotes returns this live list.
	 */
	List<Note> notes = new ArrayList<Note>();
	
	public Score(int bpm)
	{
		this.bpm = bpm;
	}
	
	public List<Note> getNotes()
	{
		return notes;
	}
	
	public int getBpm()
	{
		return bpm;
	}
}
