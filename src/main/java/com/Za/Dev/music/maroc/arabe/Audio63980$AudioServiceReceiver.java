package com.Za.Dev.music.maroc.arabe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * BroadcastReceiver for communication from the AudioService.
 */
public class Audio63980$AudioServiceReceiver
		extends BroadcastReceiver
	{
		final Audio63980 activity;

		/**
		 * Holds the activity so that UI updates run against it. It is registered in onStart and
		 * unregistered in onStop.
		 */
		public Audio63980$AudioServiceReceiver(Audio63980 activity)
		{
			super();
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context,
				Intent intent)
		{

			String action = intent.getAction();

			// Only react while the service plays this activity's playlist.
			if (activity.isPlayingPlaylist()) {

				// Set appropriate UI state for new playback state.
				if ("com.Za.Dev.music.maroc.arabe.broadcast.STATE_CHANGED".equals(action)) {
					String stateString = intent.getStringExtra("com.Za.Dev.music.maroc.arabe.extra.STATE");
					// valueOf throws NullPointerException when the STATE extra is missing, and
					// IllegalArgumentException when the name is unknown.
					PlaybackState state = PlaybackState.valueOf(stateString);
					switch (state) {

					case Preparing :

						// Update status text.
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}

						// Update play pause buttons
						activity.updatePlayPauseButtons(true);

						// Stop progress ticker.
						Audio63980.stopProgressTicker(activity);

						// Reset seek bar and current time
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTime("0:00");

						break;

					case Stopped :

						// Reset seek bar and current time
						Audio63980.resetSeekBar(activity);

						// Update play pause buttons
						activity.updatePlayPauseButtons(false);

						Audio63980.stopProgressTicker(activity);

						// Clear status text
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							// The title is cleared unless it already shows the no_track
							// placeholder, which stays.
							activity.setTrackTitle("");
						}
						break;

					case Playing :

						// Update seek bar and play pause buttons
						activity.updateSeekBar();
						activity.updatePlayPauseButtons(true);

						// Stop progress ticker.
						Audio63980.stopProgressTicker(activity);
						break;

					case Paused :

						// Update play pause buttons
						activity.updatePlayPauseButtons(false);

						// Start progress ticker.
						Audio63980.startProgressTicker(activity);

						break;

					default :
						break;
					}

					// Update playlist list view.
					BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
					// Rows are redrawn after every state change so the current-track marking
					// follows playback.
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}

				// The playback position has changed.
				else if ("com.Za.Dev.music.maroc.arabe.broadcast.POSITION_CHANGED".equals(action)) {
					if (activity.seekBar != null) {

						// Update seek bar position
						int position = intent.getIntExtra("com.Za.Dev.music.maroc.arabe.extra.SEEK_POSITION", 0);
						// The position defaults to 0 when the extra is missing. It uses the same
						// unit as the seek bar max, which is the service's duration.
						activity.seekBar.setProgress(position);

						// Update current time
						activity.setCurrentTime(TimeFormatter.format(position));

					}

				}

				// Update the audio track status text
				else if ("com.Za.Dev.music.maroc.arabe.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String text = intent.getStringExtra("com.Za.Dev.music.maroc.arabe.extra.NOW_PLAYING_TEXT");
					// Null or empty text shows no_track. Non-empty text is blanked while the
					// service is stopped, unless the title currently shows no_track.
					if (text == null || text.length() == 0) {
						text = activity.getString(R.string.no_track);
					}
					else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped && activity.statusText != null
							&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
						text = "";
					}
					activity.setTrackTitle(text);
				}

				// Update audio error text
				else if (!"com.Za.Dev.music.maroc.arabe.broadcast.TRACK_CHANGED".equals(action)
						&& "com.Za.Dev.music.maroc.arabe.broadcast.ERROR".equals(action)) {
					// TRACK_CHANGED is received but matches no branch. Only ERROR updates the
					// title, and only when a message is present.
					String errorMessage = intent.getStringExtra("com.Za.Dev.music.maroc.arabe.extra.ERROR_MESSAGE");
					if (errorMessage != null) {
						activity.setTrackTitle(errorMessage);
					}
				}
			}
		}
	}
