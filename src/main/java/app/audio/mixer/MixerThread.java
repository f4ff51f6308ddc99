/*
 * Thread whose run calls the mixer's mixScore on this thread.
 */
package app.audio.mixer;

class MixerThread
extends Thread
{
	final Mixer mixer;
	
	MixerThread(Mixer mixer)
	{
		this.mixer = mixer;
	}
	
	@Override
	public void run()
	{
		mixer.mixScore();
	}
}
