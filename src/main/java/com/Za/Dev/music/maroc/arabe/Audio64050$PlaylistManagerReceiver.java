/*
 * Installs playlists sent by the playlist manager into the Audio64050 activity. When a playlist is
 * loaded or expanded, it takes the manager's static current playlist, reapplies the shuffle and
 * repeat modes saved in preferences, merges it with the audio service, and redraws the list, the
 * indicators and the seek bar. A loaded playlist is saved again at once. When loading fails, it
 * falls back to expanding the playlist from resources. Both the expanded broadcast and an
 * ERROR_EXPANDING error clear the refresh-button spinner.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives playlist-related broadcast intents: "loaded" (restore loaded playlist), "not
 * loaded" (expand from the original), "saved", "expanded" and errors.
 */
public class Audio64050$PlaylistManagerReceiver extends BroadcastReceiver {

    /**
     * The activity whose playlist, service and views this receiver updates; it is set once in the
     * constructor.
     */
    final Audio64050 activity;

    /**
     * Initializes a new instance of the PlaylistManagerReceiver class. 
     * @param activity The {@link Audio64050} activity
     * to handle playlist-related notifications for.
     */
    public Audio64050$PlaylistManagerReceiver(Audio64050 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Starts true and is cleared below when the audio service must not be given the new
        // playlist directly.
        boolean setService = true;
        String action = intent.getAction();
        // Both the loaded and the expanded branches follow the same steps; the loaded branch also
        // saves the playlist and refreshes the seek bar.
        if ("com.Za.Dev.music.maroc.arabe.Audio64050.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            /////////////////////////////////////////////////////////////////
            // A saved playlist has been restored.
            /////////////////////////////////////////////////////////////////
            if ((activity.audioService == null) ||
                ((activity.audioService.getPlaylist() != null) &&
                !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))) {
                // Without a service, or when the service holds a different playlist, the service
                // is left alone so playback from another playlist is not replaced; a service with
                // no playlist still counts as ours.
                setService = false;
            }

            // The saved modes are read before the playlist field is replaced, because
            // getRepeatMode and getPlaylistMode fall back to the current playlist's values.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playlistMode = activity.getPlaylistMode();
            // The manager passes the playlist through a static field and not in the intent; null
            // means nothing usable was produced, and then nothing else in the branch runs.
            Playlist loadedPlaylist = Audio64050_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;

                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playlistMode);

                // The merge keeps the service's current track when it plays the same playlist, and
                // copies the service's playback state into the new playlist before the list is
                // redrawn.
                Audio64050.mergeServicePlaylist(activity, activity.playlist);
                Audio64050.refreshList(activity, activity.getListView());
                Audio64050.refreshModeIndicators(activity);

                // Writes the loaded playlist back to the playlist file through the manager, with
                // the modes just applied.
                activity.savePlaylist();

                // setService is true only when audioService is non-null, so the dereference below
                // cannot see null.
                if (setService) {
                    /////////////////////////////////////////////////////////////////
                    // Set the audio service playlist to our new playlist!
                    /////////////////////////////////////////////////////////////////
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                Audio64050.isRefreshOnPlayEnabled();
                // Re-reads the duration, position and play state from the service now that the
                // activity has a new playlist object.
                activity.refreshSeekBar();
                Audio64050.isPositionCheckEnabled();
                //
                // If we're paused, the elapsed time blinks.
                if ((activity.audioService != null) && activity.isServicePlayingPlaylist()
                    && (activity.audioService.getState() == PlaybackState.Paused)) {
                    // Pausing blinks the elapsed time, so the ticker starts here just as it does
                    // for a Paused state broadcast.
                    Audio64050.startProgressTicker(activity);
                }
                Audio64050.isCacheCheckEnabled();
            }
        } else if ("com.Za.Dev.music.maroc.arabe.Audio64050.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
            .equals(action)) {
            //
            // Couldn't load the saved playlist; expand it from the original resources.
            activity.expandPlaylist();
        } else if ("com.Za.Dev.music.maroc.arabe.Audio64050.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
            .equals(action)) {
            /////////////////////////////////////////////////////////////////
            // The playlist has been expanded.
            /////////////////////////////////////////////////////////////////
            if ((activity.audioService == null) ||
                ((activity.audioService.getPlaylist() != null) &&
                !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))) {
                // Same rule as for a loaded playlist: only our own playlist, or an empty service,
                // receives the expanded playlist.
                setService = false;
            }

            // The expanded playlist gets the user's saved modes, even though expandPlaylist built
            // it with these modes already.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playlistMode = activity.getPlaylistMode();
            Playlist loadedPlaylist = Audio64050_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;

                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playlistMode);

                Audio64050.mergeServicePlaylist(activity, activity.playlist);
                Audio64050.refreshList(activity, activity.getListView());
                Audio64050.refreshModeIndicators(activity);

                if (setService) {
                    /////////////////////////////////////////////////////////////////
                    // Set the audio service playlist to our new playlist!
                    /////////////////////////////////////////////////////////////////
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                Audio64050.isCacheCheckEnabled();
            }

            //
            // Remove the "expanding" indicator.
            activity.hideExpandingProgress();
        } else if ("com.Za.Dev.music.maroc.arabe.Audio64050.PlaylistManager.broadcast.PLAYLIST_SAVED"
            .equals(action)) {
            //
            // Nothing to do when the playlist has been saved.
        } else if ("com.Za.Dev.music.maroc.arabe.Audio64050.PlaylistManager.broadcast.ERROR".equals(action)) {
            // The status name travels as a string extra; with no extra, nothing is done.
            PlaylistStatus status = null;
            String statusText = intent.getStringExtra(
                "com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.STATUS");
            if (statusText != null) {
                // valueOf throws IllegalArgumentException for a name that matches no
                // PlaylistStatus constant.
                status = PlaylistStatus.valueOf(statusText);
                switch (status) {
                  // Only a failed expansion needs a UI change, because that is the only error that
                  // leaves the spinner up.
                  case ERROR_EXPANDING:
                    //
                    // Hide the "expanding" progress indicator.
                    activity.hideExpandingProgress();
                    break;
                  default:
                    break;
                }
            }
        }
    }
}
