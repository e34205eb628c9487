/*
 * On connect, stores the service, marks the binding and updates the seek bar, then decides which
 * playlist is kept: a service with no tracks takes the activity's playlist, and a service with a
 * differing one replaces the activity's and the adapter's. A pending restore then starts the first
 * track, and the indicators are refreshed last on every connect. A disconnect only clears
 * serviceBound.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Audio63980 to the playback service and, once connected, reconciles the service's playlist
 * with the activity's.
 */
final class AudioServiceConnection4 implements ServiceConnection {

    final Audio63980 activity;

    AudioServiceConnection4( final Audio63980 activity ) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected( final ComponentName className, final IBinder service ) {
        activity.audioService = (AudioService) ( (ServiceBinder) service ).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();

        if ( activity.audioService.getState() == PlaybackState.Paused ) {
            Audio63980.startProgressTicker( activity );
        }

        // audioService was set just above, so only a missing activity playlist skips the sync.
        if ( activity.playlist != null && activity.audioService != null ) {
            final Playlist p = activity.audioService.getPlaylist();
            // A service with no playlist, or an empty one, takes the activity's playlist.
            if ( p == null || p.size() == 0 ) {
                activity.audioService.setPlaylist( activity.playlist );
                activity.audioService.refresh();
                // autoPlayEnabled is static, so one setting is shared by every Audio63980
                // instance.
                activity.audioService.setAutoPlay( Audio63980.autoPlayEnabled );
            }
            // Another version of this playlist in the service replaces the activity's and the
            // adapter's.
            else if ( activity.playlist.differsFrom( p ) ) {
                activity.playlist = p;
                activity.audioService.refresh();
                activity.audioService.setAutoPlay( Audio63980.autoPlayEnabled );
                final PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if ( adapter != null ) {
                    adapter.setPlaylist( p );
                }
            }
            // Cleared right after, so the first track starts only on the first connect that has a
            // playlist; a connect without a playlist leaves the restore pending.
            if ( activity.restoreNeeded ) {
                Audio63980.playFirstTrack( activity );
                Audio63980.clearRestoreNeeded( activity );
            }
        }
        // Runs on every connect, with or without a playlist.
        Audio63980.updateIndicators( activity );
    }

    @Override
    public final void onServiceDisconnected( final ComponentName className ) {
        // audioService keeps its last reference, so callers must check serviceBound before they
        // use it.
        activity.serviceBound = false;
    }
}
