package org.xiph.vorbis.decoder;

import com.jcraft.jogg.Packet;
import com.jcraft.jogg.Page;
import com.jcraft.jogg.StreamState;
import com.jcraft.jogg.SyncState;
import com.jcraft.jorbis.Block;
import com.jcraft.jorbis.Comment;
import com.jcraft.jorbis.DspState;
import com.jcraft.jorbis.Info;

/**
 * Stand-in for the native libvorbis binding's decoder: reads an Ogg Vorbis stream through a
 * DecodeFeed, decodes it with JOrbis and hands the feed 16-bit PCM, channels interleaved. A stream
 * whose headers can't be read ends without stop().
 */
public class VorbisDecoder {

    private static final int CHUNK = 4096;

    public void startDecoding(DecodeFeed feed) {
        SyncState sync = new SyncState();
        StreamState stream = new StreamState();
        Page page = new Page();
        Packet packet = new Packet();
        Info info = new Info();
        Comment comment = new Comment();
        DspState dsp = new DspState();
        Block block = new Block(dsp);
        sync.init();
        info.init();
        comment.init();

        feed.startReadingHeader();
        byte[] bytes = new byte[CHUNK];
        float[][][] pcm = new float[1][][];
        int[] index = null;
        short[] out = new short[0];
        int headers = 0;
        boolean end = false;
        while (!end) {
            int read = feed.readVorbisData(bytes, CHUNK);
            if (read <= 0) {
                break;
            }
            int offset = sync.buffer(read);
            System.arraycopy(bytes, 0, sync.data, offset, read);
            sync.wrote(read);
            while (!end && sync.pageout(page) == 1) {
                if (headers == 0) {
                    stream.init(page.serialno());
                }
                stream.pagein(page);
                while (stream.packetout(packet) == 1) {
                    if (headers < 3) {
                        if (info.synthesis_headerin(comment, packet) < 0) {
                            return;
                        }
                        if (++headers == 3) {
                            dsp.synthesis_init(info);
                            block.init(dsp);
                            index = new int[info.channels];
                            feed.start(new DecodeStreamInfo(info.rate, info.channels));
                        }
                        continue;
                    }
                    if (block.synthesis(packet) == 0) {
                        dsp.synthesis_blockin(block);
                    }
                    int samples;
                    while ((samples = dsp.synthesis_pcmout(pcm, index)) > 0) {
                        int count = samples * info.channels;
                        if (out.length < count) {
                            out = new short[count];
                        }
                        for (int channel = 0; channel < info.channels; channel++) {
                            float[] values = pcm[0][channel];
                            for (int i = 0; i < samples; i++) {
                                int value = (int) (values[index[channel] + i] * 32767.0f);
                                out[i * info.channels + channel] =
                                        (short) Math.max(-32768, Math.min(32767, value));
                            }
                        }
                        feed.writePCMData(out, count);
                        dsp.synthesis_read(samples);
                    }
                }
                end = page.eos() != 0;
            }
        }
        if (headers == 3) {
            feed.stop();
        }
    }
}
