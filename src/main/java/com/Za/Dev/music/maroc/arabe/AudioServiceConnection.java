/*
 * Links the player screen to the audio service once binding completes: it stores the service,
 * refreshes the seek bar and the shuffle and repeat indicators, and reconciles the playlists. If
 * the service holds no tracks, the screen's playlist is pushed to it; if it holds a different one,
 * the screen adopts the service's playlist and hands it to the list adapter, so the service's list
 * wins. A pending sync then starts the first track.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection
    implements ServiceConnection
{

    AudioServiceConnection(Audio63965 audio63965)
    {
        player = audio63965;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        player.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        player.serviceBound = true;
        player.updateSeekBar();
        // The ticker is started only for the Paused state; other states leave it as it is.
        if(player.audioService.getState() == PlaybackState.Paused)
            player.progressTicker.start();
        if(player.playlist != null && player.audioService != null)
        {
            Playlist playlist = player.audioService.getPlaylist();
            if(playlist == null || playlist.size() == 0)
            {
                player.audioService.setPlaylist(player.playlist);
                player.audioService.refresh();
                player.audioService.setAutoPlay(Audio63965.autoPlayEnabled);
            } else
            if(player.playlist.differsFrom(playlist))
            {
                player.playlist = playlist;
                player.audioService.refresh();
                player.audioService.setAutoPlay(Audio63965.autoPlayEnabled);
                PlaylistAdapter playlistadapter = (PlaylistAdapter)player.getListAdapter();
                if(playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            // The flag is cleared right after playTrack(0), so one request starts the first track
            // at most once.
            if(player.pendingPlaylistSync)
            {
                player.playTrack(0);
                player.pendingPlaylistSync = false;
            }
        }
        player.updateShuffleIndicator(player.getShuffleMode());
        player.updateRepeatIndicator(player.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        player.serviceBound = false;
    }

    final Audio63965 player;
}
