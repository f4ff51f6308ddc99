/*
 * Parcelable creator that rebuilds an AudioItem through its package-private Parcel constructor and
 * allocates arrays of the requested size.
 */
package ru.minonix.ppiano;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioItemCreator implements Parcelable.Creator<AudioItem> {
    @Override
    public AudioItem createFromParcel(Parcel in) {
        return new AudioItem(in);
    }
    @Override
    public AudioItem[] newArray(int size) {
        return new AudioItem[size];
    }
}
