package app.audio.mixer;

import android.content.res.Resources;
import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

/**
 * Decoded PCM for one asset. A loader fills it and the mixer reads it; both go through lock.
 */
public class Sample
{
	SampleDecoder decoder;
	private String assetPath;
	private Resources resources;
	
	protected Sample(String assetPath, Resources resources)
	{
		this.assetPath = assetPath;
		this.resources = resources;
	}
	
	public static Sample create(String name, Resources resources)
	{
		// For example, name "kick" gives "samples/kick.ogg".
		String assetPath = "samples/" + name + ".ogg";
		return new Sample(assetPath, resources);
	}
	
	volatile int length;
	boolean loaded;
	volatile boolean loading;
	
	public void loadAsync(ExecutorService executor, int length)
	{
		synchronized(lock)
		{
			// A load already in progress is not submitted again. SampleLoader checks again under
			// the lock.
			if(! loading)
				submitLoad(executor, length);
		}
	}
	
	public void load()
	{
		synchronized(lock)
		{
			if(loading)
				return;
		}
		
		try
		{
			// Runs on the calling thread with length 0, so it decodes unless the sample is already
			// loaded or loading. The caller's thread keeps its priority.
			createLoader(0, true).call();
		}
		catch(Exception e)
		{
			Log.e("Sample", "Failed to load sample " + getAssetPath());
		}
	}
	
	private void submitLoad(ExecutorService executor, int length)
	{
		executor.submit(createLoader(length, false));
	}
	
	private Callable<Sample> createLoader(int length, boolean onCallerThread)
	{
		return new SampleLoader(this, onCallerThread, length);
	}
	
	short[] data = new short[3 * 45000];
	final Object[] lock = new Object[0];
	
	public int getLength()
	{
		return length;
	}
	
	public boolean isLoaded()
	{
		return loaded;
	}
	
	public String getAssetPath()
	{
		return assetPath;
	}
	
	public Resources getResources()
	{
		return resources;
	}

	/**
	 * Adds data[start, start+length) into buffer[0, length). It stops at the loaded length, which
	 * the end of decoding can trim below the length the caller read.
	 */
	public void mixInto(double[] buffer, int start, int length)
	{
		synchronized(lock)
		{
			int outOffset = 0;
			for(int srcOffset = start; srcOffset < (start + length) && srcOffset < this.length; ++ srcOffset, ++ outOffset)
				buffer[outOffset] += data[srcOffset];
		}
	}
	
	void append(short[] samples, int length)
	{
		synchronized(lock)
		{
			ensureCapacity(length);
			System.arraycopy(samples, 0, data, this.length, length);
			this.length += length;
		}
	}
	
	private void ensureCapacity(int size)
	{
		synchronized(lock)
		{
			if(length + size > data.length)
			{
				// Grows to twice the needed size. For example, length 135000 plus size 4096 gives
				// 278192.
				short[] extendedData = new short[(length + size) * 2];
				System.arraycopy(data, 0, extendedData, 0, length);
				data = extendedData;
			}
		}
	}
}
