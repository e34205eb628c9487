/*
 * Seeks playback and updates the time text as the user drags the seek bar. Progress changes made
 * by code are ignored.
 */
package com.Za.Dev.music.maroc.arabe;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio64020 owner;
    
    SeekBarListener(Audio64020 audio64020) {
        owner = audio64020;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && owner.audioService != null) {
            // The time text follows the drag even when another playlist is playing; only the seek
            // is limited to this playlist.
            if (owner.isPlayingThisPlaylist()) {
                owner.audioService.seekTo(progress);
            }

            owner.setCurrentTimeText(TimeFormatter.format(progress));
        }
    }
}
