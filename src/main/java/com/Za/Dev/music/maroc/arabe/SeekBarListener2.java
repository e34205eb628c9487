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
     * Only user drags seek; setProgress calls from the progress ticker arrive with flag false, so
     * they never seek back.
     */
    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag)
    {
        if(flag && player.audioService != null)
        {
            if(player.isPlayingThisPlaylist())
                player.audioService.seekTo(i);
            // The time label follows the drag even when isPlayingThisPlaylist() refuses the seek.
            player.setCurrentTimeText(TimeFormatter.format(i));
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
