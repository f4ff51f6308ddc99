/*
 * Mixes a Score's notes in order into 16-bit PCM, writes it to a circular buffer, and runs on a
 * background thread that startThread starts. For each sounding note, mixScore starts asynchronous
 * loads of the note's samples on a four-thread pool. It renders 4096-value chunks as soon as
 * enough data is decoded, so decoding and output overlap. A note followed by another sounding note
 * renders a 441-value tail, and the next note crossfades in from it. The last note, or a note
 * before a rest, fades out instead. The volatile stopped flag, set by stop or at the end of the
 * score, ends the render loops.
 */
package app.audio.mixer;

import android.os.Process;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.audio.buffer.SimpleLockingCircularBuffer;
import app.util.check.Preconditions;

public final class Mixer
{
	/**
	 * After mixScore shuts this pool down, new submits are rejected.
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(4);
	
	private final SimpleLockingCircularBuffer output = new SimpleLockingCircularBuffer();
	private Score score;
	
	private Mixer(Score score)
	{
		this.score = score;
	}
	
	public static Mixer create(Score score)
	{
		Preconditions.requireNonNull(score, "Score must not be null");
		
		return new Mixer(score);
	}
	
	private volatile boolean stopped;
	
	public boolean isStopped()
	{
		return stopped;
	}

	public SimpleLockingCircularBuffer getOutput()
	{
		return output;
	}
	
	public boolean hasOutput()
	{
		return output.getAvailable() > 0;
	}
	
	public void startThread()
	{
		Thread thread = new MixerThread(this);
		thread.setName("Mixer Thread");
		thread.start();
	}
	
	final void mixScore()
	{
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		
		int numNotes = score.getNotes().size();
		
		int noteNum = 0;
		Note previousNote = null;
		for(Note note : score.getNotes())
		{
			boolean fade = (noteNum == numNotes - 1) || score.getNotes().get(noteNum + 1).isRest();
			mixNote(note, previousNote != null ? previousNote.getRendered() : null, fade);
			previousNote = note;
			++ noteNum;
		}
		
		stopped = true;
		// Loads already submitted still run; the pool's threads then end.
		executor.shutdown();
	}
	
	private void mixNote(Note note, short[] preSamples, boolean fadeOut)
	{
		int preSampleIdx = 0;
		Sample[] samples = note.getSamples();
		
		double[] renderedSamplesDouble = new double[4096];
		short[] renderedSamples = new short[4096];
		
		int length = durationInSamples(score, note);
		
		if(! note.isRest())
			preloadSamples(samples, length);
		
		short[] carry = null;
		
		// After the note ends, render a short extra tail that the next note crossfades with
		boolean needCarry = false;
		
		if(! note.isRest())
			for(int offset = 0; ! stopped;)
			{
				int loadedLength = note.minLength();
				boolean loaded = note.allLoaded();
				// Renders only when decoding has passed offset, or for the tail pass. Otherwise
				// the loop checks again until more data arrives.
				if((loadedLength > offset) || needCarry)
				{
					Arrays.fill(renderedSamplesDouble, 0.0);
					
					// Example: a note of length 10000 at offset 8192 renders min(4096, 1808) =
					// 1808 values. The tail pass renders 441.
					int renderNum = Math.min(4096, needCarry ? 441 : length - offset);
					int availableOutput = loadedLength - offset;
					renderNum = Math.min(renderNum, availableOutput);
					
					for(Sample sample : samples)
						sample.mixInto(renderedSamplesDouble, offset, renderNum);
					
					for(int dataOffset = 0; dataOffset < renderNum; ++ dataOffset)
					{
						// Averages the voices, so two samples that each hold 20000 give 20000 and
						// the result stays in short range.
						double sampleOut = renderedSamplesDouble[dataOffset] / samples.length;
						
						// Crossfade from the previous note's tail
						if(preSamples != null && preSampleIdx < preSamples.length)
						{
							// The new note's weight rises from 0 toward 1 across the tail. Halfway
							// through a 441-value tail, both notes weigh about 0.5.
							double sampleTime = (double) preSampleIdx / preSamples.length;
							sampleOut = sampleOut * sampleTime + preSamples[preSampleIdx] * (1.0 - sampleTime);
							++ preSampleIdx;
						}
						
						// Cubic fade out over the last 30% of the note
						if(fadeOut)
						{
							double relTime = (offset + dataOffset) / (double) length;
							if(relTime > 0.7)
							{
								// Example: length 10000 at position 8500 gives relTime 0.85, ft
								// 0.5 and gain 0.125.
								double ft = (1.0 - relTime) / (1.0 - 0.7);
								sampleOut = sampleOut * ft * ft * ft;
							}
						}
						
						renderedSamples[dataOffset] = (short) sampleOut;
					}
					
					if(! needCarry)
						getOutput().write(renderedSamples, 0, renderNum);
					else
					{
						carry = new short[renderNum];
						System.arraycopy(renderedSamples, 0, carry, 0, renderNum);
					}
					offset += renderNum;
				}
				
				if(needCarry)
				{
					note.setRendered(carry);
					break;
				}
				
				// Samples ended before the note: pad the rest with silence
				if(loaded && (offset > 0 && loadedLength <= offset))
				{
					int remaining = length - offset;
					if(remaining > 0)
					{
						short[] silence = new short[remaining];
						getOutput().write(silence, 0, remaining);
					}
					break;
				}
				
				// At the note's end, a fading note stops here. Any other note loops once more with
				// needCarry set to render the tail.
				if(offset >= length)
				{
					if(needCarry || fadeOut)
						break;
					
					needCarry = true;
				}
			}
		else if(note.isRest())
		{
			Arrays.fill(renderedSamples, (short) 0);
			for(int offset = 0; ! stopped && offset < length;)
			{
				int renderNum = Math.min(4096, length - offset);
				
				getOutput().write(renderedSamples, 0, renderNum);
				offset += renderNum;
			}
		}
	}

	private void preloadSamples(Sample[] samples, int length)
	{
		for(Sample sample : samples)
			sample.loadAsync(executor, length);
	}
	
	/**
	 * A beat lasts 60/bpm seconds; that is multiplied by 4 / beats and then by 44100 values per
	 * second. Example: bpm 120 and beats 4 give 0.5 s, which is 22050 values; beats 8 give 11025.
	 */
	private static int durationInSamples(Score score, Note note)
	{
		double beatLength = 60.0 / score.getBpm() * 4.0 / note.getBeats();
		return (int) (beatLength * 44100);
	}
	
	public void stop()
	{
		stopped = true;
	}
}
