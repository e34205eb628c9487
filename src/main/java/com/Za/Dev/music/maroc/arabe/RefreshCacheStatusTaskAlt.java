/*
 * Runs in the background to bring each playlist entry's cache record in line with the preferences
 * and the playback service, then on the UI thread refreshes the list adapter if anything changed.
 * Downloaded flags are cleared when caching is off or isTrackCached rejects the url; with a
 * service, queued entries may start downloading, stale playing or streaming marks become stopped,
 * and the current entry gets playing, streaming or paused. player must be set before execute, as
 * the constructor leaves it null.
 */
package com.Za.Dev.music.maroc.arabe;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class RefreshCacheStatusTaskAlt extends AsyncTask {
    Audio63985 player;

    RefreshCacheStatusTaskAlt() {
    }

    protected final void onCancelled() {
    }

    protected final void onPostExecute(Object obj) {
        // A cancelled task or a false result skips the refresh, so the list redraws only after a
        // real change.
        if (!isCancelled() && ((Boolean) obj).booleanValue()) {
            BaseAdapter baseAdapter = (BaseAdapter) this.player.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }

    protected final Object doInBackground(Object[] objArr) {
        boolean result;
        // Without a playlist or cache service there is nothing to check and the result is false.
        if (this.player.playlist == null || this.player.cacheService == null) {
            result = false;
        } else {
            boolean cachingEnabled = CachePreferences.isCachingEnabled();
            boolean preloadEnabled = CachePreferences.isPreloadEnabled();
            if (this.player.audioService != null) {
                boolean samePlaylist = this.player.playlist.isSamePlaylist(this.player.audioService.getPlaylist());
                // When the activity's playlist is not the service's, entries are compared with the
                // empty item instead of a current one.
                AudioItem currentItem = samePlaylist ? this.player.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.player.playlist.size();
                boolean changed = false;
                // The loop stops early once cancelled; changes made so far stay applied.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem entry = this.player.playlist.getItem(i);
                    if (entry != null) {
                        String url = entry.getUri();
                        boolean isCurrent = entry.isSame(currentItem);
                        if (this.player.cacheService.contains(url)) {
                            CacheItem cacheItem = this.player.cacheService.getItem(url);
                            // The cached flag is cleared when caching is off or isTrackCached
                            // rejects the url.
                            if (cacheItem.isDownloaded() && (!cachingEnabled || !Audio63985.isTrackCached(this.player, url))) {
                                this.player.cacheService.setDownloaded(url, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // Preloading starts only for queued entries that are cacheable and not
                            // local; both false flags go to download as they stand.
                            if (preloadEnabled && state == CacheState.QUEUED) {
                                if (entry.isCacheable() && !entry.getSourceType().isLocal()) {
                                    this.player.cacheService.download(entry.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                                this.player.cacheService.setStatus(url, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // Runs for entries with no cache record too; a service neither playing nor
                        // paused leaves the state unchanged.
                        if (samePlaylist && isCurrent) {
                            if (this.player.audioService.isPlaying()) {
                                if (this.player.audioService.isStreaming()) {
                                    this.player.cacheService.setStatus(url, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.player.cacheService.setStatus(url, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.player.audioService.isPaused()) {
                                this.player.cacheService.setStatus(url, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
                result = changed;
            } else {
                // Without a service only downloaded flags are checked; play states and preloading
                // are left alone.
                int count = this.player.playlist.size();
                boolean changed = false;
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem entry = this.player.playlist.getItem(i);
                    if (entry != null) {
                        String url = entry.getUri();
                        if (this.player.cacheService.contains(url) && this.player.cacheService.getItem(url).isDownloaded() && (!cachingEnabled || !Audio63985.isTrackCached(this.player, url))) {
                            this.player.cacheService.setDownloaded(url, false);
                            changed = true;
                        }
                    }
                }
                result = changed;
            }
        }
        return new Boolean(result);
    }
}
