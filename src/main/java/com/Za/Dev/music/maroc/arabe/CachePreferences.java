/*
 * Two static switches for caching: one follows the external storage state, the other is always on.
 */
package com.Za.Dev.music.maroc.arabe;

import android.os.Environment;

final class CachePreferences
{
	/**
	 * The cache folder is on external storage, so caching works only while it is mounted.
	 */
	static boolean isCachingEnabled()
	{
		// Checked on every call, so it follows storage being mounted or unmounted.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Downloads still QUEUED when a list is refreshed are always started again; the download
	 * itself checks isCachingEnabled.
	 */
	static boolean isPreloadEnabled()
	{
		return true;
	}
}
