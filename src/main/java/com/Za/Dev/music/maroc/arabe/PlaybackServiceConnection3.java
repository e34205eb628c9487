/*
 * Binds Audio64050 to the audio service. On connection it stores the service, refreshes the seek
 * bar and, for a paused track, the progress ticker. It then makes the activity's and the service's
 * playlists agree before updating the mode indicators.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Links Audio64050 to the playback service and, once bound, reconciles the activity's playlist
 * with the one the service already holds.
 */
final class PlaybackServiceConnection3 implements ServiceConnection {
    final Audio64050 owner;
    
    PlaybackServiceConnection3(Audio64050 audio64050) {
        owner = audio64050;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder, or this cast throws ClassCastException.
        owner.audioService = (AudioService) ((ServiceBinder)service).getService();
        owner.serviceConnected = true;

        owner.refreshSeekBar();

        if (owner.audioService.getState() == PlaybackState.Paused)
            Audio64050.startProgressTicker(owner);

        // audioService was just set, so its test only guards against getService having returned
        // null.
        if (owner.playlist != null && owner.audioService != null) {
            Playlist playlist = owner.audioService.getPlaylist();

            // An empty service playlist counts as none, so the activity's list is pushed to the
            // service.
            if (playlist == null || playlist.size() == 0) {
                owner.audioService.setPlaylist(owner.playlist);
                // The pushed playlist is refreshed in the service, which takes Audio64050's static
                // auto-play setting.
                owner.audioService.refresh();
                owner.audioService.setAutoPlay(Audio64050.autoPlayEnabled);
            } else if (owner.playlist.differsFrom(playlist)) {
                // The service holds another version of this playlist: the activity takes it.
                owner.playlist = playlist;
                owner.audioService.refresh();
                owner.audioService.setAutoPlay(Audio64050.autoPlayEnabled);

                // The list adapter is pointed at the adopted playlist so its rows match; a missing
                // adapter is skipped.
                PlaylistAdapter adapter = (PlaylistAdapter) owner.getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(playlist);
            }

            // A pending startup sync plays the first track once and is then cleared, only when the
            // activity has a playlist.
            if (owner.pendingStartupSync) {
                Audio64050.playFirstTrack(owner);
                Audio64050.clearPendingStartupSync(owner);
            }
        }

        // Runs on every connection, with or without a playlist.
        Audio64050.refreshModeIndicators(owner);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the connected flag is cleared here; audioService keeps its last reference.
        owner.serviceConnected = false;
    }
}
