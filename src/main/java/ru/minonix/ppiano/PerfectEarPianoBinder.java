/*
 * Binder that forwards remote calls to its owning service: play reaches the mixer only when
 * isCallerAuthorized passes and otherwise returns false, stop is forwarded directly, and preload
 * reuses play.
 */
package ru.minonix.ppiano;

class PerfectEarPianoBinder extends PerfectEarPianoStub {

    final PerfectEarPianoService service;

    PerfectEarPianoBinder(PerfectEarPianoService service) {
        this.service = service;
    }

    @Override
    public boolean play(AudioItem audioItem) {
        return service.isCallerAuthorized() && service.play(audioItem);
    }

    @Override
    public void stop() {
        service.stop();
    }

    @Override
    public void preload(AudioItem audioItem) {
        play(audioItem);
    }
}
