/*
 * Turns playback service broadcasts into screen updates. State changes reset or refresh the seek
 * bar, the play and pause buttons, the blink ticker and the title, then redraw the list. Position
 * updates move the seek bar and the elapsed time, and title or error texts replace the track
 * title. Every broadcast is dropped unless the service holds the same playlist as the screen, as
 * checked by isPlayingPlaylist, so another screen's playback never touches this one.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio63963$AudioServiceReceiver extends BroadcastReceiver {
	
	final Audio63963 activity;
	
	public Audio63963$AudioServiceReceiver(Audio63963 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (activity.isPlayingPlaylist()) {
			if ("com.Za.Dev.music.maroc.arabe.broadcast.STATE_CHANGED"
					.equals(action)) {
				String state = intent
						.getStringExtra(
								"com.Za.Dev.music.maroc.arabe.extra.STATE");
				// A missing or unrecognised state extra makes valueOf throw, so the service must
				// send one of the PlaybackState names.
				switch (PlaybackState
						.valueOf(state)) {
				// Preparing shows the pause button at once, stops the blink ticker and resets
				// progress to zero and the time to 0:00, because the new track has no position
				// yet.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService
								.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					if (activity.progressTicker != null
							&& activity.timeCurrentView != null) {
						activity.progressTicker
								.stop();
						activity.timeCurrentView
								.setVisibility(View.VISIBLE);

					}
					if (activity.seekBar != null) {
						activity.seekBar
								.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;
				// Stopped can arrive after onStop has cleared seekBar, so the bar is looked up
				// again before it is reset.
				case Stopped:
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					activity.updatePlayPauseButtons(false);
					if (activity.progressTicker != null
							&& activity.timeCurrentView != null) {
						activity.progressTicker.stop();
						activity.timeCurrentView
								.setVisibility(View.VISIBLE);
					}
					// A stopped screen keeps the no_track text if that is what it shows; any other
					// title is blanked.
					if (activity.statusText != null) {
						if (!activity.statusText
								.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
					}
					break;
				// Paused is the only state that starts the blink ticker; each other state stops it
				// and makes the time view visible again, so the time never stays hidden.
				case Paused:
					activity.updatePlayPauseButtons(false);
					if (activity.progressTicker != null) {
						activity.progressTicker.start();
					}
					break;
				case Playing:
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					if (activity.progressTicker != null
							&& activity.timeCurrentView != null) {
						activity.progressTicker.stop();
						activity.timeCurrentView
								.setVisibility(View.VISIBLE);
					}
					break;
				}
				// Rows are redrawn after every state change so the adapter can show the new state
				// on the current track.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.Za.Dev.music.maroc.arabe.broadcast.POSITION_CHANGED"
					.equals(action)) {
				if (activity.seekBar != null) {
					// Position is used both as seek bar progress and as the formatted time, in the
					// same units the service uses for getDuration.
					int position = intent.getIntExtra(
							"com.Za.Dev.music.maroc.arabe.extra.SEEK_POSITION",
							0);
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(TimeFormatter.format(position));
				}
			} else if ("com.Za.Dev.music.maroc.arabe.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String text = intent
						.getStringExtra("com.Za.Dev.music.maroc.arabe.extra.NOW_PLAYING_TEXT");
				// Empty or missing text becomes the no_track string. A real title is blanked while
				// the service is stopped, unless the screen already shows no_track, which matches
				// the Stopped branch above.
				if (text == null || text.length() == 0) {
					text = activity.getString(R.string.no_track);
				} else {
					if (activity.audioService != null) {
						if (activity.audioService
								.getState() == PlaybackState.Stopped) {
							if (activity.statusText != null) {
								if (!activity.statusText
										.equals(activity.getString(R.string.no_track))) {
									text = "";
								}
							}
						}
					}
				}
				activity.setTrackTitle(text);
			} else if ("com.Za.Dev.music.maroc.arabe.broadcast.TRACK_CHANGED"
					.equals(action)) {

			} else if ("com.Za.Dev.music.maroc.arabe.broadcast.ERROR".equals(action)) {
				String errorMessage = intent
						.getStringExtra("com.Za.Dev.music.maroc.arabe.extra.ERROR_MESSAGE");
				// Only a non-null error message replaces the title; a broadcast without one leaves
				// the title as it was.
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
