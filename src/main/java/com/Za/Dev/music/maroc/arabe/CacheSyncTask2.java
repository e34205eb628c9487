/*
 * Reconciles the owner's cache records with its playlist and the playback service on a background
 * thread, then redraws the list if anything changed. Each playlist item is keyed by its URI. For
 * each one it clears a stale downloaded flag and retries queued downloads when preloading is on.
 * It also moves the playing or streaming records of items other than the current one to STOPPED.
 * When a playback service exists, the current item's record is set from the service state. The
 * loop checks isCancelled before each item, and the Boolean result says whether any record was
 * changed.
 */
package com.Za.Dev.music.maroc.arabe;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask2 extends AsyncTask {
    /**
     * No constructor sets this; it must be assigned before execute, because doInBackground and
     * onPostExecute dereference it with no null check.
     */
    Audio64020 owner;
    
    /** {@inheritDoc} */
    @Override
    protected final Object doInBackground(Object... params) {
        boolean listDirty = false;

        if (owner.playlist != null && owner.audioCacheService != null) {
            boolean cachingEnabled = CachePreferences.isCachingEnabled();
            boolean preloadEnabled = CachePreferences.isPreloadEnabled();

            // Brute force: Go through each item.
            if (owner.audioService != null) {
                boolean isInThisPlaylist = owner.playlist.isSamePlaylist(owner.audioService.getPlaylist());
                // When the service plays some other playlist, the current item becomes
                // AudioItem.empty(), and the sync step below is skipped anyway because
                // isInThisPlaylist is false.
                AudioItem currentItem = isInThisPlaylist ? owner.audioService.getCurrentItem() : AudioItem.empty();
                int playlistCount = owner.playlist.size();

                for (int i = 0; i < playlistCount; i++) {
                    if (isCancelled())
                        break;

                    AudioItem fileItem = owner.playlist.getItem(i);

                    if (fileItem != null) {
                        String hash = fileItem.getUri();

                        boolean itemIsCurrent = fileItem.isSame(currentItem);
                        
                        if (owner.audioCacheService.contains(hash)) {
                            CacheItem cacheItem = owner.audioCacheService.getItem(hash);
                            // A downloaded record is reset when caching is off or the file is not
                            // cached. For example, caching on with isFileCached true keeps the
                            // flag, while caching off clears it whatever the file's state.
                            if (cacheItem.isDownloaded()
                                    && !(cachingEnabled && owner.isFileCached(hash))) {
                                owner.audioCacheService.setDownloaded(hash, false);
                                listDirty = true;
                            }

                            CacheState cacheState = cacheItem.getState();

                            // Queued records are downloaded again only when preloading is on and
                            // the item is cacheable and not from a local source.
                            if (preloadEnabled && cacheState == CacheState.QUEUED) {
                                // Retry queued downloads.
                                if (fileItem.isCacheable() && !fileItem.getSourceType().isLocal()) {
                                    owner.audioCacheService.download(
                                            fileItem.getUri(), false, false);
                                }
                            } else if (cacheState == CacheState.PLAYING
                                    || cacheState == CacheState.STREAMING) {
                                // If anything is set to playing or streaming that shouldn't be,
                                // fix it.
                                if (!isInThisPlaylist || !itemIsCurrent) {
                                    // Playing or streaming records are stopped unless they belong
                                    // to the current item of the playlist that the service is
                                    // playing.
                                    owner.audioCacheService.setStatus(hash, CacheState.STOPPED);
                                    listDirty = true;
                                }
                            }
                        }

                        // Sync the state of the current item with the service.
                        if (isInThisPlaylist && itemIsCurrent) {
                            // Only the current item is synced. STREAMING wins over PLAYING when
                            // isPlaying and isStreaming are both true. A service that is neither
                            // playing nor paused leaves the record as it is.
                            if (owner.audioService.isPlaying()) {
                                if (owner.audioService.isStreaming()) {
                                    owner.audioCacheService.setStatus(hash, CacheState.STREAMING);
                                    listDirty = true;
                                } else {
                                    owner.audioCacheService.setStatus(hash, CacheState.PLAYING);
                                    listDirty = true;
                                }
                            } else if (owner.audioService.isPaused()) {
                                owner.audioCacheService.setStatus(hash, CacheState.PAUSED);
                                listDirty = true;
                            }
                        }
                    }
                }
            } else {
                // Without a playback service only the downloaded flags are checked.
                int playlistCount = owner.playlist.size();

                // This is the same downloaded-flag check as above, with no state repair, since
                // there is no current item to compare against.
                for (int i = 0; i < playlistCount; i++) {
                    if (isCancelled())
                        break;

                    AudioItem fileItem = owner.playlist.getItem(i);
                    if (fileItem != null) {
                        String hash = fileItem.getUri();
                        if (owner.audioCacheService.contains(hash)
                                && owner.audioCacheService.getItem(hash).isDownloaded()
                                && !(cachingEnabled && owner.isFileCached(hash))) {
                            owner.audioCacheService.setDownloaded(hash, false);
                            listDirty = true;
                        }
                    }
                }
            }
        } else {
            listDirty = false;
        }
        return Boolean.valueOf(listDirty);
    }

    @Override
    protected final void onCancelled() {
    }

    /**
     * Refreshes the list if the computation changed it.
     * @param result
     *            result of the computation.
     */
    @Override
    protected final void onPostExecute(Object result) {
        Boolean status = (Boolean) result;

        // The Boolean unboxes to true only when some record changed; notifyDataSetChanged then
        // makes the list rebind its rows from the updated cache states.
        if (!isCancelled() && status) {
            BaseAdapter adapter = (BaseAdapter) owner.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

}
