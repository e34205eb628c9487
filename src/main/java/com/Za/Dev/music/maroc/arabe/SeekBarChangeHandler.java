/*
 * Turns seek bar drags into seeks on the audio service and keeps the current-time label in step
 * with the thumb; touch start and stop are ignored.
 */
package com.Za.Dev.music.maroc.arabe;

import android.widget.SeekBar;

final class SeekBarChangeHandler
    implements android.widget.SeekBar.OnSeekBarChangeListener
{

    SeekBarChangeHandler(Audio63964 audio63964)
    {
        player = audio63964;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Progress set by the updater has fromUser false, so it never seeks back into
        // the service.
        if(fromUser && player.audioService != null)
        {
            // The label follows the thumb even when the player is not playing its playlist, but
            // the service only seeks when it is.
            if(player.isPlayingPlaylist())
                player.audioService.seekTo(progress);
            player.setCurrentTime(TimeFormatter.format(progress));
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

    final Audio63964 player;
}
