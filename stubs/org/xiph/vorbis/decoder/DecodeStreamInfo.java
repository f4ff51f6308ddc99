package org.xiph.vorbis.decoder;

/**
 * Stand-in for the native libvorbis binding: the format of a stream, read from its headers.
 */
public class DecodeStreamInfo {

    public final long sampleRate;

    public final long channels;

    public DecodeStreamInfo(long sampleRate, long channels) {
        this.sampleRate = sampleRate;
        this.channels = channels;
    }
}
