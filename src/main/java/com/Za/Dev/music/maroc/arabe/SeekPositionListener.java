/*
 * Connects Audio63980's seek bar to its bound audio service, seeking and updating the time label
 * on user drags.
 */
package com.Za.Dev.music.maroc.arabe;

import android.widget.SeekBar;

/**
 * Only user drags count. Progress set from code, as SeekBarRefresher does, never seeks.
 */
final class SeekPositionListener implements SeekBar.OnSeekBarChangeListener {

    final Audio63980 activity;

    SeekPositionListener( final Audio63980 activity ) {
        this.activity = activity;
    }

    @Override
    public void onStartTrackingTouch( final SeekBar seek ) {
    }

    @Override
    public void onStopTrackingTouch( final SeekBar seek ) {
    }

    @Override
    public void onProgressChanged( final SeekBar seek, final int progress, final boolean fromUser ) {
        // Without a bound service, a drag moves only the thumb.
        if ( fromUser && activity.audioService != null ) {
            // The label follows the drag either way, but the service seeks only when this
            // playlist is the one playing.
            if ( activity.isPlayingPlaylist() ) {
                activity.audioService.seekTo( progress );
            }
            // The progress goes unchanged to seekTo and to TimeFormatter.format, so both use the
            // seek bar's units.
            activity.setCurrentTime( TimeFormatter.format( progress ) );
        }
    }
}
