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
    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag)
    {
        // flag is true only for user drags, so progress set by the updater never seeks back into
        // the service.
        if(flag && player.audioService != null)
        {
            // The service only seeks when the playlist is playing, but the time label always
            // follows the thumb.
            if(player.isPlayingPlaylist())
                player.audioService.seekTo(i);
            player.setCurrentTime(TimeFormatter.format(i));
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
