/*
 * Runs when a track-info lookup on Audio63980 fails.
 */
package com.Za.Dev.music.maroc.arabe;

import android.widget.Toast;

/**
 * Dismisses Audio63980's dialog 3 and shows a long toast saying track info could not be fetched.
 */
final class NoTrackInfoRunnable implements Runnable {

    final Audio63980 activity;

    NoTrackInfoRunnable( final Audio63980 activity ) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // removeDialog also drops the dialog's saved instance, so a later showDialog(3) builds it
        // anew.
        activity.removeDialog( 3 );
        Toast.makeText( activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG ).show();
    }
}
