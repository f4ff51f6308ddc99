/*
 * Drives the service's lifecycle with a ServiceController and simulated main-looper time. One test
 * checks that the service stops itself 30 seconds after the last unbind and that a rebind cancels
 * a pending stop. The other checks that a start command creates the player.
 */
package ru.minonix.ppiano;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ServiceLifecycleTest {

    @Test
    public void stopsItself30SecondsAfterTheLastUnbindUnlessRebound() {
        ServiceController<PerfectEarPianoService> controller =
                Robolectric.buildService(PerfectEarPianoService.class).create().bind();
        controller.unbind();
        // 20 s after unbinding, the rebind comes before any stop is due; another 20 s brings the
        // total to 40 s, which must not stop the service.
        ShadowLooper.idleMainLooper(20, SECONDS);
        controller.rebind();
        ShadowLooper.idleMainLooper(20, SECONDS);
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());

        controller.unbind();
        // The 30 s count starts again at the second unbind: 29 s is too short, and the 30th second
        // stops the service.
        ShadowLooper.idleMainLooper(29, SECONDS);
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());
        ShadowLooper.idleMainLooper(1, SECONDS);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void startCommandCreatesThePlayerThatDestroyReleases() {
        ServiceController<PerfectEarPianoService> controller =
                Robolectric.buildService(PerfectEarPianoService.class).create().startCommand(0, 1);
        // The second log entry under the service's tag must show that the start command chose the
        // sound pool player; destroy then only has to run without throwing.
        assertEquals("Creating a sound pool mixer.",
                ShadowLog.getLogsForTag("PerfectEarPianoService").get(1).msg);
        controller.destroy();
    }
}
