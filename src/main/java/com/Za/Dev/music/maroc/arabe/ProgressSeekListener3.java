/*
 * Turns a user's drag of Audio64047's seek bar into a seek in its bound audio service and a
 * matching time label.
 */
package com.Za.Dev.music.maroc.arabe;

import android.widget.SeekBar;

final class ProgressSeekListener3
    implements android.widget.SeekBar.OnSeekBarChangeListener
{

    ProgressSeekListener3(Audio64047 audio)
    {
        player = audio;
    }

    /**
     * With no service bound, a drag moves only the thumb: neither playback nor the label changes.
     */
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Progress set by the ticker has fromUser false, so it never seeks back into
        // the service.
        if(fromUser && player.audioService != null)
        {
            // The service only seeks when this playlist is playing, but the time label always
            // follows the thumb.
            if(player.isPlayingThisPlaylist())
                player.audioService.seekTo(progress);
            // The progress goes unchanged both to seekTo and to TimeFormatter.format.
            player.setTimeCurrent(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }

    /**
     * The activity whose service, playlist check and time label this listener uses.
     */
    final Audio64047 player;
}
