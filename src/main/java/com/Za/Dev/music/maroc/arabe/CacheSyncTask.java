/*
 * Brings every playlist item's cache entry in line with the cache preferences and the player
 * service on a background thread, then redraws the list if any entry was written. Downloaded flags
 * are cleared unless caching is on and the item is still cached. When the player service is bound,
 * queued items may start downloading, and the service's current item gets its playing, streaming
 * or paused state.
 */
package com.Za.Dev.music.maroc.arabe;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/* Synchronizes the cache states of the playlist items with the player. **/
final class CacheSyncTask extends AsyncTask<Object, Object, Object>
{
	/**
	 * Assigned from outside before execution, because doInBackground and onPostExecute both read
	 * it.
	 */
	Audio63981 activity;
	
	@Override
	protected final Object doInBackground(final Object[] arg0)
	{
		// Becomes true on any write to the cache service below, and decides whether onPostExecute
		// refreshes the list.
		boolean changed = false;
		if (activity.playlist != null && activity.cacheService != null)
		{
			final boolean cachingEnabled = CachePreferences.isCachingEnabled();
			final boolean preloadEnabled = CachePreferences.isPreloadEnabled();
			
			if (activity.audioService != null)
			{
				// When the service plays another playlist, isMatchingPlaylist is false, so playing
				// or streaming rows are reset to STOPPED and no row gets a new state.
				final boolean isMatchingPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
				final AudioItem current = (isMatchingPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty());
				
				final int count = activity.playlist.size();
				for (int i = 0; i < count && !this.isCancelled(); i++)
				{
					final AudioItem item = activity.playlist.getItem(i);
					if (item != null)
					{
						final String id = item.getUri();
						final boolean matchingItem = item.isSame(current);
						
						if (activity.cacheService.contains(id))
						{
							final CacheItem cacheItem = activity.cacheService.getItem(id);
							if (cacheItem.isDownloaded())
							{
								// A downloaded flag is cleared unless retention is on and the item
								// is cached.
								if ((!cachingEnabled) || (!activity.isCached(id)))
								{
									changed = true;
									activity.cacheService.setDownloaded(id, false);
								}
							}
							
							final CacheState cacheState = cacheItem.getState();
							// Queued items start only with preloading enabled, and only if
							// cacheable and not local.
							if (preloadEnabled && cacheState == CacheState.QUEUED)
							{
								// Start downloading queued items
								if (item.isCacheable())
								{
									if (!item.getSourceType().isLocal())
									{
										activity.cacheService.download(item.getUri(), false, false);
									}
								}
							}
							else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING)
							{
								// Example: the service is playing row 3 of this playlist, so row
								// 5, still marked PLAYING, has matchingItem false and is set to
								// STOPPED.
								if (!isMatchingPlaylist || !matchingItem)
								{
									changed = true;
									activity.cacheService.setStatus(id, CacheState.STOPPED);
								}
							}
						}
						
						// Runs even for items without a cache entry; a player that is neither
						// playing nor paused leaves the current item's state as it was.
						if (isMatchingPlaylist && matchingItem)
						{
							if (activity.audioService.isPlaying())
							{
								if (activity.audioService.isStreaming())
								{
									changed = true;
									activity.cacheService.setStatus(id, CacheState.STREAMING);
								}
								else
								{
									changed = true;
									activity.cacheService.setStatus(id, CacheState.PLAYING);
								}
							}
							else
							{
								if (activity.audioService.isPaused())
								{
									changed = true;
									activity.cacheService.setStatus(id, CacheState.PAUSED);
								}
							}
						}
					}
				}
			}
			else
			{
				// Without the player service only the downloaded flags are reconciled, and states
				// are left untouched.
				final int count = activity.playlist.size();
				for (int i = 0; i < count && !this.isCancelled(); i++)
				{
					final AudioItem item = activity.playlist.getItem(i);
					if (item != null)
					{
						final String id = item.getUri();
						
						if (activity.cacheService.contains(id))
						{
							final CacheItem cacheItem = activity.cacheService.getItem(id);
							if (cacheItem.isDownloaded())
							{
								if ((!cachingEnabled) || (!activity.isCached(id)))
								{
									changed = true;
									activity.cacheService.setDownloaded(id, false);
								}
							}
						}
					}
				}
			}
		}
		
		return new Boolean(changed);
	}
	
	@Override
	protected final void onCancelled() {}
	
	@Override
	protected final void onPostExecute(final Object result)
	{
		/* If changed, update the view. */
		final Boolean changed = (Boolean)result;
		// doInBackground always returns a Boolean, so the unboxing here is defined; a cancelled
		// task skips the refresh.
		if (!this.isCancelled() && changed)
		{
			final BaseAdapter baseAdapter = (BaseAdapter)activity.getListAdapter();
			if (baseAdapter != null)
			{
				baseAdapter.notifyDataSetChanged();
			}
		}
	}
};
