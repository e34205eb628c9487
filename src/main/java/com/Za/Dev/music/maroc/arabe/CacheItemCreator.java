/*
 * Rebuilds CacheItem objects from a Parcel and allocates typed CacheItem arrays, acting as that
 * class's Parcelable creator.
 */
package com.Za.Dev.music.maroc.arabe;

import android.os.Parcel;
import android.os.Parcelable;

final class CacheItemCreator implements Parcelable.Creator
{
    @Override
    public Object createFromParcel(Parcel in)
    {
        return new CacheItem(in);
    }

    @Override
    public Object[] newArray(int size)
    {
        return new CacheItem[size];
    }    
}
