/*
 * Stops the NoteGroup carried in each message on the player's looper thread. Messages sent with a
 * delay therefore end notes after a set time.
 */
package ru.minonix.ppiano.mixer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class NoteStopHandler extends Handler {
	public NoteStopHandler(Looper looper) {
		super(looper);
	}

	@Override
	public void handleMessage(Message msg) {
		NoteGroup group = (NoteGroup) msg.obj;
		if (group != null) {
			group.stopNotes();
		}
	}
}
