/*
 * Opens a sample's asset file and feeds it through a Vorbis decoder, which pushes PCM to the
 * callback by way of a VorbisFeed. Failures to open or read the file are logged rather than
 * thrown, and the raw stream is closed in every case.
 */
package app.audio.mixer;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import app.util.check.Preconditions;
import org.xiph.vorbis.decoder.DecodeFeed;
import org.xiph.vorbis.decoder.VorbisDecoder;

public final class SampleDecoder
{
	private Sample sample;
	final DecodeCallback callback;
	
	private SampleDecoder(Sample sample, DecodeCallback callback)
	{
		this.sample = sample;
		this.callback = callback;
	}
	
	public static SampleDecoder create(Sample sample, DecodeCallback callback)
	{
		Preconditions.requireNonNull(sample, "Sample must not be null");
		Preconditions.requireNonNull(callback, "Callback must not be null");
		
		return new SampleDecoder(sample, callback);
	}
	
	public void decode()
	{
		InputStream rawStream = null;
		try
		{
			rawStream = sample.getResources().getAssets().open(sample.getAssetPath());
			decodeStream(new BufferedInputStream(rawStream));
		}
		catch(IOException e)
		{
			Log.e("SampleDecoderLibvorbis", "Failed reading stream");
		}
		finally
		{
			if(rawStream != null)
				try
				{
					rawStream.close();
				}
				catch(IOException e)
				{
					Log.e("SampleDecoderLibvorbis", "Failed closing stream");
				}
		}
	}
	
	private void decodeStream(InputStream stream)
	{
		// The feed reads compressed bytes from this stream. It forwards decoded data to this
		// decoder's callback field.
		DecodeFeed feed = new VorbisFeed(this, stream);
		VorbisDecoder decoder = new VorbisDecoder();
		decoder.startDecoding(feed);
	}
}
