/*
 * Parcelable that carries a key, a tempo and a byte array of samples between processes;
 * writeToParcel and the Parcel constructor use the same order (key, tempo, length, then bytes) and
 * must stay aligned.
 */
package ru.minonix.ppiano;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * Data encapsulation for audio score data.  This is the object that is
 * passed via AIDL via the play() method.
 */
public class AudioItem implements Parcelable {

    /** Simple version of audio item. */
    private int version = 0;

    /** Key for this audio item. */
    private int key;

    /** Tempo of the item. */
    private int tempo;

    /** Sample data for the audio item. */
    private byte[] samples;
    
    public AudioItem() {
    	this(0, 0);
    }

    public AudioItem(int key, int tempo) {
        this.key = key;
        this.tempo = tempo;
        // A default item holds 20 samples, each set to -1.
        this.samples = new byte[20];
        Arrays.fill(samples, (byte)-1);
    }

    AudioItem(Parcel in) {
        key = in.readInt();
        tempo = in.readInt();
        // Allocates exactly the written length so that readByteArray finds an array of matching
        // size.
        samples = new byte[in.readInt()];
        in.readByteArray(samples);
    }

    public int getTempo() {
        return tempo;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(key);
        dest.writeInt(tempo);
        dest.writeInt(samples.length);
        dest.writeByteArray(samples);
    }
    
    public byte[] getSamples() {
        return samples;
    }

    /**
     * Android looks up the static field named CREATOR to unparcel this type.
     */
    public static final Parcelable.Creator<AudioItem> CREATOR = new AudioItemCreator();

    @Override
    public String toString() {
        // The key is left out of this text.
        return   "Tempo: " + tempo + "; "
               + Arrays.toString(samples);
    }
}
