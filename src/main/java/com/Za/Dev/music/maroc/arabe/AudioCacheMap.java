/*
 * Each setter copies the key's current item into a CacheItemBuilder, changes one field and puts
 * the rebuilt item back, which creates the entry if it is absent. Reads of absent keys fall back
 * to CacheItem.empty() rather than null. Only setStatus notifies the listener.
 */
package com.Za.Dev.music.maroc.arabe;

import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The cache entries by uri. It travels to AudioCacheSaver and back from AudioCacheLoader as a
 * parcel; the listener stays behind.
 */
public final class AudioCacheMap implements AudioCache, Parcelable
{
    public static final Parcelable.Creator CREATOR = new AudioCacheMapCreator();

    static final AudioCacheMap EMPTY = new AudioCacheMap();

    private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
    private CacheListener listener;

    AudioCacheMap()
    {
    }

    AudioCacheMap(Parcel in)
    {
        // Reads the count that writeToParcel wrote first, then that many key/item pairs in the
        // same order; a count of 0 or less gives an empty map.
        for (int size = in.readInt(); size > 0; size--)
        {
            items.put(in.readString(), new CacheItem(in));
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet())
        {
            out.writeString(entry.getKey());
            // Each item writes itself right after its key, matching the CacheItem(Parcel) read in
            // the constructor.
            entry.getValue().writeToParcel(out, flags);
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * A builder from the key's entry, or for a new one.
     */
    private CacheItemBuilder edit(String key)
    {
        CacheItem item = items.get(key);
        return item != null ? new CacheItemBuilder(item) : new CacheItemBuilder();
    }

    @Override
    public CacheItem getItem(String key)
    {
        CacheItem item = items.get(key);
        // Absent keys give CacheItem.empty(), so isCached, getStatus and getPath read its fields
        // instead of failing on null.
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public String getCachePath()
    {
        // Resolved from external storage on each call, not stored.
        return new File(Environment.getExternalStorageDirectory(), "Android/data/com.Za.Dev.music.maroc.arabe/cache").getPath();
    }

    @Override
    public void setListener(CacheListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void setProgress(String key, int progress)
    {
        CacheItemBuilder builder = edit(key);
        builder.progress = progress;
        items.put(key, builder.build());
    }

    @Override
    public void setStatusWithProgress(String key, int progress, CacheState status)
    {
        // Progress is stored before the status, so the entry already holds the new progress when
        // onStatusChanged fires.
        setProgress(key, progress);
        setStatus(key, status);
    }

    @Override
    public void setStatus(String key, CacheState status)
    {
        CacheItemBuilder builder = edit(key);
        builder.state = status;
        items.put(key, builder.build());
        if (listener != null)
        {
            // Fires on every setStatus call, even when the state is unchanged.
            listener.onStatusChanged(key, status);
        }
    }

    @Override
    public void setPath(String key, String path)
    {
        CacheItemBuilder builder = edit(key);
        builder.path = path;
        items.put(key, builder.build());
    }

    @Override
    public void setDownloaded(String key, boolean downloaded)
    {
        CacheItemBuilder builder = edit(key);
        builder.downloaded = downloaded;
        items.put(key, builder.build());
    }

    @Override
    public boolean contains(String key)
    {
        // True for any key ever set, even one holding only a path or progress; isCached checks the
        // downloaded flag instead.
        return items.containsKey(key);
    }

    @Override
    public boolean isCached(String key)
    {
        return getItem(key).downloaded;
    }

    @Override
    public CacheState getStatus(String key)
    {
        return getItem(key).state;
    }

    @Override
    public String getPath(String key)
    {
        return getItem(key).path;
    }

    /**
     * The whole uri, encoded, so no two uris share a file.
     */
    @Override
    public String getFileName(String uri)
    {
        return Uri.encode(uri);
    }

    @Override
    public String generatePath(String uri)
    {
        // Example: uri "a b" encodes to "a%20b", giving the cache path followed by "/a%20b".
        return getCachePath() + "/" + getFileName(uri);
    }
}
