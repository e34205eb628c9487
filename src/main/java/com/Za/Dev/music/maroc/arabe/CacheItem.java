/*
 * Immutable, parcelable cache entry holding progress, a state, a downloaded flag and a file path.
 * The Parcel constructor reads the fields in exactly the order writeToParcel writes them, so the
 * two must change together.
 */
package com.Za.Dev.music.maroc.arabe;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One cache entry. It is never changed: AudioCacheMap builds a new one with CacheItemBuilder.
 */
public final class CacheItem implements Parcelable
{
    public static final Parcelable.Creator CREATOR = new CacheItemCreator();

    /**
     * Built from builder defaults, so its state is NONE; empty() returns this one shared instance.
     */
    private static final CacheItem EMPTY = new CacheItemBuilder().build();

    final int progress;
    final CacheState state;
    final boolean downloaded;
    final String path;

    /**
     * A builder's state left at null is stored as NONE.
     */
    CacheItem(CacheItemBuilder builder)
    {
        progress = builder.progress;
        state = builder.state != null ? builder.state : CacheState.NONE;
        downloaded = builder.downloaded;
        path = builder.path;
    }

    CacheItem(Parcel in)
    {
        progress = in.readInt();
        // The state is stored by name, and AudioCacheSaver writes these parcels to files, so
        // renaming a CacheState constant breaks reading saved caches.
        state = CacheState.valueOf(in.readString());
        downloaded = in.readInt() != 0;
        path = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeInt(progress);
        out.writeString(state.name());
        // A boolean is written as 1 or 0, and any nonzero int reads back as true.
        out.writeInt(downloaded ? 1 : 0);
        out.writeString(path);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    static CacheItem empty()
    {
        return EMPTY;
    }

    boolean isDownloaded()
    {
        return downloaded;
    }

    CacheState getState()
    {
        return state;
    }
}
