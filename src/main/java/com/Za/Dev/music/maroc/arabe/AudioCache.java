/*
 * Declares per-key writes and reads of a download entry's progress, state, file path and
 * downloaded flag. It also declares how a uri is turned into a file name and a full path under the
 * cache directory.
 */
package com.Za.Dev.music.maroc.arabe;

/**
 * The download cache, keyed by a track's uri. AudioCacheMap holds the entries; AudioCacheService
 * passes each call on to its map.
 */
public interface AudioCache {
	CacheItem getItem(String key);

	String getCachePath();

	void setListener(CacheListener listener);

	void setProgress(String key, int progress);

	void setStatusWithProgress(String key, int progress, CacheState status);

	void setStatus(String key, CacheState status);

	void setPath(String key, String path);

	void setDownloaded(String key, boolean downloaded);

	boolean contains(String key);

	boolean isCached(String key);

	CacheState getStatus(String key);

	String getPath(String key);

	String getFileName(String uri);

	String generatePath(String uri);
}
