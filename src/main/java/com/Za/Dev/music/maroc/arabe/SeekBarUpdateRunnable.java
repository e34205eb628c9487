/*
 * Each run reads getPosition once; the chain stops when no service is bound, the seek bar is gone,
 * or playback stops.
 */
package com.Za.Dev.music.maroc.arabe;

/**
 * Refreshes Audio64050's seek bar and time label from the playback position, then reposts itself
 * while playing.
 */
final class SeekBarUpdateRunnable implements Runnable {
    final Audio64050 owner;
    
    SeekBarUpdateRunnable(Audio64050 audio64050) {
        owner = audio64050;
    }

    @Override
    public final void run() {
        // With no service or no seek bar nothing is updated and nothing is reposted.
        if (owner.audioService != null && owner.seekBar != null) {
            int position = owner.audioService.getPosition();

            // -1 means no position; the label shows 0:00.
            owner.seekBar.setProgress(position);
            Audio64050.setCurrentTimeText(owner, position != -1 ? Audio64050.formatTime(position) : "0:00");

            if (owner.audioService.isPlaying()) {
                // Reposts owner.seekBarUpdater, so that field decides what runs a second later.
                owner.seekBar.postDelayed(owner.seekBarUpdater, 1000);
            }
        }
    }
}
