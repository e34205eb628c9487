/*
 * Applies Audio63981_PlaylistManager results to the owning activity. The result playlist comes
 * from the manager's static getCurrentPlaylist slot, not from the intent. A loaded or expanded
 * playlist replaces the activity's list, is synced with the bound service and redrawn in the list.
 * A failed load starts an expansion. Expansion results and expansion errors hide the refresh
 * spinner.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlist manager results to the activity. A loaded or expanded playlist replaces the
 * current one and gets the stored repeat and shuffle modes.
 */
public class Audio63981$PlaylistManagerReceiver extends BroadcastReceiver {
	/**
	 * Fixed at construction; every branch works on this activity's playlist, service and views.
	 */
	final Audio63981 activity;

	public Audio63981$PlaylistManagerReceiver(Audio63981 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.Za.Dev.music.maroc.arabe.Audio63981.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Decided before activity.playlist is replaced, so it compares the service with the
			// previous playlist. A service with no playlist also syncs.
			boolean syncWithService = activity.audioService != null &&
					(activity.audioService.getPlaylist() == null ||
					activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			
			// Both modes come from the named preferences file, so they override whatever modes the
			// loaded file carried.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playlistMode = activity.getPlaylistMode();
			// A null slot skips the whole update, so the screen keeps its previous list.
			Playlist playlist = Audio63981_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playlistMode);
				
				// Carries the service's current track into the new list where it can, then gives
				// the service the new list.
				activity.syncPlaylistWithService(activity.playlist);
				
				// updateListAdapter reuses the existing adapter if there is one and restores the
				// stored scroll position.
				activity.updateListAdapter(activity.getListView());
				
				activity.updateShuffleIcon(activity.getPlaylistMode());
				activity.updateRepeatIcon(activity.getRepeatMode());
				
				// A freshly loaded playlist is saved back through the manager.
				activity.savePlaylist();
				if (syncWithService) {
					// Applied only when the check made before the replacement found the service on
					// the old playlist or on none. A service playing some other playlist is left
					// alone.
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				
				// The seek bar is enabled only if the service now holds this playlist.
				activity.updateSeekBar();
				
				// A paused track restarts the progress timer, because a new list redraw gives no
				// state broadcast.
				if (activity.audioService != null && activity.isPlayingPlaylist() &&
						activity.audioService.getState()
						== PlaybackState.Paused) {
					activity.startProgressTimer();
				}
			}
		} else if ("com.Za.Dev.music.maroc.arabe.Audio63981.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// A playlist that couldn't be loaded is rebuilt by expansion.
			activity.expandPlaylist();
		} else if ("com.Za.Dev.music.maroc.arabe.Audio63981.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same test as for a loaded playlist, taken before activity.playlist changes.
			boolean syncWithService = activity.audioService != null &&
					(activity.audioService.getPlaylist() == null ||
					activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playlistMode = activity.getPlaylistMode();
			Playlist playlist = Audio63981_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playlistMode);
				
				// No savePlaylist call in this branch; expandPlaylist already sends
				// SAVE_AFTER_EXPANDING to the manager.
				activity.syncPlaylistWithService(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				
				activity.updateShuffleIcon(activity.getPlaylistMode());
				activity.updateRepeatIcon(activity.getRepeatMode());
				
				if (syncWithService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}

			// The spinner is hidden even when no playlist came back.
			activity.hideRefreshProgress();
		} else if ("com.Za.Dev.music.maroc.arabe.Audio63981.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.Za.Dev.music.maroc.arabe.Audio63981.PlaylistManager.broadcast.ERROR".equals(action)) {
			// Other error statuses, or a missing STATUS extra, leave the spinner as it is.
			String status = intent.getStringExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.STATUS");
			if (status != null) {
				// STATUS must be a PlaylistStatus constant name, or valueOf throws; only
				// ERROR_EXPANDING is acted on.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
				switch(playlistStatus) {
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
