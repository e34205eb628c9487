/*
 * Receiver that the activity registers in onStart and removes in onStop. It reads each audio
 * service broadcast and brings the held activity's buttons, seek bar, time text and title in line
 * with it. State changes also redraw the list, position changes move the seek bar, text changes
 * set the title, and errors show their message in the title.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Handles broadcasts from the audio player service.
 */
public class Audio64044$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Holds the activity whose controls and list follow the audio service's broadcasts.
	 */
	final Audio64044 activity;
	
	public Audio64044$AudioServiceReceiver(Audio64044 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Every branch below compares against this action, so a broadcast without an action
		// matches none of them and changes nothing.
		String action = intent.getAction();
		
		// Broadcasts are ignored unless the service is playing this activity's playlist.
		if (activity.isPlayingThisPlaylist()) {
			if ("com.Za.Dev.music.maroc.arabe.broadcast.STATE_CHANGED".equals(action)) {
				// The state travels as an enum constant name string, not as an ordinal.
				String state = intent.getStringExtra("com.Za.Dev.music.maroc.arabe.extra.STATE");
				
		        // The state extra must be a PlaybackState name; null or any other value throws.
		        PlaybackState playbackState = PlaybackState.valueOf(state);
		        
		        switch (playbackState) {
		            // A track being prepared starts from zero: the buttons switch to the playing
		            // layout, blinking stops, and the seek bar and time text return to the start.
		            case Preparing:
		        		if (activity.audioService != null) {
		        			activity.setTrackTitle(activity.audioService.getNowPlayingText());
		        		}
		        		
		        		activity.updatePlayPauseButtons(true);

						// The animator and the time view must both exist before the blinking is
						// stopped and the time made visible again.
						if (activity.progressAnimator != null && activity.currentTimeView != null) {
							activity.progressAnimator.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}

	        			if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
	        			}
	        			
		                activity.setCurrentTimeText("0:00");
		                
		                break;
		            case Playing:
		            	// refreshSeekBar reads position and duration from the service and
		            	// schedules the progress updater while the track plays.
		            	activity.refreshSeekBar();
		            	
		        		// Pause shows only if isPlayingThisPlaylist also holds, which the outer
		        		// check has already proved here.
		        		activity.updatePlayPauseButtons(true);

						if (activity.progressAnimator != null && activity.currentTimeView != null) {
							activity.progressAnimator.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}

		        		break;
		            // Paused makes the time text blink; the other states stop the blinking and
		            // keep the time visible.
		            case Paused: 
		            	activity.updatePlayPauseButtons(false);

		            	if (activity.progressAnimator != null) {
		            		activity.progressAnimator.start();
		            	}
		            	
		                break;
		            case Stopped:
		            	// onStop drops the cached seek bar, so it is looked up again before being
		            	// reset to the start.
		            	if (activity.seekBar == null) {
		            		activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		            	}
		            	
		            	if (activity.seekBar != null) {
		            		activity.seekBar.setProgress(0);
		            	}
		            	
		            	activity.setCurrentTimeText("0:00");
		            	
		                activity.updatePlayPauseButtons(false);

						if (activity.progressAnimator != null && activity.currentTimeView != null) {
							activity.progressAnimator.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
		                
		                // On stop the title is cleared unless it already shows the no_track text.
		                if (activity.statusText != null &&
		                		!(activity.statusText.equals(activity.getString(R.string.no_track)))) {
		                	activity.setTrackTitle("");
		                }
		                
		                break;
		            default:
		            	break;
				}
				
				// The list is redrawn after every state change so the row indicators follow it.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				
				if (adapter != null) {
			    	adapter.notifyDataSetChanged();
			    }
				
			} else if ("com.Za.Dev.music.maroc.arabe.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// A missing extra counts as position 0. The same number drives both the seek
					// bar progress and the time text, so the two always agree.
					int pos = intent.getIntExtra("com.Za.Dev.music.maroc.arabe.extra.SEEK_POSITION", 0);
	
					activity.seekBar.setProgress(pos);
					activity.setCurrentTimeText(TimeFormatter.format(pos));
				}
			} else if ("com.Za.Dev.music.maroc.arabe.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String npText = intent.getStringExtra("com.Za.Dev.music.maroc.arabe.extra.NOW_PLAYING_TEXT");
				
				// Empty text shows no_track. While stopped, new text is blanked unless the title
				// shows no_track.
				if (npText == null || npText.length() == 0) {
					npText = activity.getString(R.string.no_track);
				} else if (activity.audioService != null &&
						activity.audioService.getState() == PlaybackState.Stopped) {
					if (activity.statusText != null &&
						!(activity.statusText.equals(activity.getString(R.string.no_track)))) {
						npText = "";
					}
				}
				
				// The title is set even when the text ended up blank, which clears what the title
				// view showed.
				activity.setTrackTitle(npText);
				
			} else if (!("com.Za.Dev.music.maroc.arabe.broadcast.TRACK_CHANGED".equals(action))) {
				if ("com.Za.Dev.music.maroc.arabe.broadcast.ERROR".equals(action)) {
			        String errorMessage = intent.getStringExtra("com.Za.Dev.music.maroc.arabe.extra.ERROR_MESSAGE");
			        
			        // A null message leaves the current title in place.
			        if (errorMessage != null) {
			    	    activity.setTrackTitle(errorMessage);
			        }
				}
			}
		}
	}
}
