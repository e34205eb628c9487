package com.Za.Dev.music.maroc.arabe;

import android.widget.SeekBar;

final class ProgressSeekListener3
    implements android.widget.SeekBar.OnSeekBarChangeListener
{

    ProgressSeekListener3(Audio64047 audio)
    {
        player = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag)
    {
        // flag is true only for user drags, so progress set by the ticker never seeks back into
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

    final Audio64047 player;
}
