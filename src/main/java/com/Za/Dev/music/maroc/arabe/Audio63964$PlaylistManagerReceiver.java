/*
 * Reacts to the playlist manager's broadcasts for the owning screen. A loaded or expanded playlist
 * replaces the screen's playlist, takes the stored repeat and shuffle modes, and is merged into
 * the service, and the list and indicators are then refreshed. A playlist that could not be loaded
 * is expanded instead. An expansion result or an expansion error hides the spinner.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio63964$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio63964 owner;

	public Audio63964$PlaylistManagerReceiver(Audio63964 activity) {
		super();
		owner = activity;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.Za.Dev.music.maroc.arabe.Audio63964.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// same decides whether the new playlist is pushed to the service below. It is true
			// when the service holds no playlist or one with the same content, and false when
			// there is no service.
			boolean same = false;
			if (owner.audioService == null) {
				same = false;
			}
			else if (owner.audioService.getPlaylist() == null) {
				same = true;
			}
			else if (owner.audioService.getPlaylist().isSamePlaylist(
					owner.playlist)) {
				same = true;
			}
			// The modes are read from preferences before the playlist is replaced, so the loaded
			// playlist takes the stored modes rather than its own.
			RepeatMode repeatMode = owner.getRepeatMode();
			PlayOrder playOrder = owner.getShuffleMode();
			Playlist playlist = Audio63964_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				owner.playlist = playlist;
				owner.playlist.setRepeatMode(
						repeatMode);
				owner.playlist.setPlayOrder(
						playOrder);
				// mergePlaylist keeps the service's current track as the current index of the new
				// playlist when the two playlists match.
				owner.mergePlaylist(owner.playlist);
				// Populate the list from the playlist data
				owner.refreshList(owner.getListView());
				owner.updateShuffleIndicator(owner.getShuffleMode());
				owner.updateRepeatIndicator(owner.getRepeatMode());
				// Only a loaded playlist is saved here; the expand request itself asks the manager
				// to save after expanding.
				owner.savePlaylist();
				if (same) {
					owner.audioService.setPlaylist(owner.playlist);
					owner.audioService.refresh();
				}
				owner.updateSeekBar();
				// A paused service gets its ticker restarted after the reload.
				if (owner.audioService != null && owner.isPlayingPlaylist() &&
						owner.audioService.getState() == PlaybackState.Paused) {
					if (owner.progressController != null) {
						owner.progressController.start();
					}
				}
			}
		}
		else if ("com.Za.Dev.music.maroc.arabe.Audio63964.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// A failed load falls back to expanding from the track arrays.
			owner.expandPlaylist();
		}
		else if ("com.Za.Dev.music.maroc.arabe.Audio63964.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean same = false;
			if (owner.audioService == null) {
				same = false;
			}
			else if (owner.audioService.getPlaylist() == null) {
				same = true;
			}
			else if (owner.audioService.getPlaylist().isSamePlaylist(
					owner.playlist)) {
				same = true;
			}
			RepeatMode repeatMode = owner.getRepeatMode();
			PlayOrder playOrder = owner.getShuffleMode();
			Playlist playlist = Audio63964_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				owner.playlist = playlist;
				owner.playlist.setRepeatMode(
						repeatMode);
				owner.playlist.setPlayOrder(
						playOrder);
				owner.mergePlaylist(owner.playlist);
				// Populate the list from the playlist data
				owner.refreshList(owner.getListView());
				owner.updateShuffleIndicator(owner.getShuffleMode());
				owner.updateRepeatIndicator(owner.getRepeatMode());

				if (same) {
					owner.audioService.setPlaylist(owner.playlist);
					owner.audioService.refresh();
				}
			}
			// The spinner is hidden even when no playlist arrived.
			owner.hideProgressIndicator();
		}
		else if ("com.Za.Dev.music.maroc.arabe.Audio63964.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing needs to happen here.
		}
		else if ("com.Za.Dev.music.maroc.arabe.Audio63964.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusName = intent.getStringExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				// valueOf throws if the STATUS extra names no PlaylistStatus constant; only
				// ERROR_EXPANDING hides the spinner.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				switch (status) {
				case ERROR_EXPANDING:
					owner.hideProgressIndicator();
					break;
				default:
					break;
				}
			}
		}
	}
}
