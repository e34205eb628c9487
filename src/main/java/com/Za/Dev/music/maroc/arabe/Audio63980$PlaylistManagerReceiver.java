package com.Za.Dev.music.maroc.arabe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver for communication from the PlaylistManager.
 */
public class Audio63980$PlaylistManagerReceiver
		extends BroadcastReceiver
	{
		final Audio63980 activity;

		/**
		 * Handles the manager's replies. Apart from ERROR_EXPANDING, PLAYLIST_SAVED and ERROR
		 * statuses cause no change.
		 */
		public Audio63980$PlaylistManagerReceiver(Audio63980 activity)
		{
			super();
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent)
		{

			String action = intent.getAction();
			if ("com.Za.Dev.music.maroc.arabe.Audio63980.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

				// Whether the service takes the new playlist.
				boolean syncWithService = true;
				// Evaluated before the playlist is replaced, so it compares against the old one.
				// It is true when the service has no playing playlist, and false when the service
				// is unbound.
				if (activity.audioService == null || activity.audioService.getPlaylist() != null
						&& !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
					syncWithService = false;
				}

				// Get the current shuffle and repeat mode.
				RepeatMode repeatMode = activity.getRepeatMode();
				// Modes are read from prefs before the swap, so the new playlist inherits the
				// user's choices.
				PlayOrder shuffleMode = activity.getShuffleMode();

				// Get the loaded playlist.
				Playlist newPlaylist = Audio63980_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					activity.playlist = newPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlayOrder(shuffleMode);
					// Synced before updateListView, so the list shows the carried-over current
					// index.
					Audio63980.syncPlayingPlaylist(activity, activity.playlist);

					// Update list view and shuffle and repeat indicators.
					activity.updateListView(activity.getListView());
					Audio63980.updateIndicators(activity);

					// Save playlist for next time
					activity.savePlaylist();

					// Update playlist.
					if (syncWithService) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refresh();
					}

					// Update seek bar
					activity.updateSeekBar();

					// Start the progress ticker if playback is paused
					if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
						// The time blinks again if the load arrives while paused.
						Audio63980.startProgressTicker(activity);
					}
				}
			}

			// Expand the playlist.
			else if ("com.Za.Dev.music.maroc.arabe.Audio63980.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// No usable saved copy, so the playlist is expanded from the resources instead.
				activity.expandPlaylist();
			}

			// Update the playlist from the expanded playlist.
			else if ("com.Za.Dev.music.maroc.arabe.Audio63980.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

				// Whether the service takes the new playlist.
				boolean syncWithService = true;
				if (activity.audioService == null || activity.audioService.getPlaylist() != null
						&& !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
					syncWithService = false;
				}

				// Get the current shuffle and repeat mode.
				RepeatMode repeatMode = activity.getRepeatMode();
				PlayOrder shuffleMode = activity.getShuffleMode();

				// Get the expanded playlist.
				Playlist newPlaylist = Audio63980_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					activity.playlist = newPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlayOrder(shuffleMode);
					Audio63980.syncPlayingPlaylist(activity, activity.playlist);

					// Update list view and shuffle and repeat indicators.
					activity.updateListView(activity.getListView());
					Audio63980.updateIndicators(activity);

					// Update playlist.
					if (syncWithService) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refresh();
					}
				}
				// The spinner is hidden even when no playlist came back.
				activity.hideProgressIndicator();
				
			}

			// Handle error status.
			else if (!"com.Za.Dev.music.maroc.arabe.Audio63980.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
					&& "com.Za.Dev.music.maroc.arabe.Audio63980.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusString = intent.getStringExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.STATUS");
				if (statusString != null) {
					// valueOf throws for an unknown status name.
					PlaylistStatus status = PlaylistStatus.valueOf(statusString);
					switch (status) {

					case ERROR_EXPANDING :
						activity.hideProgressIndicator();
						break;

					default :
						break;
					}
				}
			}
		}
	}
