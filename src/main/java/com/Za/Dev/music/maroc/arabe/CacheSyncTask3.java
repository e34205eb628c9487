package com.Za.Dev.music.maroc.arabe;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Precondition: player must be assigned before execute(), since the constructor leaves it null.
 */
final class CacheSyncTask3 extends AsyncTask
{

    CacheSyncTask3()
    {
    }

    // Brings the cache states of the playlist items in line with the player; returns whether anything changed
    protected final Object doInBackground(Object aobj[])
    {
        boolean flag1 = false;
        if(player.playlist != null && player.audioCacheService != null) {
            // Downloaded entries are unmarked when storage is unavailable or isFileCached is false
            // for the key.
            boolean flag2 = CachePreferences.isCachingEnabled();
            boolean flag3 = CachePreferences.isPreloadEnabled();
            if(player.audioService != null)
            {
                // With a different playlist in the service, the current item is AudioItem.empty(),
                // so no entry counts as current.
                boolean flag = player.playlist.isSamePlaylist(player.audioService.getPlaylist());
                AudioItem audioitem = null;
                if(flag)
                    audioitem = player.audioService.getCurrentItem();
                else
                    audioitem = AudioItem.empty();
                int i = player.playlist.size();
                for(int j = 0; j < i; j++)
                {
                    if(isCancelled())
                        break;
                    AudioItem audioitem1 = player.playlist.getItem(j);
                    if(audioitem1 == null)
                        continue;
                    String s = audioitem1.getUri();
                    boolean flag4 = audioitem1.isSame(audioitem);
                    if(player.audioCacheService.contains(s))
                    {
                        CacheItem cacheitem = player.audioCacheService.getItem(s);
                        if(cacheitem.isDownloaded() && (!flag2 || !player.isFileCached(s)))
                        {
                            player.audioCacheService.setDownloaded(s, false);
                            flag1 = true;
                        }
                        CacheState cachestate = cacheitem.getState();
                        // With preloading on, a QUEUED cacheable item that is not local
                        // starts downloading.
                        if(flag3 && cachestate == CacheState.QUEUED)
                        {
                            if(audioitem1.isCacheable() && !audioitem1.getSourceType().isLocal())
                                player.audioCacheService.download(audioitem1.getUri(), false, false);
                        } else
                        if((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!flag || !flag4))
                        {
                            player.audioCacheService.setStatus(s, CacheState.STOPPED);
                            flag1 = true;
                        }
                    }
                    // Only the current item gets its status set, even when it has no cache entry;
                    // a stopped service leaves it unchanged.
                    if(!flag || !flag4)
                        continue;
                    if(player.audioService.isPlaying())
                    {
                        if(player.audioService.isStreaming())
                        {
                            player.audioCacheService.setStatus(s, CacheState.STREAMING);
                            flag1 = true;
                            continue;
                        }
                        player.audioCacheService.setStatus(s, CacheState.PLAYING);
                        flag1 = true;
                    } else
                    if(player.audioService.isPaused())
                    {
                        player.audioCacheService.setStatus(s, CacheState.PAUSED);
                        flag1 = true;
                    }
                }

            } else
            {
                // Without the audio service only the downloaded marks are checked.
                int k = player.playlist.size();
                for(int l = 0; l < k; l++)
                {
                    if(isCancelled())
                        break;
                    AudioItem audioitem2 = player.playlist.getItem(l);
                    if(audioitem2 == null)
                        continue;
                    String s1 = audioitem2.getUri();
                    if(player.audioCacheService.contains(s1) && player.audioCacheService.getItem(s1).isDownloaded() && (!flag2 || !player.isFileCached(s1)))
                    {
                        player.audioCacheService.setDownloaded(s1, false);
                        flag1 = true;
                    }
                }

            }
        }
        // True when any entry changed, so the list is redrawn only then.
        return new Boolean(flag1);
    }

    protected final void onCancelled()
    {
    }

    protected final void onPostExecute(Object obj)
    {
        Boolean boolean1 = (Boolean)obj;
        // Nothing is refreshed after a cancel, whatever the result.
        if(!isCancelled())
        {
            if(boolean1.booleanValue())
            {
                BaseAdapter baseadapter = (BaseAdapter)player.getListAdapter();
                if(baseadapter != null)
                    baseadapter.notifyDataSetChanged();
            }
        }
    }

    Audio64044 player;
}
