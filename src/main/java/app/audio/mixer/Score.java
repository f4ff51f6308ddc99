package app.audio.mixer;

import java.util.ArrayList;
import java.util.List;

public final class Score
{
	private int bpm;
	/**
	 * A raw list of Note, played in order. getNotes returns this live list.
	 */
	List notes = new ArrayList();
	
	public Score(int bpm)
	{
		this.bpm = bpm;
	}
	
	public List getNotes()
	{
		return notes;
	}
	
	public int getBpm()
	{
		return bpm;
	}
}
