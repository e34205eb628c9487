package com.Za.Dev.music.maroc.arabe;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Brings cache entries for the player's playlist into line with files on storage and with the
 * service's playback state. It returns TRUE if any entry changed, so the list needs a redraw.
 */
final class RefreshCacheTask extends AsyncTask
{

    RefreshCacheTask()
    {
    }

    @Override
    protected final Object doInBackground(Object aobj[])
    {
        // With no playlist or no cache service there is nothing to sync. FALSE means no redraw.
        if(RefreshCacheTask.this.player.playlist == null || RefreshCacheTask.this.player.audioCacheService == null)
        {
            return new Boolean(false);
        } else
        {
            // Both flags are read once before the loop, so every item is judged against the same
            // storage and download conditions.
            boolean flag = CachePreferences.isCachingEnabled();
            boolean flag1 = CachePreferences.isPreloadEnabled();
            boolean flag2 = false;
            if(RefreshCacheTask.this.player.audioService != null)
            {
                // The current item is only meaningful when the service plays this same playlist.
                // Otherwise flag3 is false, and the flag3 && flag4 checks treat no item as
                // current.
                boolean flag3 = RefreshCacheTask.this.player.playlist.isSamePlaylist(RefreshCacheTask.this.player.audioService.getPlaylist());
                int i;
                AudioItem audioitem;
                if(flag3)
                {
                    AudioService audioservice = RefreshCacheTask.this.player.audioService;
                    audioitem = audioservice.getCurrentItem();
                } else
                {
                    audioitem = AudioItem.empty();
                }
                i = RefreshCacheTask.this.player.playlist.size();
                // The loop stops early when the task is cancelled. Changes already made stay, and
                // onPostExecute skips the redraw.
                for(int j = 0; j < i && !isCancelled(); j++)
                {
                    AudioItem audioitem2 = RefreshCacheTask.this.player.playlist.getItem(j);
                    if(audioitem2 != null)
                    {
                        String s = audioitem2.getUri();
                        boolean flag4 = audioitem2.isSame(audioitem);
                        if(RefreshCacheTask.this.player.audioCacheService.contains(s))
                        {
                            CacheItem cacheitem = RefreshCacheTask.this.player.audioCacheService.getItem(s);
                            if(cacheitem.isDownloaded())
                            {
                                boolean flag5 = false;
                                // If storage is unavailable the file check is skipped, so every
                                // downloaded entry is marked not downloaded.
                                if(flag)
                                    flag5 = RefreshCacheTask.this.player.isTrackCached(s);
                                if(!flag5)
                                {
                                    RefreshCacheTask.this.player.audioCacheService.setDownloaded(s, false);
                                    flag2 = true;
                                }
                            }
                            CacheState cachestate = cacheitem.getState();
                            // Queued entries are only sent for download when downloading is
                            // allowed and the item is cacheable and not from a local source.
                            if(flag1 && cachestate == CacheState.QUEUED)
                            {
                                if(audioitem2.isCacheable() && !audioitem2.getSourceType().isLocal())
                                    RefreshCacheTask.this.player.audioCacheService.download(audioitem2.getUri(), false, false);
                            } else
                            if((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!flag3 || !flag4))
                            {
                                RefreshCacheTask.this.player.audioCacheService.setStatus(s, CacheState.STOPPED);
                                flag2 = true;
                            }
                        }
                        // This runs after the reset above, so the current item always ends up with
                        // the service's state. If the service is neither playing nor paused, its
                        // entry is left as it is.
                        if(flag3 && flag4)
                            if(RefreshCacheTask.this.player.audioService.isPlaying())
                            {
                                if(RefreshCacheTask.this.player.audioService.isStreaming())
                                {
                                    RefreshCacheTask.this.player.audioCacheService.setStatus(s, CacheState.STREAMING);
                                    flag2 = true;
                                } else
                                {
                                    RefreshCacheTask.this.player.audioCacheService.setStatus(s, CacheState.PLAYING);
                                    flag2 = true;
                                }
                            } else
                            if(RefreshCacheTask.this.player.audioService.isPaused())
                            {
                                RefreshCacheTask.this.player.audioCacheService.setStatus(s, CacheState.PAUSED);
                                flag2 = true;
                            }
                    }
                }

            } else
            {
                // Without the audio service only the downloaded flags are checked; playback states
                // are left untouched.
                int k = RefreshCacheTask.this.player.playlist.size();
                for(int l = 0; l < k && !isCancelled(); l++)
                {
                    AudioItem audioitem3 = RefreshCacheTask.this.player.playlist.getItem(l);
                    if(audioitem3 != null)
                    {
                        String s1 = audioitem3.getUri();
                        if(RefreshCacheTask.this.player.audioCacheService.contains(s1) && RefreshCacheTask.this.player.audioCacheService.getItem(s1).isDownloaded())
                        {
                            boolean flag6 = false;
                            if(flag)
                                flag6 = RefreshCacheTask.this.player.isTrackCached(s1);
                            if(!flag6)
                            {
                                RefreshCacheTask.this.player.audioCacheService.setDownloaded(s1, false);
                                flag2 = true;
                            }
                        }
                    }
                }

            }
            return new Boolean(flag2);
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
        // The result is never null because doInBackground always returns a Boolean. The list is
        // redrawn only if something changed and the task was not cancelled.
        if(!isCancelled() && boolean1.booleanValue())
        {
            BaseAdapter baseadapter = (BaseAdapter)player.getListAdapter();
            if(baseadapter != null)
                baseadapter.notifyDataSetChanged();
        }
    }

    Audio63964 player;
}
