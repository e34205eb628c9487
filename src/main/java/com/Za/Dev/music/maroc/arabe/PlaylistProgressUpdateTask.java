/*
 * Copies the playback position from the service to the Audio63964 seek bar and time label, and
 * posts itself again every 1000 ms while the service is playing.
 */
package com.Za.Dev.music.maroc.arabe;

final class PlaylistProgressUpdateTask implements Runnable {

    final Audio63964 activity;

    PlaylistProgressUpdateTask( final Audio63964 activity ) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if ( activity.audioService == null ) {
            return;
        }

        // Without a seek bar it does not reschedule.
        if ( activity.seekBar == null ) {
            return;
        }

        final int position = activity.audioService.getPosition();
        // A position of -1 is still passed to the seek bar, but the label shows "0:00" instead of
        // a formatted time.
        if ( position != -1 ) {
            activity.seekBar.setProgress( position );
            activity.setCurrentTime( TimeFormatter.format( position ) );
        }
        else {
            activity.seekBar.setProgress( position );
            activity.setCurrentTime( "0:00" );
        }
        // Once playback stops the chain ends, so something must post the updater again when
        // playback resumes.
        if ( activity.audioService.isPlaying() ) {
            activity.seekBar.postDelayed( activity.seekUpdater, 1000 );
        }
    }
}
