/*
 * Reconciles the cache service's per-track records with the activity's playlist on a background
 * thread and refreshes the list when any record changed. For each item it clears downloaded flags
 * that no longer hold. When the playback service is bound it also preloads queued items, stops
 * stale PLAYING or STREAMING entries and marks the current track as streaming, playing or paused.
 * The loops check isCancelled on each item, so a cancelled run stops early and onPostExecute then
 * leaves the list alone.
 */
package com.Za.Dev.music.maroc.arabe;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask<Object, Object, Object> {

    /**
     * Not set by any constructor, so it must be assigned before execute, because doInBackground
     * dereferences it without a check.
     */
    Audio63963 activity;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean updated = false;

        if ( activity.playlist != null && activity.audioCacheService != null ) {
            final boolean cachingEnabled = CachePreferences.isCachingEnabled();
            final boolean preloadEnabled = CachePreferences.isPreloadEnabled();

            AudioItem nowPlaying = null;
            boolean playingPlaylist = false;
            if ( activity.audioService != null ) {
                // Live states are only assigned when the activity's playlist is the one the
                // service is playing; otherwise nowPlaying is the empty item, so isPlayingTrack
                // stays false for rows that are not the same as it.
                playingPlaylist = activity.playlist.isSamePlaylist( activity.audioService.getPlaylist() );
                if ( playingPlaylist ) {
                    nowPlaying = activity.audioService.getCurrentItem();
                }
                else {
                    nowPlaying = AudioItem.empty();
                }

                for ( int index = 0, size = activity.playlist.size(); index < size && !isCancelled(); index++ ) {
                    final AudioItem item = activity.playlist.getItem( index );
                    if ( item != null ) {
                        final String id = item.getUri();
                        // Computed once per item and used twice: to spare the current track from
                        // being stopped, and to give it its live state below.
                        final boolean isPlayingTrack = item.isSame( nowPlaying );
                        if ( activity.audioCacheService.contains( id ) ) {
                            final CacheItem cached = activity.audioCacheService.getItem( id );
                            // The downloaded flag is cleared unless external storage is mounted
                            // and the track's cache file exists.
                            if ( cached.isDownloaded() && ( !cachingEnabled || !activity.isCached( id ) ) ) {
                                activity.audioCacheService.setDownloaded( id, false );
                                updated = true;
                            }
                            final CacheState status = cached.getState();
                            // With preloadEnabled set, queued items that are downloadable and not
                            // local are passed to download(id, false, false).
                            if ( preloadEnabled && status == CacheState.QUEUED ) {
                                if ( item.isCacheable() && !item.getSourceType().isLocal() ) {
                                    activity.audioCacheService.download( item.getUri(), false, false );
                                }
                            }
                            else if ( status == CacheState.PLAYING || status == CacheState.STREAMING ) {
                                if ( !playingPlaylist || !isPlayingTrack ) {
                                    activity.audioCacheService.setStatus( id, CacheState.STOPPED );
                                    updated = true;
                                }
                            }
                        }
                        // Runs after the stop step and whether or not the cache already contains
                        // the id, so the current track always ends with its live state; if
                        // playback is neither playing nor paused its status is left untouched.
                        if ( playingPlaylist && isPlayingTrack ) {
                            if ( activity.audioService.isPlaying() ) {
                                if ( activity.audioService.isStreaming() ) {
                                    activity.audioCacheService.setStatus( id, CacheState.STREAMING );
                                    updated = true;
                                }
                                else {
                                    activity.audioCacheService.setStatus( id, CacheState.PLAYING );
                                    updated = true;
                                }
                            }
                            else if ( activity.audioService.isPaused() ) {
                                activity.audioCacheService.setStatus( id, CacheState.PAUSED );
                                updated = true;
                            }
                        }
                    }
                }
            }
            else {
                // Without a playback service only the downloaded flags are reconciled; statuses
                // are not changed.
                for ( int index = 0, size = activity.playlist.size(); index < size && !isCancelled(); index++ ) {
                    final AudioItem item = activity.playlist.getItem( index );
                    if ( item != null ) {
                        final String id = item.getUri();
                        if ( activity.audioCacheService.contains( id ) ) {
                            final CacheItem cached = activity.audioCacheService.getItem( id );
                            if ( cached.isDownloaded() && ( !cachingEnabled || !activity.isCached( id ) ) ) {
                                activity.audioCacheService.setDownloaded( id, false );
                                updated = true;
                            }
                        }
                    }
                }
            }
        }

        // True once any setDownloaded or setStatus call was made; a preload started by download
        // does not count.
        return new Boolean( updated );
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute( final Object result ) {
        final boolean updated = ( (Boolean) result ).booleanValue();
        // Skips the refresh when the task was cancelled or nothing changed, so an unchanged cache
        // does not redraw the list.
        if ( !isCancelled() && updated == true ) {
            final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if ( adapter != null ) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
