/*
 * Remote calls that PerfectEarPianoStub dispatches; play and preload take an AudioItem, and only
 * play returns a result.
 */
package ru.minonix.ppiano;

import android.os.IInterface;

public interface IPerfectEarPianoService extends IInterface {
    boolean play(ru.minonix.ppiano.AudioItem audioItem);

    void stop();

    void preload(ru.minonix.ppiano.AudioItem audioItem);
}
