/*
 * Each run mirrors the service position into the seek bar and setCurrentTimeText. While the
 * service plays, it reposts player.progressUpdater every 1000 ms; otherwise the chain stops.
 */
package com.Za.Dev.music.maroc.arabe;

final class ProgressUpdater2 implements Runnable
{
    ProgressUpdater2(Audio64044 audio)
    {
        player = audio;
    }

    public final void run()
    {
        if(player.audioService != null) {
            if(player.seekBar != null) {
                int i = player.audioService.getPosition();
                // When the position is -1, it is still passed to setProgress, but the label reads
                // 0:00 rather than a formatted -1.
                if(i != -1) {
                    player.seekBar.setProgress(i);
                    player.setCurrentTimeText(TimeFormatter.format(i));
                } else {
                    player.seekBar.setProgress(i);
                    player.setCurrentTimeText("0:00");
                }
                // keep ticking once per second while playback runs
                if(player.audioService.isPlaying())
                    player.seekBar.postDelayed(player.progressUpdater, 1000L);
            }
        }
    }

    final Audio64044 player;
}
