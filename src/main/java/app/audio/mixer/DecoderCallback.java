package app.audio.mixer;

/**
 * Passes decoder output into the sample that owns the loader.
 */
class DecoderCallback
implements DecodeCallback
{
	final SampleLoader loader;
	
	DecoderCallback(SampleLoader loader)
	{
		this.loader = loader;
	}

	@Override
	public void onPcmData(short[] data, int length)
	{
		loader.sample.append(data, length);
	}

	@Override
	public void onDecodeFinished()
	{
		synchronized(loader.sample.lock)
		{
			loader.sample.loading = false;
			loader.sample.loaded = true;
			
			// Trim trailing near-silence from the decoded data
			int i = loader.sample.length - 1;
			// Walks back from the last value while values stay within ±500. The new length ends
			// with the last louder value, or is 0 when none is louder.
			while(i >= 0 && loader.sample.data[i] <= 500 && loader.sample.data[i] >= -500)
				-- i;
			loader.sample.length = i + 1;
			
			// Copies to the exact size, dropping spare capacity.
			short[] data = new short[loader.sample.length];
			System.arraycopy(loader.sample.data, 0, data, 0, loader.sample.length);
			loader.sample.data = data;
		}
	}
}
