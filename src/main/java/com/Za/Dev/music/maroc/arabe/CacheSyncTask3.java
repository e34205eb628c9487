/*
 * Reconciles the cache service's per-URL records with the player's playlist and playback state off
 * the UI thread. Back on the UI thread, it refreshes the list adapter only when doInBackground
 * reported a change. With a bound audio service, each entry may lose its downloaded mark, start a
 * preload or drop a stale PLAYING or STREAMING state to STOPPED. If the entry is the current item
 * of the same playlist, it takes PLAYING, STREAMING or PAUSED from the service. Without a service,
 * only the downloaded marks are checked.
 */
package com.Za.Dev.music.maroc.arabe;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask3 extends AsyncTask
{

    CacheSyncTask3()
    {
    }

    // Brings the cache states of the playlist items in line with the player; returns whether anything changed
    protected final Object doInBackground(Object aobj[])
    {
        boolean changed = false;
        if(player.playlist != null && player.audioCacheService != null) {
            // Downloaded entries are unmarked when storage is unavailable or isFileCached is false
            // for the key.
            boolean cachingEnabled = CachePreferences.isCachingEnabled();
            boolean preloadEnabled = CachePreferences.isPreloadEnabled();
            if(player.audioService != null)
            {
                // When the service plays another playlist, samePlaylist is false and currentItem
                // becomes AudioItem.empty(). Every entry then skips the status update below,
                // though stale PLAYING or STREAMING states are still reset.
                boolean samePlaylist = player.playlist.isSamePlaylist(player.audioService.getPlaylist());
                AudioItem currentItem = null;
                if(samePlaylist)
                    currentItem = player.audioService.getCurrentItem();
                else
                    currentItem = AudioItem.empty();
                int count = player.playlist.size();
                for(int i = 0; i < count; i++)
                {
                    // Cancellation is checked per entry, so a cancelled task stops mid-list and
                    // returns what changed so far. AsyncTask hands that result to onCancelled
                    // rather than onPostExecute.
                    if(isCancelled())
                        break;
                    AudioItem entry = player.playlist.getItem(i);
                    if(entry == null)
                        continue;
                    String url = entry.getUri();
                    boolean isCurrent = entry.isSame(currentItem);
                    if(player.audioCacheService.contains(url))
                    {
                        CacheItem cacheitem = player.audioCacheService.getItem(url);
                        if(cacheitem.isDownloaded() && (!cachingEnabled || !player.isFileCached(url)))
                        {
                            player.audioCacheService.setDownloaded(url, false);
                            changed = true;
                        }
                        CacheState cachestate = cacheitem.getState();
                        // With preloading on, a QUEUED cacheable item that is not local
                        // starts downloading.
                        if(preloadEnabled && cachestate == CacheState.QUEUED)
                        {
                            if(entry.isCacheable() && !entry.getSourceType().isLocal())
                                player.audioCacheService.download(entry.getUri(), false, false);
                        } else
                        if((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!samePlaylist || !isCurrent))
                        {
                            // Example: an entry left PLAYING after the user moved to another track
                            // is no longer current, so it is reset to STOPPED. changed becomes
                            // true, which later triggers notifyDataSetChanged.
                            player.audioCacheService.setStatus(url, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                    // Only the current item of the playlist the service is playing reaches the
                    // status update below.
                    if(!samePlaylist || !isCurrent)
                        continue;
                    // STREAMING wins over PLAYING because continue skips the PLAYING write. A
                    // service that is neither playing nor paused leaves this entry's status
                    // unchanged.
                    if(player.audioService.isPlaying())
                    {
                        if(player.audioService.isStreaming())
                        {
                            player.audioCacheService.setStatus(url, CacheState.STREAMING);
                            changed = true;
                            continue;
                        }
                        player.audioCacheService.setStatus(url, CacheState.PLAYING);
                        changed = true;
                    } else
                    if(player.audioService.isPaused())
                    {
                        player.audioCacheService.setStatus(url, CacheState.PAUSED);
                        changed = true;
                    }
                }

            } else
            {
                int count = player.playlist.size();
                for(int i = 0; i < count; i++)
                {
                    if(isCancelled())
                        break;
                    AudioItem entry = player.playlist.getItem(i);
                    if(entry == null)
                        continue;
                    String url = entry.getUri();
                    if(player.audioCacheService.contains(url) && player.audioCacheService.getItem(url).isDownloaded() && (!cachingEnabled || !player.isFileCached(url)))
                    {
                        player.audioCacheService.setDownloaded(url, false);
                        changed = true;
                    }
                }

            }
        }
        // The Boolean result is what onPostExecute casts back and tests.
        return new Boolean(changed);
    }

    protected final void onCancelled()
    {
    }

    protected final void onPostExecute(Object obj)
    {
        Boolean boolean1 = (Boolean)obj;
        if(!isCancelled())
        {
            if(boolean1.booleanValue())
            {
                // The adapter is redrawn only on a change, so a pass that changed nothing costs no
                // UI work.
                BaseAdapter baseadapter = (BaseAdapter)player.getListAdapter();
                if(baseadapter != null)
                    baseadapter.notifyDataSetChanged();
            }
        }
    }

    Audio64044 player;
}
