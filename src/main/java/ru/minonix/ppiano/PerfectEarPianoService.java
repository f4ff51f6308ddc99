/*
 * Bound Android service that plays AudioItems for other apps over a binder and hands all audio
 * work to a ScorePlayer mixer. The first start or bind intent picks the mixer kind and creates it;
 * onBind then loads its sounds and returns the single binder built in the constructor. Remote play
 * calls must pass isCallerAuthorized, which checks the calling uid's package and signing
 * certificate. Unbinding schedules a ShutdownHandler message that stops the service after 30
 * seconds unless a rebind cancels it, and the mixer reports playback and loading events back here,
 * which are sent out as broadcasts.
 */
package ru.minonix.ppiano;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import ru.minonix.ppiano.util.SignatureEncoder;
import ru.minonix.ppiano.mixer.MixerScorePlayer;
import ru.minonix.ppiano.mixer.ScorePlayer;
import ru.minonix.ppiano.mixer.SoundPoolScorePlayer;

public class PerfectEarPianoService extends Service
                                    implements PlaybackListener {    

    /**
     * The base Binder interface.
     */
    private PerfectEarPianoStub binder;

    /**
     * A handler to asynchronously shutdown the service.
     */
    private ShutdownHandler shutdownHandler;

    /**
     * A ScorePlayer that acts as the actual mixer.
     */
    private ScorePlayer mixer;

    public PerfectEarPianoService() {
        this.binder = new PerfectEarPianoBinder(this);
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("PerfectEarPianoService", "onCreate");
        shutdownHandler = new ShutdownHandler(this);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        mixer.release();
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ensureMixer(intent);
        // The system does not recreate the service after killing it; clients bring it back by
        // starting or binding again.
        return START_NOT_STICKY;
    }

    /**
     * Returns the Package manager package for the calling process.
     */
    private String getCallingPackage() {
        // Gives the uid of the process whose binder call is being handled; outside a transaction
        // this is the service's own uid.
        int callingUid = Binder.getCallingUid();
        PackageManager packageManager = getPackageManager();
        if (packageManager != null) {
            String[] packages = packageManager.getPackagesForUid(callingUid);
            // A uid shared by several packages is rejected, because the checks below need a single
            // package name.
            if (packages != null && packages.length == 1) {
                return packages[0];
            }
        }

        return null;
    }

    /**
     * Determines if the caller is a trusted application.
     */
    final boolean isCallerAuthorized() {
        String callerPackage = getCallingPackage();
        if (callerPackage != null) {							
        	// This one package name is accepted without its signatures being read.
        	if ("com.evilduck.musiciankit".equals(callerPackage))
        		return true;        	
        	
            try {
                PackageManager packageManager = getPackageManager();
                if (packageManager == null) {
                    return false;
                }

                PackageInfo info =
                    packageManager.getPackageInfo(
                            callerPackage, PackageManager.GET_SIGNATURES);
                Signature[] sigs = info.signatures;
                // Only callers signed with exactly one certificate can pass; its encoded bytes and
                // the package name go to SignatureVerifier.
                if (sigs == null || sigs.length != 1) {
                    return false;
                }
                String signature =
                    SignatureEncoder.encode(sigs[0].toByteArray());
                return SignatureVerifier.isTrustedSignature(
                        signature, callerPackage);
            } catch (PackageManager.NameNotFoundException e) {
                Log.w("PerfectEarPianoService", "Failed retrieving package", e);
            }
        }

        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("PerfectEarPianoService", "onBind");

        ensureMixer(intent);
        // A missing extra means false, so sounds load without the async flag unless the client
        // asks for it.
        boolean async = intent.getBooleanExtra(
                "ru.minonix.pear.EXTRA_ASYNC", false);
        mixer.loadSounds(async);

        return binder;
    }

    @Override
    public void onRebind(Intent intent) {
        Log.d("PerfectEarPianoService", "onRebind");
        // Cancels the pending shutdown that onUnbind posted, so the rebound client keeps the
        // service.
        shutdownHandler.removeMessages(0);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d("PerfectEarPianoService", "onUnbind");
        // Shutdown after 30s of no bindings.
        shutdownHandler.sendEmptyMessageDelayed(0, 30000);
        // Returning true makes the system call onRebind, not onBind, for later binds, and the
        // delayed shutdown is cancelled there.
        return true;
    }

    @Override
    public void onPlaybackComplete() {
        // Sent without a target package, unlike the loading broadcasts below.
        sendBroadcast(new Intent("ru.minonix.pear.ACTION_EX_PLAYBACK_COMPLETE"));
    }

    @Override
    public void onLoadingStarted() {
        Intent intent = new Intent("ru.minonix.pear.ACTION_AUDIO_STARTED_LOADING");
        // Limits delivery to that single package.
        intent.setPackage("com.evilduck.musiciankit");
        sendBroadcast(intent);
    }

    @Override
    public void onAudioLoaded() {
        Intent intent = new Intent("ru.minonix.pear.ACTION_AUDIO_LOADED");
        intent.setPackage("com.evilduck.musiciankit");
        sendBroadcast(intent);
    }

    /**
     * Plays a score using the specified audio item.
     */
    public boolean play(AudioItem audioItem) {
        return mixer.play(audioItem);
    }

    /**
     * Stops the playback of the current score.
     */
    public void stop() {
        mixer.stop();
    }

    /**
     * Ensure that the mixer is set up according to the startup intent.
     */
    private synchronized void ensureMixer(Intent intent) {
        // Read on every call but used only when no mixer exists, so the first intent to arrive
        // fixes the mixer kind for the service's lifetime.
        boolean useNewMixer = intent.getBooleanExtra(
                "ru.minonix.pear.EXTRA_NEW_MIXER", false);

        if (mixer == null) {
            Log.d(
                    "PerfectEarPianoService",
                    "Creating a " +
                    (useNewMixer
                            ? "new mixer."
                            : "sound pool mixer."));
            mixer = useNewMixer 
                    ? new MixerScorePlayer(this)
                    : new SoundPoolScorePlayer(this);
            mixer.initialize();
        }
    }

}
