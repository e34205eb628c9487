package com.Za.Dev.music.maroc.arabe;

import android.widget.SeekBar;

final class SeekBarListener2
    implements android.widget.SeekBar.OnSeekBarChangeListener
{

    SeekBarListener2(Audio64044 audio)
    {
        player = audio;
    }

    /**
     * Only user drags seek; setProgress calls from the progress ticker arrive with fromUser false, so
     * they never seek back.
     */
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        if(fromUser && player.audioService != null)
        {
            if(player.isPlayingThisPlaylist())
                player.audioService.seekTo(progress);
            // The time label follows the drag even when isPlayingThisPlaylist() refuses the seek.
            player.setCurrentTimeText(TimeFormatter.format(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }

    final Audio64044 player;
}
