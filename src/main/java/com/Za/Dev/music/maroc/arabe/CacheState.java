/*
 * Values are stored by name in parcels, so renaming one breaks saved cache files.
 */
package com.Za.Dev.music.maroc.arabe;

/**
 * The state of a cache entry: its download, or the playback of the track it belongs to.
 */
public enum CacheState
{
    NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED
}
