/*
 * On binding to the playback service it stores the service, refreshes the seek bar and reconciles
 * the playlists of activity and service, then refreshes the mode indicators; unbinding only clears
 * the bound flag.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection2 implements ServiceConnection {
    final Audio63985 player;

    PlaybackServiceConnection2(Audio63985 audio) {
        this.player = audio;
    }

    public final void onServiceConnected(ComponentName className, IBinder service) {
        this.player.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.player.serviceBound = true;
        this.player.refreshSeekBar();
        // Only a paused service starts the progress controller here; other states leave it alone.
        if (this.player.audioService.getState() == PlaybackState.Paused) {
            this.player.progressController.start();
        }
        if (!(this.player.playlist == null || this.player.audioService == null)) {
            Playlist servicePlaylist = this.player.audioService.getPlaylist();
            // An absent or empty service playlist takes the activity's playlist; otherwise a
            // differing service playlist wins and replaces the activity's copy and the adapter's.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.player.audioService.setPlaylist(this.player.playlist);
                this.player.audioService.refresh();
                this.player.audioService.setAutoPlay(Audio63985.autoPlayEnabled);
            } else if (this.player.playlist.differsFrom(servicePlaylist)) {
                this.player.playlist = servicePlaylist;
                this.player.audioService.refresh();
                this.player.audioService.setAutoPlay(Audio63985.autoPlayEnabled);
                PlaylistAdapter adapter = (PlaylistAdapter) this.player.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            // The flag is cleared after playFirstTrack runs, so a later reconnect calls it again
            // only if the flag is set anew.
            if (this.player.listNeedsSync) {
                Audio63985.playFirstTrack(this.player);
                this.player.listNeedsSync = false;
            }
        }
        Audio63985.refreshModeIndicators(this.player);
    }

    public final void onServiceDisconnected(ComponentName className) {
        this.player.serviceBound = false;
    }
}
