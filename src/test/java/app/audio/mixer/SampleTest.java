/*
 * Checks how Sample decodes audio in two ways. One test loads a real Ogg asset through Robolectric
 * resources. The other feeds PCM straight to a DecoderCallback, without a decoder, to check how
 * quiet tails are cut off.
 */
package app.audio.mixer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SampleTest {

    @Test
    public void loadDecodesTheOggAssetIntoTrimmedPcm() {
        Sample sample = Sample.create("A4", RuntimeEnvironment.getApplication().getResources());
        sample.load();
        assertTrue(sample.isLoaded());
        // One second at 44100 Hz, less its trailing near-silence.
        assertTrue(sample.getLength() > 40000 && sample.getLength() <= 44100);
        assertEquals(sample.getLength(), sample.data.length);
    }

    @Test
    public void decodeEndTrimsTheQuietTailOfAnyLength() {
        // All 1000 values are zero, so the whole sample counts as quiet tail and is trimmed to
        // length 0.
        Sample quiet = decoded(new short[1000]);
        assertEquals(0, quiet.getLength());

        // 135000 values of 900 (three times 45000), with no quiet value anywhere, must keep every
        // value.
        short[] full = new short[3 * 45000];
        Arrays.fill(full, (short) 900);
        assertEquals(full.length, decoded(full).getLength());

        // The mixer read the length 4 before the trim and mixes only what is left.
        Sample tail = decoded(new short[] {900, -700, 300, 0});
        // The test expects the trailing 300 and 0 to fall under the trim threshold and -700 not
        // to, leaving 900 and -700.
        assertEquals(2, tail.getLength());
        double[] buffer = new double[4];
        tail.mixInto(buffer, 0, 4);
        // Four positions are mixed but only the two kept values are added; positions 2 and 3 stay
        // 0.
        assertArrayEquals(new double[] {900, -700, 0, 0}, buffer, 0);
    }

    /**
     * Calls the decode callbacks by hand: one PCM chunk, then the finish, after which the sample
     * is expected to hold its trimmed length. No resources are passed, since nothing is read from
     * an asset.
     */
    private static Sample decoded(short[] pcm) {
        Sample sample = Sample.create("A4", null);
        DecoderCallback callback = new DecoderCallback(new SampleLoader(sample, true, 0));
        callback.onPcmData(pcm, pcm.length);
        callback.onDecodeFinished();
        return sample;
    }
}
