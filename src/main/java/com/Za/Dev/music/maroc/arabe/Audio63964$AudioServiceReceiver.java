/*
 * Turns the audio service's broadcasts into updates of the owning screen. Playback state changes
 * reset or sync the seek bar, time, buttons and title. Position changes move the seek bar, and
 * now-playing text changes and errors set the title. Every broadcast is dropped unless the
 * screen's playlist is the one the service plays.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio63964$AudioServiceReceiver extends BroadcastReceiver {
	final Audio63964 owner;

	public Audio63964$AudioServiceReceiver(Audio63964 activity)
	{
		super();
		owner = activity;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Checked before the action, so a broadcast about another playlist changes nothing on the
		// screen, not even the title.
		if (owner.isPlayingPlaylist()) {
			if ("com.Za.Dev.music.maroc.arabe.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.Za.Dev.music.maroc.arabe.extra.STATE");
				// valueOf throws if the STATE extra is missing or names no PlaybackState constant.
				PlaybackState state = PlaybackState.valueOf(stateName);
				switch (state) {
				case Preparing:
					if (owner.audioService != null) {
						owner.setTrackTitle(owner.audioService.getNowPlayingText());
					}
					owner.updatePlayPauseButtons(true);
					// Stopping the ticker and forcing the time view visible keeps the time shown
					// in every state but Paused, which starts the ticker instead.
					if (owner.progressController != null && owner.timeCurrent != null) {
						owner.progressController.stop();
						owner.timeCurrent.setVisibility(View.VISIBLE);
					}
					if (owner.seekBar != null) {
						owner.seekBar.setProgress(0);
					}
					owner.setCurrentTime("0:00");
					break;
				case Stopped:
					// The seek bar is looked up again here because onStop clears the cached field.
					if (owner.seekBar == null) owner.seekBar = (SeekBar)
							owner.findViewById(R.id.seekbar);
					if (owner.seekBar != null) {
						owner.seekBar.setProgress(0);
					}
					owner.setCurrentTime("0:00");
					owner.updatePlayPauseButtons(false);
					if (owner.progressController != null && owner.timeCurrent != null) {
						owner.progressController.stop();
						owner.timeCurrent.setVisibility(View.VISIBLE);
					}
					// Clears the title unless it already shows the no-track text.
					if (owner.statusText != null && !owner.statusText.equals(owner.getString(R.string.no_track))) {
						owner.setTrackTitle("");
					}
					break;
				case Playing:
					{
					owner.updateSeekBar();
					owner.updatePlayPauseButtons(true);
					if (owner.progressController != null && owner.timeCurrent != null) {
						owner.progressController.stop();
						owner.timeCurrent.setVisibility(View.VISIBLE);
					}
					}
					break;
				case Paused:
					owner.updatePlayPauseButtons(false);
					if (owner.progressController != null) {
						owner.progressController.start();
					}
					break;
				default:
					break;
				} 
				// Rows are redrawn after every state change so they reflect the new state.
				BaseAdapter listAdapter = (BaseAdapter) owner.getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			}
			else if ("com.Za.Dev.music.maroc.arabe.broadcast.POSITION_CHANGED".equals(action)) {
				if (owner.seekBar != null) {
					// The position defaults to 0, and the same value sets both the seek bar and
					// the time text.
					int position = intent.getIntExtra("com.Za.Dev.music.maroc.arabe.extra.SEEK_POSITION", 0);
					owner.seekBar.setProgress(position);
					owner.setCurrentTime(TimeFormatter.format(position));
				}
			}
			else if ("com.Za.Dev.music.maroc.arabe.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String message = intent.getStringExtra("com.Za.Dev.music.maroc.arabe.extra.NOW_PLAYING_TEXT");
				// Null or empty text shows the no-track string. Other text is blanked while the
				// service is stopped, unless the title already shows that string.
				if (message == null || message.length() == 0) {
					message = owner.getString(R.string.no_track);
				}
				else if (owner.audioService != null && owner.audioService.getState()
						== PlaybackState.Stopped && owner.statusText != null &&
						!owner.statusText.equals(owner.getString(R.string.no_track))) {
					message = "";
				}
				owner.setTrackTitle(message);
			}
			else if ("com.Za.Dev.music.maroc.arabe.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to do
			}
			else if ("com.Za.Dev.music.maroc.arabe.broadcast.ERROR".equals(action)) {
				// An error without a message leaves the title as it is.
				String message = intent.getStringExtra("com.Za.Dev.music.maroc.arabe.extra.ERROR_MESSAGE");
				if (message != null) {
					owner.setTrackTitle(message);
				}
			}
		}
	}
}
