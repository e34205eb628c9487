/*
 * Runs on the seek bar's message queue and stops rescheduling once playback stops, so the chain
 * has to be posted again when playback resumes.
 */
package com.Za.Dev.music.maroc.arabe;

/**
 * Copies the service position to Audio63980's seek bar and time label. It reposts itself every
 * second while playing.
 */
final class SeekBarRefresher implements Runnable {

    final Audio63980 activity;

    SeekBarRefresher( final Audio63980 activity ) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // A missing service or seek bar ends the chain without reposting.
        if ( activity.audioService == null || activity.seekBar == null ) {
            return;
        }

        final int position = activity.audioService.getPosition();
        // A position of -1 still reaches the seek bar, but the label shows "0:00".
        activity.seekBar.setProgress( position );
        activity.setCurrentTime( position != -1 ? TimeFormatter.format( position ) : "0:00" );
        if ( activity.audioService.isPlaying() ) {
            // Posts activity.progressUpdater rather than this, so the chain goes on only while
            // that field holds this runnable.
            activity.seekBar.postDelayed( activity.progressUpdater, 1000 );
        }
    }
}
