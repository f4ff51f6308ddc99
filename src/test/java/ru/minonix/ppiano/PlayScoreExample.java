/*
 * Plays one score chosen by system properties, each with a default when unset. It then prints the
 * play result, whether completion came, the broadcasts and, with the new mixer, the amount and
 * peak of the PCM written.
 */
package ru.minonix.ppiano;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Example client: binds to the service as a client app does, plays the score given in -Dscore at
 * -Dtempo and prints what happened. Not part of the plain test run; see README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayScoreExample {

    @Test
    public void play() throws Exception {
        // Sends Robolectric's log output to stdout, so the service's own logs are printed too.
        ShadowLog.stream = System.out;
        PianoClient client = new PianoClient();
        // Replaces the trusted caller the constructor set with the caller property, when that is
        // given.
        client.callAs(System.getProperty("caller", PianoClient.TRUSTED_PACKAGE));
        client.bind(Boolean.getBoolean("newMixer"), Boolean.getBoolean("async"));
        // The wait's result is not checked; play is sent even if loading has not ended within 60
        // s.
        client.await(PianoClient.ACTION_LOADED, 60000);

        boolean result = client.play(Integer.getInteger("tempo", 120),
                PianoClient.score(System.getProperty("score", "-10 60 62 64 -11 60 64 67 -13 -1")));
        System.out.println("play: " + result);
        // The default of -1 means no stop is sent.
        long stopAfter = Long.getLong("stopAfter", -1);
        if (stopAfter >= 0) {
            Thread.sleep(stopAfter);
            client.stop();
            System.out.println("stop sent after " + stopAfter + " ms");
        }
        if (result) {
            // Waits 2 s after a stop and 60 s otherwise; with the new mixer a stopped playback
            // sends no completion, so that message is expected then.
            boolean complete = client.await(PianoClient.ACTION_COMPLETE, stopAfter >= 0 ? 2000 : 60000);
            System.out.println(complete ? "playback complete" : "no completion broadcast");
        }
        System.out.println("broadcasts: " + client.broadcasts());
        if (Boolean.getBoolean("newMixer")) {
            short[] pcm = ShadowDeviceAudioTrack.written();
            System.out.println("PCM samples written: " + pcm.length
                    + ", peak: " + PianoClient.peak(pcm, 0, pcm.length));
        }
    }
}
