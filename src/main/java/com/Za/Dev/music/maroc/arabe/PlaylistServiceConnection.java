/*
 * Stores the bound playback service on the Audio63964 activity and syncs the two sides. The seek
 * bar is updated at once, and the progress controller starts when the service is paused. If the
 * service has no playlist it takes the activity's; otherwise the activity may adopt the service's
 * list. A pending sync then plays the first track, and the shuffle and repeat indicators are
 * redrawn.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection implements ServiceConnection {

    final Audio63964 activity;

    PlaylistServiceConnection( final Audio63964 activity ) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected( final ComponentName className, final IBinder service ) {
        activity.audioService = (AudioService) ( (ServiceBinder) service ).getService();
        activity.serviceConnected = true;
        activity.updateSeekBar();

        if ( activity.audioService.getState() == PlaybackState.Paused ) {
            activity.progressController.start();
        }

        // With no activity playlist the sync step is skipped, but the indicators below are still
        // redrawn.
        if ( activity.playlist != null && activity.audioService != null ) {
            final Playlist p = activity.audioService.getPlaylist();
            // A null or empty service playlist counts as none: the service takes the activity's
            // list, refreshes and gets the static auto-play setting.
            if ( p == null || p.size() == 0 ) {
                activity.audioService.setPlaylist( activity.playlist );
                activity.audioService.refresh();
                activity.audioService.setAutoPlay( Audio63964.autoPlayEnabled );
            }
            else {
                // Otherwise the activity switches to the service's playlist only when differsFrom
                // says so. The adapter is repointed too, keeping list and service in step.
                if ( activity.playlist.differsFrom( p ) ) {
                    activity.playlist = p;
                    activity.audioService.refresh();
                    activity.audioService.setAutoPlay( Audio63964.autoPlayEnabled );
                    final PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                    if ( adapter != null ) {
                        adapter.setPlaylist( p );
                    }
                }
            }
            // The sync runs once; clearing the flag after playTrack(0) keeps later reconnects from
            // restarting the first track.
            if ( activity.pendingSync ) {
                activity.playTrack( 0 );
                activity.pendingSync = false;
            }
        }
        activity.updateShuffleIndicator( activity.getShuffleMode() );
        activity.updateRepeatIndicator( activity.getRepeatMode() );
    }

    @Override
    public final void onServiceDisconnected( final ComponentName className ) {
        // Only the connected flag is cleared; audioService keeps its last reference.
        activity.serviceConnected = false;
    }
}
