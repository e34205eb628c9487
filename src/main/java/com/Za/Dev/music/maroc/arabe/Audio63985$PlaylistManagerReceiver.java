/*
 * Handles the results of the playlist manager service for the owning Audio63985 screen. On
 * PLAYLIST_LOADED and PLAYLIST_EXPANDED it takes the playlist the manager left in its shared
 * static slot, reapplies the stored repeat and shuffle modes, hands it to the audio service and
 * redraws the list and mode indicators. LOADED also saves the playlist and refreshes the seek bar,
 * while EXPANDED and an ERROR_EXPANDING status hide the refresh spinner. PLAYLIST_NOT_LOADED
 * starts an expansion, which later ends in EXPANDED or ERROR.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio63985$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio63985 activity;

    public Audio63985$PlaylistManagerReceiver(Audio63985 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.Za.Dev.music.maroc.arabe.Audio63985.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced, so it compares the service with the
            // screen's old list; true when the service holds no playlist, false with no service,
            // which also protects the audioService calls below.
            boolean isSamePlaylist = activity.audioService != null &&
                    ((activity.audioService.getPlaylist() == null) ||
                            activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            // Restore player state
            RepeatMode repeatMode = activity.getRepeatMode();
            // The modes come from shared preferences, so the user's last choices override whatever
            // the loaded playlist carried.
            PlayOrder shuffleMode = activity.getShuffleMode();
            // A null slot means nothing usable was loaded, and then the screen keeps its current
            // playlist and views.
            Playlist p = Audio63985_PlaylistManager.getCurrentPlaylist();
            if (p != null) {
                activity.playlist = p;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(shuffleMode);
                // Sync the service with the new playlist
                Audio63985.syncServicePlaylist(activity, activity.playlist);

                // Update the UI
                Audio63985.showPlaylist(activity, activity.getListView());
                Audio63985.refreshModeIndicators(activity);

                // Save to local storage
                activity.savePlaylist();

                // Update playback
                if (isSamePlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.refreshSeekBar();
                // Only state changes are broadcast, so a track already paused would not blink
                // again without restarting the ticker here.
                if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() ==
                        PlaybackState.Paused) {
                    if (activity.progressController != null) {
                        activity.progressController.start();
                    }
                }
            }
        } else if ("com.Za.Dev.music.maroc.arabe.Audio63985.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Trigger an expansion
            activity.expandPlaylist();
        } else if ("com.Za.Dev.music.maroc.arabe.Audio63985.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same check as for a load, again taken before the screen's playlist is swapped.
            boolean isSamePlaylist = activity.audioService != null &&
                    ((activity.audioService.getPlaylist() == null) ||
                            activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            // Restore player state
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder shuffleMode = activity.getShuffleMode();
            Playlist p = Audio63985_PlaylistManager.getCurrentPlaylist();
            if (p != null) {
                activity.playlist = p;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(shuffleMode);
                // Sync the service with the new playlist
                Audio63985.syncServicePlaylist(activity, activity.playlist);

                // Update the UI
                Audio63985.showPlaylist(activity, activity.getListView());
                Audio63985.refreshModeIndicators(activity);

                // Update playback
                if (isSamePlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // Runs even when no playlist came back, so the spinner started by expandPlaylist
            // always stops.
            activity.hideProgress();
        } else if ("com.Za.Dev.music.maroc.arabe.Audio63985.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.Za.Dev.music.maroc.arabe.Audio63985.PlaylistManager.broadcast.ERROR".equals(action)) {
            // The STATUS extra must be a PlaylistStatus constant name or valueOf throws; only
            // ERROR_EXPANDING has an effect, and other statuses are ignored.
            String statusString = intent
                    .getStringExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                PlaylistStatus status = PlaylistStatus
                        .valueOf(statusString);
                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideProgress();
                        break;
                }
            }
        }
    }
}
