/*
 * Rebuilds AudioItem objects from a Parcel and allocates typed AudioItem arrays, acting as that
 * class's Parcelable creator.
 */
package com.Za.Dev.music.maroc.arabe;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioItemCreator implements Parcelable.Creator
{
    @Override
    public Object createFromParcel(Parcel in)
    {
        return new AudioItem(in);
    }

    @Override
    public Object[] newArray(int size)
    {
        return new AudioItem[size];
    }        
}
