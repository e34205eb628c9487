/*
 * Runs in the background over the player's playlist to bring the cache service's records in line
 * with the files on disk and with what the audio service is playing. It clears downloaded flags
 * for files that are gone or when caching is off, starts preloads for queued entries, marks the
 * current entry as streaming, playing or paused, and stops other playing entries. doInBackground
 * returns whether any record changed, and onPostExecute then refreshes the list adapter so the
 * rows redraw.
 */
package com.Za.Dev.music.maroc.arabe;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class RefreshCacheTask extends AsyncTask
{

    RefreshCacheTask()
    {
    }

    @Override
    protected final Object doInBackground(Object aobj[])
    {
        // Without a playlist or a cache service nothing can be checked, so the task reports no
        // change.
        if(RefreshCacheTask.this.player.playlist == null || RefreshCacheTask.this.player.audioCacheService == null)
        {
            return new Boolean(false);
        } else
        {
            // Both preferences are read once, so a change made during the pass takes effect on the
            // next run.
            boolean cachingEnabled = CachePreferences.isCachingEnabled();
            boolean preloadEnabled = CachePreferences.isPreloadEnabled();
            boolean changed = false;
            if(RefreshCacheTask.this.player.audioService != null)
            {
                // The current item is only meaningful when the service plays this same playlist.
                // Otherwise samePlaylist is false, and the samePlaylist && isCurrent checks treat
                // no item as current.
                boolean samePlaylist = RefreshCacheTask.this.player.playlist.isSamePlaylist(RefreshCacheTask.this.player.audioService.getPlaylist());
                int count;
                AudioItem currentItem;
                if(samePlaylist)
                {
                    currentItem = RefreshCacheTask.this.player.audioService.getCurrentItem();
                } else
                {
                    currentItem = AudioItem.empty();
                }
                count = RefreshCacheTask.this.player.playlist.size();
                // The loop checks isCancelled before each item; records already updated stay
                // updated when it stops early.
                for(int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem entry = RefreshCacheTask.this.player.playlist.getItem(i);
                    if(entry != null)
                    {
                        String url = entry.getUri();
                        boolean isCurrent = entry.isSame(currentItem);
                        if(RefreshCacheTask.this.player.audioCacheService.contains(url))
                        {
                            CacheItem cacheitem = RefreshCacheTask.this.player.audioCacheService.getItem(url);
                            if(cacheitem.isDownloaded())
                            {
                                boolean fileCached = false;
                                // fileCached stays false when caching is disabled, so every
                                // downloaded entry is then marked not downloaded, even if its file
                                // exists.
                                if(cachingEnabled)
                                    fileCached = RefreshCacheTask.this.player.isTrackCached(url);
                                if(!fileCached)
                                {
                                    RefreshCacheTask.this.player.audioCacheService.setDownloaded(url, false);
                                    changed = true;
                                }
                            }
                            CacheState cachestate = cacheitem.getState();
                            // Preload starts a download only for cacheable, non-local entries and
                            // does not set changed; with preload on, a QUEUED entry also skips the
                            // stale-state check below.
                            if(preloadEnabled && cachestate == CacheState.QUEUED)
                            {
                                if(entry.isCacheable() && !entry.getSourceType().isLocal())
                                    RefreshCacheTask.this.player.audioCacheService.download(entry.getUri(), false, false);
                            } else
                            if((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!samePlaylist || !isCurrent))
                            {
                                // A PLAYING or STREAMING record that is not the current item is
                                // reset to STOPPED; when the service plays another playlist, every
                                // such record is stopped.
                                RefreshCacheTask.this.player.audioCacheService.setStatus(url, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current entry's status follows the service even when the cache
                        // service has no record for its URL: playing and streaming gives
                        // STREAMING, playing otherwise PLAYING, paused PAUSED; any other state
                        // leaves it unchanged.
                        if(samePlaylist && isCurrent)
                            if(RefreshCacheTask.this.player.audioService.isPlaying())
                            {
                                if(RefreshCacheTask.this.player.audioService.isStreaming())
                                {
                                    RefreshCacheTask.this.player.audioCacheService.setStatus(url, CacheState.STREAMING);
                                    changed = true;
                                } else
                                {
                                    RefreshCacheTask.this.player.audioCacheService.setStatus(url, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else
                            if(RefreshCacheTask.this.player.audioService.isPaused())
                            {
                                RefreshCacheTask.this.player.audioCacheService.setStatus(url, CacheState.PAUSED);
                                changed = true;
                            }
                    }
                }

            } else
            {
                // Without the audio service no entry can be current, so only the downloaded flags
                // are reconciled.
                int count = RefreshCacheTask.this.player.playlist.size();
                for(int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem entry = RefreshCacheTask.this.player.playlist.getItem(i);
                    if(entry != null)
                    {
                        String url = entry.getUri();
                        if(RefreshCacheTask.this.player.audioCacheService.contains(url) && RefreshCacheTask.this.player.audioCacheService.getItem(url).isDownloaded())
                        {
                            boolean fileCached = false;
                            if(cachingEnabled)
                                fileCached = RefreshCacheTask.this.player.isTrackCached(url);
                            if(!fileCached)
                            {
                                RefreshCacheTask.this.player.audioCacheService.setDownloaded(url, false);
                                changed = true;
                            }
                        }
                    }
                }

            }
            return new Boolean(changed);
        }
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        Boolean boolean1 = (Boolean)obj;
        // A cancelled run or a false result skips the adapter refresh.
        if(!isCancelled() && boolean1.booleanValue())
        {
            BaseAdapter baseadapter = (BaseAdapter)player.getListAdapter();
            if(baseadapter != null)
                baseadapter.notifyDataSetChanged();
        }
    }

    Audio63964 player;
}
