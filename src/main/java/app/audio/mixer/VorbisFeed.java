/*
 * Connects the Vorbis decoder to the stream and the callback. The decoder pulls compressed bytes
 * through readVorbisData and pushes PCM through writePCMData, which passes it on to the callback;
 * stop reports that decoding has finished.
 */
package app.audio.mixer;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import org.xiph.vorbis.decoder.DecodeFeed;
import org.xiph.vorbis.decoder.DecodeStreamInfo;

class VorbisFeed
implements DecodeFeed
{
	final InputStream stream;
	final SampleDecoder decoder;
	
	VorbisFeed(SampleDecoder decoder, InputStream stream)
	{
		this.decoder = decoder;
		this.stream = stream;
	}
	
	@Override
	public synchronized int readVorbisData(byte[] buffer, int length)
	{
		try
		{
			int bytesRead = stream.read(buffer, 0, length);
			// Both end of stream (-1) and a read error are returned to the decoder as 0 bytes.
			return (bytesRead == -1) ? 0 : bytesRead;
		}
		catch(IOException e)
		{
			Log.e("SampleDecoderLibvorbis", "Failed reading bytes");
			return 0;
		}
	}

	@Override
	public void startReadingHeader() {}

	@Override
	public void start(DecodeStreamInfo info) {}
	
	@Override
	public synchronized void writePCMData(short[] decodedData, int bufferSize)
	{
		decoder.callback.onPcmData(decodedData, bufferSize);
	}
	
	@Override
	public synchronized void stop()
	{
		decoder.callback.onDecodeFinished();
	}
}
