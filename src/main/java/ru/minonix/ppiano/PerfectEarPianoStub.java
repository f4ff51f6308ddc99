/*
 * Server side of the binder protocol. onTransact decodes each incoming transaction code and checks
 * the interface token. It rebuilds any AudioItem argument through its CREATOR and calls the
 * abstract play, stop or preload that a subclass implements. It then writes a no-exception marker
 * and any result into the reply.
 */
package ru.minonix.ppiano;

/**
 * Binder stub for IPerfectEarPianoService.
 */
public abstract class PerfectEarPianoStub extends android.os.Binder
                                          implements IPerfectEarPianoService {

    public PerfectEarPianoStub() {
        // Registers this object under the descriptor, so an in-process queryLocalInterface gets it
        // directly without a parcel round trip.
        attachInterface(this, "ru.minonix.ppiano.IPerfectEarPianoService");
    }

    @Override
    public android.os.IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code,
                              android.os.Parcel data,
                              android.os.Parcel reply,
                              int flags) throws android.os.RemoteException {
        switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString("ru.minonix.ppiano.IPerfectEarPianoService");
                return true;
            }
            case TRANSACTION_play: {
                data.enforceInterface("ru.minonix.ppiano.IPerfectEarPianoService");
                ru.minonix.ppiano.AudioItem _arg0;
                // A leading nonzero int marks an item that follows; 0 passes null to play.
                if ((0!=data.readInt())) {
                    _arg0 = ru.minonix.ppiano.AudioItem.CREATOR.createFromParcel(data);
                }
                else {
                    _arg0 = null;
                }
                boolean _result = this.play(_arg0);
                reply.writeNoException();
                // The boolean result travels as 1 or 0 after the no-exception marker.
                reply.writeInt(_result?1:0);
                return true;
            }
            case TRANSACTION_stop: {
                data.enforceInterface("ru.minonix.ppiano.IPerfectEarPianoService");
                this.stop();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_preload: {
                data.enforceInterface("ru.minonix.ppiano.IPerfectEarPianoService");
                ru.minonix.ppiano.AudioItem _arg0;
                if ((0!=data.readInt())) {
                    _arg0 = ru.minonix.ppiano.AudioItem.CREATOR.createFromParcel(data);
                }
                else {
                    _arg0 = null;
                }
                this.preload(_arg0);
                reply.writeNoException();
                return true;
            }
            default: {
                // Unknown codes fall through to Binder's own handling.
                return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /**
     * These codes must match the caller's proxy: play, preload and stop in that order from
     * FIRST_CALL_TRANSACTION, which differs from the interface's declaration order.
     */
    static final int TRANSACTION_play = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_preload = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_stop = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);

}
