/*
 * Turns playback broadcasts from the audio service into updates of the owning Audio63985 screen,
 * reading and writing its package-visible fields (seekBar, progressController, currentTimeView,
 * statusText, audioService) directly. Nothing happens unless the screen's playlist is the one the
 * service is playing. STATE_CHANGED drives the play/pause buttons, the time label, its blinking
 * and the title. POSITION_CHANGED moves the seek bar, NOW_PLAYING_TEXT_CHANGED and ERROR set the
 * title, and TRACK_CHANGED is accepted but changes nothing. The screen creates and registers it in
 * onStart and unregisters it in onStop.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Receives broadcast messages from the AudioService
 */
public class Audio63985$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The screen whose views and service fields are updated; fixed by the constructor for the
     * receiver's lifetime.
     */
    final Audio63985 activity;

    public Audio63985$AudioServiceReceiver(Audio63985 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // isPlayingPlaylist needs a bound service, a loaded playlist and the same playlist in
        // both, so broadcasts about another screen's playlist cannot overwrite these controls.
        if (activity.isPlayingPlaylist()) {
            // Update the playback state
            if ("com.Za.Dev.music.maroc.arabe.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent
                        .getStringExtra("com.Za.Dev.music.maroc.arabe.extra.STATE");
                // Enum.valueOf needs the STATE extra to match a constant name exactly; it throws
                // IllegalArgumentException for an unknown name and NullPointerException when the
                // extra is missing.
                PlaybackState s = PlaybackState.valueOf(state);
                // A state without a case here changes nothing in the switch, but the adapter
                // refresh after it still runs.
                switch (s) {
                    case Stopped:
                        // onStop sets seekBar to null, so it is looked up again here to make sure
                        // a stop still resets the bar to 0.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        Audio63985.showCurrentTime(activity, "0:00");
                        Audio63985.setPlayingState(activity, false);
                        // Stopping the ticker and forcing the label visible leaves the time
                        // steady, undoing the blinking the Paused case starts; both objects must
                        // exist.
                        if (activity.progressController != null) {
                            if (activity.currentTimeView != null) {
                                activity.progressController.stop();
                                activity.currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }
                        // Delete the status text once the state changes
                        if (activity.statusText != null && !activity.statusText.equals(
                                activity.getString(R.string.no_track))) {
                            // The title is blanked only when it is not the no_track placeholder,
                            // so the placeholder stays visible after a stop.
                            activity.setTrackTitle("");
                        }
                        break;

                    case Playing:
                        // refreshSeekBar re-reads duration and position from the service and,
                        // while playing, schedules the next position update.
                        activity.refreshSeekBar();
                        Audio63985.setPlayingState(activity, true);
                        if (activity.progressController != null) {
                            if (activity.currentTimeView != null) {
                                activity.progressController.stop();
                                activity.currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }
                        break;

                    case Paused:
                        Audio63985.setPlayingState(activity, false);
                        if (activity.progressController != null) {
                            // Paused starts the ticker, which makes the current-time label blink
                            // until a later state stops it.
                            activity.progressController.start();
                        }
                        break;

                    case Preparing:
                        if (activity.audioService != null) {
                            // A track being prepared counts as playing, so the pause button shows,
                            // and the bar and time restart at 0 for the new track.
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        Audio63985.setPlayingState(activity, true);
                        if (activity.progressController != null) {
                            if (activity.currentTimeView != null) {
                                activity.progressController.stop();
                                activity.currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        Audio63985.showCurrentTime(activity, "0:00");
                        break;
                }

                // Refresh the selected item
                BaseAdapter playlistAdapter = (BaseAdapter) activity.getListAdapter();
                // There is no adapter until a playlist has been shown; redrawing the rows lets the
                // highlighted item follow the new state.
                if (playlistAdapter != null) {
                    playlistAdapter.notifyDataSetChanged();
                }
            } else if ("com.Za.Dev.music.maroc.arabe.broadcast.POSITION_CHANGED".equals(action)) {
                // The seek bar and the label get the same value, and a missing extra counts as
                // position 0.
                if (activity.seekBar != null) {
                    int currentPosition = intent.getIntExtra(
                            "com.Za.Dev.music.maroc.arabe.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(currentPosition);
                    Audio63985.showCurrentTime(activity,
                            TimeFormatter.format(currentPosition));
                }
            } else if ("com.Za.Dev.music.maroc.arabe.broadcast.NOW_PLAYING_TEXT_CHANGED"
                    .equals(action)) {
                String text = intent
                        .getStringExtra("com.Za.Dev.music.maroc.arabe.extra.NOW_PLAYING_TEXT");
                // Assign the default status text to any track with no title
                if (text == null || text.length() == 0) {
                    text = activity.getString(R.string.no_track);
                }
                // Clear the title when stopped on a track with a value
                else {
                    // Non-empty text is replaced by an empty title only when the service exists,
                    // is stopped and the current title is not the placeholder.
                    if (activity.audioService != null
                            && activity.audioService.getState()
                            == PlaybackState.Stopped
                            && activity.statusText != null
                            && !activity.statusText.equals(activity
                            .getString(R.string.no_track))) {
                        text = "";
                    }
                }
                activity.setTrackTitle(text);
            } else if (
                    !"com.Za.Dev.music.maroc.arabe.broadcast.TRACK_CHANGED".equals(action)) {
                // TRACK_CHANGED is excluded by the test above; ERROR with no message leaves the
                // title as it was.
                if ("com.Za.Dev.music.maroc.arabe.broadcast.ERROR".equals(action)) {
                    String errorMessage = intent
                            .getStringExtra("com.Za.Dev.music.maroc.arabe.extra.ERROR_MESSAGE");
                    if (errorMessage != null) {
                        activity.setTrackTitle(errorMessage);
                    }
                }
            }
        }
    }
}
