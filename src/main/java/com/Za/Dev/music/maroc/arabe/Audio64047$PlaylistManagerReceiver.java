/*
 * Applies the results of the playlist manager to the activity. A loaded or expanded playlist
 * replaces the activity's list and takes the stored repeat and shuffle modes. It reaches the
 * service only when the service had no list or the same one. The list view and indicators are then
 * redrawn. A not-loaded result starts an expand, so a missing file leads from a load to an expand
 * to an expanded broadcast. Errors only matter when expanding failed.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes the playlist that Audio64047_PlaylistManager loaded or expanded and makes it the
 * activity's list, keeping the stored shuffle and repeat modes.
 */
public class Audio64047$PlaylistManagerReceiver extends BroadcastReceiver {

	/**
	 * All changes go through this activity, whose playlist and service fields it reads and
	 * overwrites.
	 */
	final Audio64047 activity;

	public Audio64047$PlaylistManagerReceiver(Audio64047 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		// A null action matches no branch and is ignored.
		if ("com.Za.Dev.music.maroc.arabe.Audio64047.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

			// Computed before the activity's playlist is replaced, so it compares the service's
			// list with the playlist that was shown until now.
			boolean syncWithService = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

			// Both modes are read before the list is swapped and are then applied to whichever
			// list arrives.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getShuffleMode();
			// The manager passes the result through its static current playlist, not through the
			// broadcast. The repeat and shuffle modes from preferences then override whatever the
			// loaded list carried.
			Playlist playlist = Audio64047_PlaylistManager.getCurrentPlaylist();
			// If the manager has no current playlist, nothing changes, not even the service.
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);

				activity.syncServicePlaylist(activity.playlist);

				activity.refreshList(activity.getListView());
				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());

				// Only a freshly loaded list is saved here: the expand request asks the manager to
				// save after expanding.
				activity.savePlaylist();
				// For example, if the service plays list B while the activity showed A, this is
				// false and the service keeps B untouched.
				if (syncWithService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.refreshSeekBar();

				// A reload while paused would otherwise leave the time steady, because the
				// blinking starts only on a Paused state broadcast.
				if (activity.audioService != null && activity.isPlayingThisPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
					if (activity.progressTicker != null) {
						activity.progressTicker.start();
					}
				}

			}

		} else if ("com.Za.Dev.music.maroc.arabe.Audio64047.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// With no usable saved file, the playlist is rebuilt from the bundled track resources.
			activity.expandPlaylist();

		} else if ("com.Za.Dev.music.maroc.arabe.Audio64047.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

			// Computed before the playlist is replaced, for the same reason as in the loaded case.
			boolean syncWithService = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getShuffleMode();
			Playlist playlist = Audio64047_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);

				activity.syncServicePlaylist(activity.playlist);

				activity.refreshList(activity.getListView());
				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());

				if (syncWithService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

			}
			// Called even when no playlist arrived, so the refresh progress always ends after an
			// expanded broadcast.
			activity.hideRefreshProgress();

		} else if ("com.Za.Dev.music.maroc.arabe.Audio64047.PlaylistManager.broadcast.ERROR".equals(action)) {

			// A null status skips the check. A non-null name that is no PlaylistStatus constant
			// makes valueOf throw.
			String name = intent.getStringExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.STATUS");
			// Only a failed expand stops the refresh progress.
			if (name != null && PlaylistStatus.valueOf(name) == PlaylistStatus.ERROR_EXPANDING) {
				activity.hideRefreshProgress();
			}

		}
	}

}
