/*
 * Reacts to playlist manager broadcasts. A loaded or expanded playlist becomes the screen's list,
 * takes the stored shuffle and repeat modes, is synced to the playback service and redrawn along
 * with the mode icons. A failed load starts an expansion, and an expansion error stops the refresh
 * spinner. Only the loaded branch saves the playlist and refreshes the seek bar, and only the
 * expanded branch hides the spinner.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio63963$PlaylistManagerReceiver extends BroadcastReceiver {
	
	final Audio63963 activity;
	
	public Audio63963$PlaylistManagerReceiver(Audio63963 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// sameQueue is worked out before activity.playlist is replaced, so it compares the
		// service's list with the old screen list. A service with no playlist counts as the same
		// queue. It can only be true when audioService is non-null, which the later setPlaylist
		// relies on.
		boolean sameQueue = false;
		String action = intent.getAction();
		if ("com.Za.Dev.music.maroc.arabe.Audio63963.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			if (activity.audioService != null) {
				if (activity.audioService.getPlaylist() == null
						|| activity.audioService.getPlaylist().isSamePlaylist(
								activity.playlist)) {
					sameQueue = true;
				}
			}
			// Modes come from the stored preferences and override whatever the loaded list
			// carried.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder shuffleMode = activity
					.getShuffleMode();
			Playlist pl = Audio63963_PlaylistManager.getCurrentPlaylist();
			if (pl != null) {
				activity.playlist = pl;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);
				activity.syncServicePlaylist(activity.playlist);
				activity
						.refreshList(activity.getListView());
				activity
						.updateShuffleIndicator(activity
								.getShuffleMode());
				activity
						.updateRepeatIndicator(activity
								.getRepeatMode());
				activity.savePlaylist();
				// When the service was on the old list, it is handed the new one and refreshed
				// again after syncServicePlaylist, so both ends hold the same instance.
				if (sameQueue) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.updateSeekBar();
				// A service already paused on this list sends no new state broadcast, so the blink
				// ticker is restarted here.
				if (activity.audioService != null
						&& activity.isPlayingPlaylist()
						&& activity.audioService.getState() == PlaybackState.Paused) {
					if (activity.progressTicker != null) {
						activity.progressTicker.start();
					}
				}
			}
		} else if ("com.Za.Dev.music.maroc.arabe.Audio63963.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			activity.expandPlaylist();
		} else if ("com.Za.Dev.music.maroc.arabe.Audio63963.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			if (activity.audioService != null) {
				if (activity.audioService.getPlaylist() == null
						|| activity.audioService.getPlaylist().isSamePlaylist(
								activity.playlist)) {
					sameQueue = true;
				}
			}
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder shuffleMode = activity
					.getShuffleMode();
			// Same steps as the loaded branch, without saving the playlist and without refreshing
			// the seek bar.
			Playlist pl = Audio63963_PlaylistManager.getCurrentPlaylist();
			if (pl != null) {
				activity.playlist = pl;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);
				activity.syncServicePlaylist(activity.playlist);
				activity
						.refreshList(activity.getListView());
				activity
						.updateShuffleIndicator(activity
								.getShuffleMode());
				activity
						.updateRepeatIndicator(activity
								.getRepeatMode());
				if (sameQueue) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// The spinner is hidden even when the manager had no current playlist to return.
			activity.hideRefreshProgress();
		} else if ("com.Za.Dev.music.maroc.arabe.Audio63963.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
		} else if ("com.Za.Dev.music.maroc.arabe.Audio63963.PlaylistManager.broadcast.ERROR"
				.equals(action)) {
			String status = intent
					.getStringExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.STATUS");
			if (status != null) {
				// Only ERROR_EXPANDING has an effect. An unknown status name makes valueOf throw.
				switch (PlaylistStatus.valueOf(status)) {
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				}
			}
		}
	}
}
