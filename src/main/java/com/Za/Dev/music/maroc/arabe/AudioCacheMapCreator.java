/*
 * Rebuilds AudioCacheMap objects from a Parcel and allocates typed AudioCacheMap arrays, acting as
 * that class's Parcelable creator.
 */
package com.Za.Dev.music.maroc.arabe;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioCacheMapCreator implements Parcelable.Creator
{    
    @Override
    public Object createFromParcel(Parcel in)
    {
        return new AudioCacheMap(in);
    }

    @Override
    public Object[] newArray(int size)
    {
        return new AudioCacheMap[size];
    }
}
