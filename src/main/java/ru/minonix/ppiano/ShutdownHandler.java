/*
 * Handler that stops the service when the delayed message queued on unbind is delivered; it runs
 * on the looper of the thread that constructed it.
 */
package ru.minonix.ppiano;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

final class ShutdownHandler extends Handler {
    /**
     * Reference to the service that this handler is shutting down.
     */
    private WeakReference<PerfectEarPianoService> serviceRef;

    /** Constructs a new ShutdownHandler. */
    public ShutdownHandler(PerfectEarPianoService service) {
        // A weak reference, so a message still in the queue does not keep a destroyed service
        // alive.
        this.serviceRef = new WeakReference<PerfectEarPianoService>(service);
    }

    /** Handle the message. */
    @Override
    public void handleMessage(Message message) {
        Log.d("PerfectEarPianoService", "Shutting down server on timeout");
        PerfectEarPianoService service = serviceRef.get();
        if (service != null) {
            service.stopSelf();
        }
    }
}
