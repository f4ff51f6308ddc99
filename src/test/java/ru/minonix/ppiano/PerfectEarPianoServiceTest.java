/*
 * Drives the piano service through PianoClient. Each test binds with either the default sound-pool
 * player or the new mixer, sends scores over the binder, and checks three things: the broadcasts,
 * the sound ids the shadow SoundPool played, and the PCM the shadow AudioTrack received. In a
 * score, -10 starts single-note steps, -11 starts chords that 0 separates, -12 sets a duration,
 * -13 is a rest and -1 ends the score. A duration d makes a step last 4/d of a plain step, so 2
 * doubles a step and 8 halves it.
 */
package ru.minonix.ppiano;

import static java.util.Arrays.asList;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.minonix.ppiano.PianoClient.ACTION_COMPLETE;
import static ru.minonix.ppiano.PianoClient.ACTION_LOADED;
import static ru.minonix.ppiano.PianoClient.ACTION_STARTED_LOADING;
import static ru.minonix.ppiano.PianoClient.peak;
import static ru.minonix.ppiano.PianoClient.score;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.util.Base64;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The service used as a client app uses it: bind, then transact on the binder. */
@RunWith(RobolectricTestRunner.class)
public class PerfectEarPianoServiceTest {

    /** The Android debug certificate, which SignatureVerifier trusts for any package. */
    private static final String DEBUG_CERTIFICATE = "MIIB5TCCAU6gAwIBAgIETplnYjANBgkqhkiG9w0BAQUFADA3MQswCQYDVQQGEwJVUzEQMA4GA1UEChMHQW5kcm9pZDEWMBQGA1UEAxMNQW5kcm9pZCBEZWJ1ZzAeFw0xMTEwMTUxMDU4NDJaFw00MTEwMDcxMDU4NDJaMDcxCzAJBgNVBAYTAlVTMRAwDgYDVQQKEwdBbmRyb2lkMRYwFAYDVQQDEw1BbmRyb2lkIERlYnVnMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCHR8Norm+o81AQVg8ZYAt5He6AY3TyVvgNDrbWV/qeZ/2DGdedce3HW2yC5sQsVlYcrYorA7uO922RWqzgi3Sxzj48lHujBEemVYO591yewumvUM89GN1wPynetBfXSZspeHaSrKvx3VsekD0jhyBKn0ibHU5REAT34ta0ZIPJgwIDAQABMA0GCSqGSIb3DQEBBQUAA4GBADQPTPz+g5Ui646Ci7WRp9D1h/ua2zJENppTaeD0edNZ5ulS454ORAs+1ayEOaheLq4SkMEOUMV6xvC9Fa08+NttweAIcgVP8zUvb5szow5dYYYnulMiaCmVlNkfSQ73miMe8E9pHwXlwQNwuJsAqsk3X4RUBuqKkzhXhjlr5xng";

    /**
     * A new client for each test clears both shadows' records and makes calls come from the
     * trusted package.
     */
    private final PianoClient client = new PianoClient();

    /** The SoundPool ids of note codes: the shadow numbers the loads from C2 (36) upward. */
    private static List<Integer> soundIds(int... codes) {
        List<Integer> ids = new ArrayList<Integer>();
        for (int code : codes) {
            // For example, code 60 becomes id 25, because the load of code 36 got id 1.
            ids.add(code - 35);
        }
        return ids;
    }

    @Test
    public void defaultPlayerLoadsThenPlaysNotesChordsDurationsAndRestsInOrder() throws Exception {
        client.bind(false, false);
        // A synchronous bind idles the main looper, so both loading broadcasts have already been
        // sent when bind returns.
        assertEquals(asList(ACTION_STARTED_LOADING, ACTION_LOADED), client.broadcasts());
        // Every broadcast must be addressed to the trusted package only.
        for (Intent intent : shadowOf(client.app).getBroadcastIntents()) {
            assertEquals(PianoClient.TRUSTED_PACKAGE, intent.getPackage());
        }

        long start = System.currentTimeMillis();
        // 100 ms a step at tempo 600; after -12 2 the note and the rest take 200 ms each.
        assertTrue(client.play(600, score("-10 60 62 -11 60 64 67 -12 2 -10 65 -13 -1")));
        assertTrue(client.await(ACTION_COMPLETE, 5000));
        // 60, 62 and the chord take 100 ms each, and 65 and the rest take 200 ms each: 700 ms in
        // all.
        assertTrue(System.currentTimeMillis() - start >= 700);
        // The chord's notes sound in score order, and the rest plays nothing.
        assertEquals(soundIds(60, 62, 60, 64, 67, 65), ShadowDeviceSoundPool.played);

        // A 0 ends a chord, and the next chord follows under the same -11. The call runs on a
        // daemon thread, so a score walk that never ends fails the test instead of holding it.
        ShadowDeviceSoundPool.played.clear();
        // Clearing the recorded broadcasts lets the next await see only this playback's
        // completion.
        shadowOf(client.app).clearBroadcastIntents();
        FutureTask<Boolean> chords =
                new FutureTask<Boolean>(() -> client.play(600, score("-11 60 64 0 62 65 0 -1")));
        Thread caller = new Thread(chords);
        caller.setDaemon(true);
        caller.start();
        assertTrue(chords.get(5, SECONDS));
        assertTrue(client.await(ACTION_COMPLETE, 5000));
        assertEquals(soundIds(60, 64, 62, 65), ShadowDeviceSoundPool.played);
    }

    @Test
    public void asyncBindLoadsC2ToE6OnAThread() throws Exception {
        // With async, bind returns before loading ends, so the test waits for the loaded broadcast
        // itself.
        client.bind(false, true);
        assertTrue(client.await(ACTION_LOADED, 5000));
        assertEquals(asList(ACTION_STARTED_LOADING, ACTION_LOADED), client.broadcasts());
        // Tempo 6000 gives 10 ms a step, playing the lowest (36) and the highest (88) loaded
        // codes.
        assertTrue(client.play(6000, score("-10 36 88 -1")));
        assertTrue(client.await(ACTION_COMPLETE, 5000));
    }

    @Test
    public void scoreWithANoteNotLoadedIsRefused() throws Exception {
        client.bind(false, false);
        // 89 in a step and 96 in a chord are outside the loaded range, so play returns false.
        assertFalse(client.play(600, score("-10 60 89 -1")));
        assertFalse(client.play(600, score("-11 60 96 -1")));
        // The pause gives a wrongly started playback time to sound, so an empty record shows the
        // refused score played no note at all.
        Thread.sleep(200);
        assertTrue(ShadowDeviceSoundPool.played.isEmpty());
    }

    @Test
    public void stopEndsDefaultPlayback() throws Exception {
        client.bind(false, false);
        // 200 ms a step at tempo 300.
        assertTrue(client.play(300, score("-10 60 62 64 65 67 69 71 72 -1")));
        // The stop comes 100 ms into the first 200 ms step.
        Thread.sleep(100);
        client.stop();
        int played = ShadowDeviceSoundPool.played.size();
        // A cancelled playback still reports that it finished, at its next step.
        assertTrue(client.await(ACTION_COMPLETE, 1000));
        // 400 ms spans two more steps, which would each have played a note if the stop had no
        // effect.
        Thread.sleep(400);
        // A step that was already under way may still sound its note.
        assertTrue(ShadowDeviceSoundPool.played.size() <= played + 1);
    }

    @Test
    public void preloadPlaysTheItem() throws Exception {
        client.bind(false, false);
        // preload returns no result, yet the score is still expected to play.
        client.preload(600, score("-10 60 -1"));
        assertTrue(client.await(ACTION_COMPLETE, 5000));
        assertEquals(soundIds(60), ShadowDeviceSoundPool.played);
    }

    @Test
    public void onlyTrustedCallersPlay() throws Exception {
        client.bind(false, false);
        // The package of the calling uid is not installed, so the call is refused.
        client.callAs("com.example.unknown");
        assertFalse(client.play(600, score("-10 60 -1")));
        // An installed package whose certificate is three arbitrary bytes is refused too.
        install("ru.minonix.pear", new byte[] {1, 2, 3});
        assertFalse(client.play(600, score("-10 60 -1")));
        Thread.sleep(200);
        assertTrue(ShadowDeviceSoundPool.played.isEmpty());

        install("com.example.debug", Base64.decode(DEBUG_CERTIFICATE, Base64.DEFAULT));
        assertTrue(client.play(600, score("-10 60 -1")));
        assertTrue(client.await(ACTION_COMPLETE, 5000));
    }

    /**
     * Installs a package with the given single certificate and maps the calling uid to it.
     */
    private void install(String packageName, byte[] certificate) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = new Signature[] {new Signature(certificate)};
        shadowOf(client.app.getPackageManager()).installPackage(info);
        client.callAs(packageName);
    }

    @Test
    public void newMixerDecodesAll72Samples() {
        // With the new mixer, a synchronous bind decodes every sample before it returns.
        client.bind(true, false);
        assertEquals(asList(ACTION_STARTED_LOADING, ACTION_LOADED), client.broadcasts());
        int decoded = 0;
        // Each log under the Sample tag counts as one decoded sample; a message starting with
        // Failed fails the test with that message as its text.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Sample")) {
            assertFalse(item.msg, item.msg.startsWith("Failed"));
            decoded++;
        }
        assertEquals(72, decoded);
        assertTrue(ShadowLog.getLogsForTag("SampleDecoderLibvorbis").isEmpty());
    }

    @Test
    public void newMixerWritesTheScoresLengthOfPcmThenCompletes() throws Exception {
        client.bind(true, false);
        // Counts the pool threads before playing, so the check below measures only threads the
        // score started.
        long threads = decoderThreads();
        assertTrue(client.play(120, score("-10 60 -11 60 64 -13 -12 8 -10 67 -1")));
        assertTrue(client.await(ACTION_COMPLETE, 10000));
        // The mixer's decoder pool ends with the score.
        for (int i = 0; i < 100 && decoderThreads() > threads; i++) {
            Thread.sleep(10);
        }
        assertEquals(threads, decoderThreads());

        // 22050 samples a step at tempo 120; 11025 for the note after -12 8.
        short[] pcm = ShadowDeviceAudioTrack.written();
        // Tempo 120 gives 500 ms, or 22050 samples at 44100 Hz, a step. Note 60, the chord and the
        // rest take one step each; 67 after -12 8 takes 22050 × 4/8 = 11025. That is 77175 in all.
        assertEquals(3 * 22050 + 11025, pcm.length);
        assertTrue(peak(pcm, 0, 44100) > 5000);
        // The rest, from 44100 to 66150, must be pure silence.
        assertEquals(0, peak(pcm, 44100, 66150));
        assertTrue(peak(pcm, 66150, 77000) > 5000);
        // The last 100 values of the final note are expected to be close to silent.
        assertTrue(peak(pcm, pcm.length - 100, pcm.length) < 50);

        shadowOf(client.app).clearBroadcastIntents();
        ShadowDeviceAudioTrack.clearWritten();
        // A score holding only -1 writes no PCM but still sends completion.
        assertTrue(client.play(120, score("-1")));
        assertTrue(client.await(ACTION_COMPLETE, 5000));
        assertEquals(0, ShadowDeviceAudioTrack.written().length);
    }

    /** Live threads of the default pool factory, which the mixer decodes on. */
    private static long decoderThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getName().startsWith("pool-")).count();
    }

    @Test
    public void stopEndsMixerPlaybackWithoutCompletion() throws Exception {
        client.bind(true, false);
        // One second a step at tempo 60.
        assertTrue(client.play(60, score("-10 60 62 64 65 -1")));
        Thread.sleep(500);
        client.stop();
        Thread.sleep(300);
        int written = ShadowDeviceAudioTrack.written().length;
        Thread.sleep(300);
        // Unchanged length over 300 ms shows that writing ended after the stop.
        assertEquals(written, ShadowDeviceAudioTrack.written().length);
        assertTrue(written < 2 * 44100);
        // Unlike the default player, a stopped mixer playback sends no completion.
        assertFalse(client.broadcasts().contains(ACTION_COMPLETE));
    }
}
