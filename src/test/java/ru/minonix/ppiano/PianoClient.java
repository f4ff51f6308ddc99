/*
 * Acts as a client app for the tests. The constructor clears both shadows' records and makes calls
 * come from the trusted package. bind() connects to the service and keeps its binder. play,
 * preload and stop write each transaction by hand. Results come back in the reply parcel and as
 * broadcasts, which the shadow application records and await polls. A call made before bind()
 * throws, because binder is still null.
 */
package ru.minonix.ppiano;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

/**
 * Does a client app's part: binds to PerfectEarPianoService, calls it as a given package and
 * sends it AudioItems over the binder, as the app's AIDL proxy writes them.
 */
class PianoClient {

    static final String TRUSTED_PACKAGE = "com.evilduck.musiciankit";

    static final String ACTION_STARTED_LOADING = "ru.minonix.pear.ACTION_AUDIO_STARTED_LOADING";

    static final String ACTION_LOADED = "ru.minonix.pear.ACTION_AUDIO_LOADED";

    static final String ACTION_COMPLETE = "ru.minonix.pear.ACTION_EX_PLAYBACK_COMPLETE";

    /**
     * Every transaction appears to come from this uid; callAs changes only which package the uid
     * maps to.
     */
    private static final int CALLER_UID = 10123;

    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Set by the connection callback, and null until the service connects or after it disconnects.
     */
    IBinder binder;

    PianoClient() {
        ShadowDeviceSoundPool.played.clear();
        ShadowDeviceAudioTrack.clearWritten();
        callAs(TRUSTED_PACKAGE);
    }

    /** Binds with the given extras and returns once the service is connected. */
    IBinder bind(boolean newMixer, boolean async) {
        Intent intent = new Intent(app, PerfectEarPianoService.class)
                .putExtra("ru.minonix.pear.EXTRA_NEW_MIXER", newMixer)
                .putExtra("ru.minonix.pear.EXTRA_ASYNC", async);
        app.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binder = service;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                binder = null;
            }
        }, Context.BIND_AUTO_CREATE);
        // Idling the main looper runs the service's creation and the connection callback, so
        // binder is set by the time bind returns.
        shadowOf(Looper.getMainLooper()).idle();
        return binder;
    }

    void callAs(String packageName) {
        // The service sees this uid as the calling uid, and the shadow package manager maps it to
        // packageName.
        ShadowBinder.setCallingUid(CALLER_UID);
        shadowOf(app.getPackageManager()).setPackagesForUid(CALLER_UID, packageName);
    }

    boolean play(int tempo, byte... score) throws RemoteException {
        Parcel reply = send(PerfectEarPianoStub.TRANSACTION_play, tempo, score);
        // After send has read the exception header, the reply holds the result as an int, where
        // any nonzero value means true.
        return reply.readInt() != 0;
    }

    void preload(int tempo, byte... score) throws RemoteException {
        send(PerfectEarPianoStub.TRANSACTION_preload, tempo, score);
    }

    void stop() throws RemoteException {
        // With a null score, only the interface token is written, with no AudioItem after it.
        send(PerfectEarPianoStub.TRANSACTION_stop, 0, null);
    }

    private Parcel send(int code, int tempo, byte[] score) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken("ru.minonix.ppiano.IPerfectEarPianoService");
        if (score != null) {
            // An AudioItem in its Parcel form: a present flag, then key, tempo, length and bytes.
            data.writeInt(1);
            data.writeInt(0);
            data.writeInt(tempo);
            data.writeInt(score.length);
            data.writeByteArray(score);
        }
        binder.transact(code, data, reply, 0);
        // An exception the service wrote into the reply is thrown here, as an AIDL proxy would
        // throw it.
        reply.readException();
        // Only data is recycled; the reply is returned so the caller can read the result.
        data.recycle();
        return reply;
    }

    /** The actions of the broadcasts sent so far, in order. */
    List<String> broadcasts() {
        List<String> actions = new ArrayList<String>();
        // Copying the list first means a broadcast sent from a playback thread during the loop
        // does not disturb the iteration.
        for (Intent intent : new ArrayList<Intent>(shadowOf(app).getBroadcastIntents())) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    /** Waits up to millis for a broadcast with the action; true once it was sent. */
    boolean await(String action, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // Polls every 10 ms and also matches broadcasts sent before the call, so tests clear the
        // record before waiting for the same action twice.
        while (!broadcasts().contains(action)) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(10);
        }
        return true;
    }

    /** The largest absolute value in pcm[from, to). */
    static int peak(short[] pcm, int from, int to) {
        int peak = 0;
        for (int i = from; i < to; i++) {
            // The short is widened to int first, so the absolute value of -32768 is 32768.
            peak = Math.max(peak, Math.abs(pcm[i]));
        }
        return peak;
    }

    /** Turns "-10 60 62 -1" into score bytes. */
    static byte[] score(String text) {
        // Splits on any run of whitespace; a token that is not a number from -128 to 127 throws
        // NumberFormatException.
        String[] codes = text.trim().split("\\s+");
        byte[] bytes = new byte[codes.length];
        for (int i = 0; i < codes.length; i++) {
            bytes[i] = Byte.parseByte(codes[i]);
        }
        return bytes;
    }
}
