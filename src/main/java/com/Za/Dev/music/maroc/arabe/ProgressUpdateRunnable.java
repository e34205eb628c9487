/*
 * Refreshes the seek bar and current-time label from the audio service's position, then reposts
 * itself on the seek bar after 1000 ms while playing; once playback stops it no longer reschedules
 * and must be posted again.
 */
package com.Za.Dev.music.maroc.arabe;

final class ProgressUpdateRunnable
    implements Runnable
{

    ProgressUpdateRunnable(Audio63965 audio63965)
    {
        player = audio63965;
    }

    @Override
    public final void run()
    {
        if(player.audioService != null)
            if(player.seekBar == null)
            {
            } else
            {
                int i = player.audioService.getPosition();
                // A position of -1 is still handed to the seek bar, but the label shows "0:00".
                if(i != -1)
                {
                    player.seekBar.setProgress(i);
                    player.setTimeCurrent(TimeFormatter.format(i));
                } else
                {
                    player.seekBar.setProgress(i);
                    player.setTimeCurrent("0:00");
                }
                if(player.audioService.isPlaying())
                    player.seekBar.postDelayed(player.progressUpdater, 1000L);
            }
    }

    final Audio63965 player;
}
