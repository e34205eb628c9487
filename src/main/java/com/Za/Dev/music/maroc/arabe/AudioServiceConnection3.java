/*
 * Binds the player activity to its playback service. On connect it stores the service handle,
 * refreshes the seek bar and starts progressTicker if the service is already paused. It then
 * reconciles the two playlists in one direction or the other, and finally updates the shuffle and
 * repeat indicators. On disconnect only the bound flag is cleared, so audioService keeps its last
 * value.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection3
    implements ServiceConnection
{

    AudioServiceConnection3(Audio64047 audio)
    {
        player = audio;
    }

    /**
     * Marks the service bound and runs refreshSeekBar before the playlist is synced.
     */
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder must be a ServiceBinder whose getService() returns an AudioService, or this
        // cast throws ClassCastException.
        player.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        player.audioServiceBound = true;
        player.refreshSeekBar();
        // A service left paused starts the blinking of the time at once.
        if(player.audioService.getState() == PlaybackState.Paused)
            player.progressTicker.start();
        if(player.playlist != null && player.audioService != null)
        {
            Playlist playlist = player.audioService.getPlaylist();
            // an empty service gets our playlist; otherwise the service's playlist may replace ours
            if(playlist == null || playlist.size() == 0)
            {
                player.audioService.setPlaylist(player.playlist);
                player.audioService.refresh();
                player.audioService.setAutoPlay(Audio64047.autoPlayEnabled);
            } else
            if(player.playlist.differsFrom(playlist))
            {
                player.playlist = playlist;
                player.audioService.refresh();
                player.audioService.setAutoPlay(Audio64047.autoPlayEnabled);
                // The list adapter is pointed at the adopted playlist as well, so the visible list
                // matches the service; a null adapter is skipped.
                PlaylistAdapter playlistadapter = (PlaylistAdapter)player.getListAdapter();
                if(playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            // startOnConnect is only checked when a local playlist exists, and it is cleared after
            // playTrack(0) so the start happens once per request.
            if(player.startOnConnect)
            {
                player.playTrack(0);
                player.startOnConnect = false;
            }
        }
        player.updateShuffleIndicator(player.getShuffleMode());
        player.updateRepeatIndicator(player.getRepeatMode());
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        player.audioServiceBound = false;
    }

    final Audio64047 player;
}
