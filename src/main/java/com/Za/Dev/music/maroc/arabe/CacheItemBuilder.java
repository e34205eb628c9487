/*
 * Mutable holder of CacheItem fields, either empty or copied from an item, that build() passes to
 * the CacheItem constructor.
 */
package com.Za.Dev.music.maroc.arabe;

public final class CacheItemBuilder
{
    int progress;
    CacheState state;
    boolean downloaded;
    String path;

    public CacheItemBuilder()
    {
        // Only path gets a default here; progress stays 0, downloaded false and state null until
        // set.
        this.path = "";
    }

    public CacheItemBuilder(CacheItem item)
    {
        this.progress = item.progress;
        this.state = item.state;
        this.downloaded = item.downloaded;
        this.path = item.path;
    }
    
    public CacheItem build()
    {
        return new CacheItem(this);
    }
}
