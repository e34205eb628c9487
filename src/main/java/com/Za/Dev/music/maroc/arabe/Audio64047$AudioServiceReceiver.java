/*
 * Receives playback broadcasts from the audio service and mirrors them onto the activity's play
 * and pause buttons, seek bar, elapsed time, track title and list rows. It reads and writes the
 * activity's package-visible fields directly (seekBar, progressTicker, blinkView, statusText,
 * audioService), so each field may still be null and is checked before use. A state change resets
 * or refreshes the controls and then redraws every row. A position change moves the seek bar and
 * the elapsed time. Text and error broadcasts only set the title.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Updates the controls and the rows from AudioService broadcasts. It is registered in onStart and
 * unregistered in onStop.
 */
public class Audio64047$AudioServiceReceiver extends BroadcastReceiver {

	/**
	 * Every update goes through this activity, which is held for as long as the receiver exists.
	 */
	final Audio64047 activity;

	public Audio64047$AudioServiceReceiver(Audio64047 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A null action matches none of the string literals below, so such a broadcast changes
		// nothing.
		final String action = intent.getAction();

		// Broadcasts are ignored unless the service is playing this activity's playlist, so
		// another playlist's playback never moves these controls.
		if (activity.isPlayingThisPlaylist()) {

			if ("com.Za.Dev.music.maroc.arabe.broadcast.STATE_CHANGED".equals(action)) {
				// A missing extra leaves stateName null, which valueOf also rejects by throwing.
				String stateName = intent.getStringExtra("com.Za.Dev.music.maroc.arabe.extra.STATE");

				// The state extra must hold the name of a PlaybackState constant, because valueOf
				// rejects anything else.
				switch (PlaybackState.valueOf(stateName)) {

				case Preparing:
					if (activity.audioService != null) {
						// When the service is not bound, the previous title stays until a text
						// broadcast arrives.
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					if (activity.progressTicker != null && activity.blinkView != null) {
						activity.progressTicker.stop();
						activity.blinkView.setVisibility(View.VISIBLE);
					}
					if (activity.seekBar != null) {
						// The seek bar and the time restart at zero for the new track until
						// position broadcasts move them.
						activity.seekBar.setProgress(0);
					}
					activity.setTimeCurrent("0:00");
					break;

				case Stopped:
					if (activity.seekBar == null) {
						// Only the Stopped case looks the seek bar up again when the field is
						// unset. The other cases simply skip it.
						activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeCurrent("0:00");
					activity.updatePlayPauseButtons(false);
					if (activity.progressTicker != null && activity.blinkView != null) {
						activity.progressTicker.stop();
						activity.blinkView.setVisibility(View.VISIBLE);
					}
					// When playback stops, the title is blanked unless it already shows the
					// no-track text.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;

				case Playing:
					// Playing does not reset to zero. It takes the current position through
					// refreshSeekBar, so resuming keeps the bar where it was.
					activity.refreshSeekBar();
					activity.updatePlayPauseButtons(true);
					if (activity.progressTicker != null && activity.blinkView != null) {
						activity.progressTicker.stop();
						activity.blinkView.setVisibility(View.VISIBLE);
					}
					break;

				// While paused, the elapsed time blinks. Preparing, Playing and Stopped stop the
				// blinking and make the time visible again.
				case Paused:
					activity.updatePlayPauseButtons(false);
					if (activity.progressTicker != null) {
						activity.progressTicker.start();
					}
					break;

				default:
					break;

				}

				// Redraws the rows so that each one reflects the new playback state.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

			} else if ("com.Za.Dev.music.maroc.arabe.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// A missing extra counts as position 0. The same value drives both the bar and
					// the text, so the bar's range must use the unit that TimeFormatter.format
					// reads.
					int value = intent.getIntExtra("com.Za.Dev.music.maroc.arabe.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(value);
					activity.setTimeCurrent(TimeFormatter.format(value));
				}

			} else if ("com.Za.Dev.music.maroc.arabe.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.Za.Dev.music.maroc.arabe.extra.NOW_PLAYING_TEXT");
				// An empty text shows the no-track string. While the service is stopped, any other
				// text is blanked, unless the title already shows the no-track string.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = activity.getString(R.string.no_track);
				} else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped) {
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						nowPlayingText = "";
					}
				}
				activity.setTrackTitle(nowPlayingText);

			} else if ("com.Za.Dev.music.maroc.arabe.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.Za.Dev.music.maroc.arabe.extra.ERROR_MESSAGE");
				// A null message leaves the current title unchanged.
				if (message != null) {
					activity.setTrackTitle(message);
				}

			}

		}

	}

}
