/*
 * Copies the service's playback position into the seek bar and the current-time text. While the
 * service is playing, it reposts itself on the seek bar once a second, so the loop stops reposting
 * once playback stops playing.
 */
package com.Za.Dev.music.maroc.arabe;

final class ProgressUpdater implements Runnable {
    final Audio64020 owner;
    
    ProgressUpdater(Audio64020 audio64020) {
        owner = audio64020;
    }

    @Override
    public final void run() {
        if (owner.audioService != null) {
            if (owner.seekBar != null) {
                int position = owner.audioService.getPosition();

                // A position of -1 still goes to the seek bar, but the text shows "0:00" instead
                // of a formatted -1.
                if (position != -1) {
                    owner.seekBar.setProgress(position);
                    owner.setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    owner.seekBar.setProgress(position);
                    owner.setCurrentTimeText("0:00");
                }

                if (owner.audioService.isPlaying()) {
                    // Keep updating once a second while playing.
                    owner.seekBar.postDelayed(owner.progressUpdater, 1000);
                }
            }
        }
    }
}
