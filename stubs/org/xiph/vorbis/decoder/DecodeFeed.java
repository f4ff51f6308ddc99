package org.xiph.vorbis.decoder;

/**
 * Stand-in for the native libvorbis binding: what VorbisDecoder reads the Ogg bytes from and
 * hands the decoded 16-bit PCM to.
 */
public interface DecodeFeed {

    /** Reads up to length bytes into the front of buffer; 0 at the end of the stream. */
    int readVorbisData(byte[] buffer, int length);

    /** Called before the stream's headers are read. */
    void startReadingHeader();

    /** Called once the headers are read, before any PCM. */
    void start(DecodeStreamInfo info);

    /** Called with each decoded chunk; bufferSize counts the valid values, channels interleaved. */
    void writePCMData(short[] decodedData, int bufferSize);

    /** Called once after the whole stream is decoded. */
    void stop();
}
