/*
 * Receives decoded PCM in chunks and, after them, the end of decoding.
 */
package app.audio.mixer;

public interface DecodeCallback
{
	public void onPcmData(short[] data, int length);
	public void onDecodeFinished();
}
