/*
 * Passes playback broadcasts from the audio service to the activity's controls, but only while the
 * activity's playlist is the one the service holds. A state change sets the play and pause
 * buttons, the seek bar and the time label, then redraws the list so row icons follow. Position
 * broadcasts move the bar and the label, and now-playing text and error broadcasts replace the
 * track title. The activity registers this receiver in onStart and unregisters it in onStop, so it
 * only touches views while the activity is started.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio63983$AudioServiceReceiver extends BroadcastReceiver {
	final Audio63983 activity;

	public Audio63983$AudioServiceReceiver(final Audio63983 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Every action is dropped unless isPlayingPlaylist matches the activity's playlist to the
		// service's, so broadcasts about another playlist leave these views unchanged.
		if (activity.isPlayingPlaylist()) {
			if ("com.Za.Dev.music.maroc.arabe.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.Za.Dev.music.maroc.arabe.extra.STATE");
				// The extra must hold the exact name of a PlaybackState constant, because valueOf
				// throws for a null or unknown name.
				switch(PlaybackState.valueOf(stateName)) {
				// A new track is being prepared: the title is read straight from the service, the
				// pause button is shown, the time label is made visible, and the bar and label are
				// rewound to zero.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayButtons(true);
					activity.showCurrentTime();
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;
				// When stopped, the title is blanked unless it already shows the no-track string,
				// which is kept; a null title is also left alone.
				case Stopped:					
					activity.resetSeekBar();
					activity.updatePlayButtons(false);
					activity.showCurrentTime();
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				// When playing, updateSeekBar rereads duration and position from the service and
				// posts the next one-second update.
				case Playing:
					activity.updateSeekBar();
					activity.updatePlayButtons(true);
					activity.showCurrentTime();
					break;
				// When paused, the play button is shown and the progress timer is started;
				// showCurrentTime, called in the other states, stops it again.
				case Paused:
					activity.updatePlayButtons(false);
					activity.startProgressTimer();
					break;
				default:
						
				}
				
				// this forces the list view to repaint itself so changes in
				// the icon will be visible
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.Za.Dev.music.maroc.arabe.broadcast.POSITION_CHANGED".equals(action)) {
				// This branch never looks up the seek bar itself, so position updates are skipped
				// until updateSeekBar or resetSeekBar has found it.
				if (activity.seekBar != null) {
					int position = intent.getIntExtra(
							"com.Za.Dev.music.maroc.arabe.extra.SEEK_POSITION", 0);
					// The same int becomes both the bar progress and the label text, so it shares
					// a unit with the bar maximum that updateSeekBar takes from getDuration.
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(TimeFormatter.format(position));
				}
			} else if ("com.Za.Dev.music.maroc.arabe.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra(
						"com.Za.Dev.music.maroc.arabe.extra.NOW_PLAYING_TEXT");
				// Missing or empty text shows the no-track string. Otherwise, if the service
				// reports Stopped and the title isn't already the no-track string, the title is
				// blanked instead of showing the new text.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = activity.getString(R.string.no_track);
				} else {
					if (activity.audioService != null) {
						PlaybackState playbackState =
							activity.audioService.getState(); 
						if (playbackState == PlaybackState.Stopped) {
							if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
								nowPlayingText = "";
							}
						}
					}
				}
				activity.setTrackTitle(nowPlayingText);
			} else if ("com.Za.Dev.music.maroc.arabe.broadcast.TRACK_CHANGED".equals(action)) { 
			} else if ("com.Za.Dev.music.maroc.arabe.broadcast.ERROR".equals(action)) {
				// A broadcast without a message leaves the current title in place.
				String errorMessage = intent.getStringExtra("com.Za.Dev.music.maroc.arabe.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
