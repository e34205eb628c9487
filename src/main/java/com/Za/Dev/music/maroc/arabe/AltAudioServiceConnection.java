/*
 * Connects Audio64044 to the playback service as soon as it binds. It stores the service and
 * refreshes the seek bar, then reconciles the two playlists, and last updates the shuffle and
 * repeat indicators from the owner's modes. The playlist step runs only when the owner already
 * holds a playlist.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltAudioServiceConnection implements ServiceConnection {
    final Audio64044 owner;

    AltAudioServiceConnection(Audio64044 audio64044) {
        owner = audio64044;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        owner.audioService = (AudioService) ((ServiceBinder)service).getService();
        owner.serviceBound = true;

        owner.refreshSeekBar();

        // The progress animator is started only when the service reports Paused at connect time.
        if (owner.audioService.getState() == PlaybackState.Paused)
            owner.progressAnimator.start();

        if (owner.playlist != null && owner.audioService != null) {
            Playlist playlist = owner.audioService.getPlaylist();

            // A null or zero-size service playlist counts as empty, so the owner's list is handed
            // over.
            if (playlist == null || playlist.size() == 0) {
                // Service has no playlist, so initialize it with what we've got
                owner.audioService.setPlaylist(owner.playlist);
                owner.audioService.refresh();
                owner.audioService.setAutoPlay(Audio64044.autoPlayEnabled);
            } else if (owner.playlist.differsFrom(playlist)) {
                // Service has a different playlist. Use theirs.
                owner.playlist = playlist;
                owner.audioService.refresh();
                owner.audioService.setAutoPlay(Audio64044.autoPlayEnabled);

                PlaylistAdapter adapter = (PlaylistAdapter) owner.getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(playlist);
            }

            // The flag is cleared after playing track 0, so a later connect does not repeat it
            // unless the flag is set again.
            if (owner.needsSelectionSync) {
                owner.playTrackAt(0);
                owner.needsSelectionSync = false;
            }
        }

        owner.updateShuffleIndicator(owner.getPlaylistMode());
        owner.updateRepeatIndicator(owner.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService keeps its last reference.
        owner.serviceBound = false;
    }
}
