/*
 * Updates the seek bar and time label from the service position and, while the service is playing,
 * posts the player's progressUpdater on the seek bar one second later; nothing is posted when the
 * service or seek bar is missing or playback is not running.
 */
package com.Za.Dev.music.maroc.arabe;

final class ProgressUpdateRunnable3 implements Runnable {
    final Audio63985 player;

    ProgressUpdateRunnable3(Audio63985 audio) {
        this.player = audio;
    }

    public final void run() {
        if (this.player.audioService != null) {
            if (this.player.seekBar != null) {
                int position = this.player.audioService.getPosition();
                // A position of -1 is still passed to the seek bar, but the label shows "0:00".
                if (position != -1) {
                    this.player.seekBar.setProgress(position);
                    Audio63985.showCurrentTime(this.player, TimeFormatter.format(position));
                } else {
                    this.player.seekBar.setProgress(position);
                    Audio63985.showCurrentTime(this.player, "0:00");
                }
                if (this.player.audioService.isPlaying()) {
                    this.player.seekBar.postDelayed(this.player.progressUpdater, 1000);
                    return;
                }
                return;
            }
        }
    }
}
