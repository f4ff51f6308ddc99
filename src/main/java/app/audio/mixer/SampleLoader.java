/*
 * Callable that decodes a sample's asset into the Sample object. Under the sample's lock, it skips
 * the decode when the sample is already loaded, is loading, or a nonzero requested length is
 * already decoded. Otherwise it marks the sample as loading, resets its length and decodes.
 */
package app.audio.mixer;

import android.os.Process;
import android.util.Log;

import java.util.concurrent.Callable;

class SampleLoader
implements Callable<Sample>
{
	final Sample sample;
	final boolean onCallerThread;
	final int length;
	
	SampleLoader(Sample sample, boolean onCallerThread, int length)
	{
		this.sample = sample;
		this.onCallerThread = onCallerThread;
		this.length = length;
	}
	
	@Override
	public Sample call()
	{
		return decode();
	}
	
	public Sample decode()
	{
		// Only the executor path drops to background priority.
		if(! onCallerThread)
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		
		synchronized(sample.lock)
		{
			// Example: a request for 22050 values when 30000 are already decoded returns at once.
			if(sample.isLoaded() || sample.loading || (length != 0 && length <= sample.length))
				return sample;
			
			sample.loading = true;
		}
		
		sample.length = 0;
		sample.decoder = SampleDecoder.create(sample, new DecoderCallback(this));
		
		long start = System.currentTimeMillis();
		sample.decoder.decode();
		long duration = System.currentTimeMillis() - start;
		Log.d("Sample", "Sample decoded in: " + duration);
		
		synchronized(sample.lock)
		{
			sample.loading = false;
		}
		return sample;
	}
}
