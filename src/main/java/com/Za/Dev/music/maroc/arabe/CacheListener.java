/*
 * Callback told when the cache state of a URL changes.
 */
package com.Za.Dev.music.maroc.arabe;

public interface CacheListener {
		void onStatusChanged(String url, CacheState newState);
	}
