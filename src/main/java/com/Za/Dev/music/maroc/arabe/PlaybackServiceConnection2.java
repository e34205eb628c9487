package com.Za.Dev.music.maroc.arabe;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection2 implements ServiceConnection {
    final Audio63985 player;

    PlaybackServiceConnection2(Audio63985 audio) {
        this.player = audio;
    }

    /**
     * The binder must be a ServiceBinder; any other binder throws ClassCastException here.
     */
    public final void onServiceConnected(ComponentName className, IBinder service) {
        this.player.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.player.serviceBound = true;
        this.player.refreshSeekBar();
        Audio63985.access$3900();
        if (this.player.audioService.getState() == PlaybackState.Paused) {
            Audio63985.access$6400(this.player);
        }
        if (!(this.player.playlist == null || this.player.audioService == null)) {
            Playlist servicePlaylist = this.player.audioService.getPlaylist();
            // A missing or empty service playlist takes ours. Otherwise a differing service
            // playlist replaces ours and the adapter's.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.player.audioService.setPlaylist(this.player.playlist);
                this.player.audioService.refresh();
                this.player.audioService.setAutoPlay(Audio63985.access$4600());
            } else if (this.player.playlist.differsFrom(servicePlaylist)) {
                this.player.playlist = servicePlaylist;
                this.player.audioService.refresh();
                this.player.audioService.setAutoPlay(Audio63985.access$4600());
                Audio63985.access$4600();
                PlaylistAdapter adapter = (PlaylistAdapter) this.player.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            Audio63985.access$4600();
            // A pending list sync runs only once the service is known.
            if (this.player.listNeedsSync) {
                Audio63985.access$7200(this.player);
                Audio63985.access$7300(this.player);
            }
        }
        Audio63985.access$6700(this.player);
    }

    /**
     * Only serviceBound is cleared; audioService keeps the last service.
     */
    public final void onServiceDisconnected(ComponentName className) {
        this.player.serviceBound = false;
    }
}
