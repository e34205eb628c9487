package com.Za.Dev.music.maroc.arabe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receives broadcast intents sent by the {@link AudioService} when the playback state,
 * position or now playing text changes, or when an error occurs.
 */
public class Audio64050$AudioServiceReceiver extends BroadcastReceiver {

    final Audio64050 activity;

    /**
     * Initializes a new instance of the AudioServiceReceiver class.
     *
     * @param activity The activity to handle playback-related notifications for.
     */
    public Audio64050$AudioServiceReceiver(Audio64050 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every branch below runs only while the service holds our playlist.
        String action = intent.getAction();

        //
        // Update the UI if the service is playing our playlist (otherwise, don't
        // touch whatever is shown by whoever is using the service).
        if (activity.isServicePlayingPlaylist()) {
            if ("com.Za.Dev.music.maroc.arabe.broadcast.STATE_CHANGED".equals(action)) {
                ///////////////////////////////////////////////////////////////
                // The playback state has changed.
                ///////////////////////////////////////////////////////////////
                String stateName = intent.getStringExtra(
                        "com.Za.Dev.music.maroc.arabe.extra.STATE");
                // valueOf throws on a missing or unknown state name, so the STATE extra must
                // always be a PlaybackState constant name.
                PlaybackState playbackState =
                    PlaybackState.valueOf(stateName);
                switch(playbackState) {
                    // A new track is being prepared: the title is taken from the service, the
                    // buttons show pause, and the elapsed time returns to 0:00.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(
                                activity.audioService.getNowPlayingText());
                        }
                        Audio64050.setPlayPauseButtons(activity, true);
                        Audio64050.stopProgressTicker(activity);
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        Audio64050.setCurrentTimeText(activity, "0:00");
                        break;
                    case Stopped:
                        // Stopped resets the seek bar and time and shows the play button.
                        Audio64050.resetSeekBar(activity);
                        Audio64050.setPlayPauseButtons(activity, false);
                        Audio64050.stopProgressTicker(activity);
                        //
                        // Blank the title unless it already shows "no track".
                        if ((activity.statusText != null) && 
                            !activity.statusText.equals(
                            activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        Audio64050.isRefreshOnPlayEnabled();
                        // refreshSeekBar reads the duration again, which is known once playback
                        // has started.
                        activity.refreshSeekBar();
                        Audio64050.setPlayPauseButtons(activity, true);
                        Audio64050.stopProgressTicker(activity);
                        break;
                    case Paused:
                        // Paused makes the elapsed time blink.
                        Audio64050.setPlayPauseButtons(activity, false);
                        Audio64050.startProgressTicker(activity);
                        break;

                    default:
                        break;
                }
                //
                // When the state changes, update the list view to reflect the current state
                // of the selected list item.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                // Lets each row show the new state of its track.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.Za.Dev.music.maroc.arabe.broadcast.POSITION_CHANGED".equals(action))  {
                ///////////////////////////////////////////////////////////////
                // The playback position has changed.
                ///////////////////////////////////////////////////////////////
                if (activity.seekBar != null) {
                    // The position uses the same units as the seek bar maximum, the duration set
                    // in refreshSeekBar.
                    int seekPosition = intent.getIntExtra(
                        "com.Za.Dev.music.maroc.arabe.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    Audio64050.setCurrentTimeText(activity, Audio64050.formatTime(seekPosition));
                } else {
                    Audio64050.isPositionCheckEnabled();
                }
            } else if ("com.Za.Dev.music.maroc.arabe.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))  {
                ///////////////////////////////////////////////////////////////
                // The service has detected a change in the now playing text.
                ///////////////////////////////////////////////////////////////
                Audio64050.isNowPlayingCheckEnabled();
                // A missing or empty text becomes the no_track placeholder.
                String nowPlayingText = intent.getStringExtra(
                        "com.Za.Dev.music.maroc.arabe.extra.NOW_PLAYING_TEXT");
                if ((nowPlayingText != null) && (nowPlayingText.length() != 0)) {
                    //
                    // Blank out the title while the player is stopped.
                    if ((activity.audioService != null) &&
                        (activity.audioService.getState() == PlaybackState.Stopped) &&
                        (activity.statusText != null) &&
                        !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                } else {
                    nowPlayingText = activity.getString(R.string.no_track);
                }
                activity.setTrackTitle(nowPlayingText);
            } else if (!"com.Za.Dev.music.maroc.arabe.broadcast.TRACK_CHANGED".equals(action)
                && "com.Za.Dev.music.maroc.arabe.broadcast.ERROR".equals(action)) {
                //
                // Display the error message.
                String errorMessage = intent.getStringExtra(
                    "com.Za.Dev.music.maroc.arabe.extra.ERROR_MESSAGE");
                // A null message leaves the title as it was; TRACK_CHANGED falls into no branch.
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
