package app.audio.mixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
}
