/*
 * Holds one step of a score: its beats value and either the samples that sound together or a rest
 * with null samples. The mixer checks decode progress through minLength and allLoaded. It stores
 * the note's rendered crossfade tail here for the following note to read.
 */
package app.audio.mixer;

public final class Note
{
	private final int beats;
	private final Sample[] samples;
	private final boolean rest;
	
	private Note(int beats, Sample[] samples, boolean rest)
	{
		this.beats = beats;
		this.samples = samples;
		this.rest = rest;
	}
	
	public static Note ofSamples(int beats, Sample... samples)
	{
		return new Note(beats, samples, false);
	}
	
	public static Note rest(int beats)
	{
		return new Note(beats, null, true);
	}
	
	public int getBeats()
	{
		return beats;
	}
	
	public Sample[] getSamples()
	{
		return samples;
	}
	
	public boolean isRest()
	{
		return rest;
	}
	
	private short[] rendered;
	
	public void setRendered(short[] rendered)
	{
		this.rendered = rendered;
	}
	
	public short[] getRendered()
	{
		return rendered;
	}

	public boolean allLoaded()
	{
		boolean loaded = true;
		for(Sample sample : samples)
			loaded &= sample.isLoaded();
		
		return loaded;
	}

	public int minLength()
	{
		// Starts at Integer.MAX_VALUE, so an empty sample array returns that value. Calling this
		// on a rest fails, because its samples are null.
		int length = Integer.MAX_VALUE;
		for(Sample sample : samples)
		{
			int sampleLength = sample.getLength();
			length = length < sampleLength ? length : sampleLength;
		}
		
		return length;
	}
}
