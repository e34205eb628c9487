/*
 * Handles drags of Audio64050's seek bar: it seeks the bound service when that service plays this
 * playlist, and updates the time label through Audio64050's static helpers.
 */
package com.Za.Dev.music.maroc.arabe;

import android.widget.SeekBar;

final class SeekBarListener3 implements SeekBar.OnSeekBarChangeListener {
    final Audio64050 owner;
    
    SeekBarListener3(Audio64050 audio64050) {
        owner = audio64050;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * With no service bound, a drag moves only the thumb.
     */
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only a drag by the user seeks, and only while the service plays this playlist.
        if (fromUser && owner.audioService != null) {
            if (owner.isServicePlayingPlaylist()) {
                owner.audioService.seekTo(progress);
            }

            // The label follows the thumb even when the service is playing another playlist.
            Audio64050.setCurrentTimeText(owner, Audio64050.formatTime(progress));
        }
    }
}
