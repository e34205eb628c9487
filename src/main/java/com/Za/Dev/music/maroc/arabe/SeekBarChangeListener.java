package com.Za.Dev.music.maroc.arabe;

import android.widget.SeekBar;

final class SeekBarChangeListener
    implements android.widget.SeekBar.OnSeekBarChangeListener
{

    SeekBarChangeListener(Audio63965 audio63965)
    {
        player = audio63965;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag)
    {
        // flag is true only for user drags, so progress set by the updater never seeks back into
        // the service.
        if(flag && player.audioService != null)
        {
            // The service only seeks when this playlist is playing, but the time label always
            // follows the thumb.
            if(player.isPlayingThisPlaylist())
                player.audioService.seekTo(i);
            player.setTimeCurrent(TimeFormatter.format(i));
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

    final Audio63965 player;
}
