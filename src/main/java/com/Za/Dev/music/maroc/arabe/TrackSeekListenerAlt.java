/*
 * Handles seek bar moves made by the user while a service exists: it seeks the service only when
 * the player is playing its playlist, and shows the new time either way. Changes not made by the
 * user are ignored.
 */
package com.Za.Dev.music.maroc.arabe;

import android.widget.SeekBar;

final class TrackSeekListenerAlt implements SeekBar.OnSeekBarChangeListener {
    final Audio63985 player;

    TrackSeekListenerAlt(Audio63985 audio) {
        this.player = audio;
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && this.player.audioService != null) {
            if (this.player.isPlayingPlaylist()) {
                this.player.audioService.seekTo(progress);
            }
            Audio63985.showCurrentTime(this.player, TimeFormatter.format(progress));
        }
    }
}
