/*
 * Handles the cancel of Audio63980's track-info progress dialog by stopping the task behind it.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.DialogInterface;

/**
 * Cancels Audio63980's track-info task and clears it, its item and dialog 3. With no task, nothing
 * happens.
 */
final class GettingTrackInfoCancelListener implements DialogInterface.OnCancelListener {

    final Audio63980 activity;

    GettingTrackInfoCancelListener( final Audio63980 activity ) {
        this.activity = activity;
    }

    @Override
    public final void onCancel( final DialogInterface dialog ) {
        if ( activity.trackInfoTask != null ) {
            // cancel(true) may interrupt the task's thread; the calls after it drop the activity's
            // hold on the task and its item.
            activity.trackInfoTask.cancel( true );
            Audio63980.clearTrackInfoTask( activity );
            Audio63980.clearTrackInfoItem( activity );
            activity.removeDialog( 3 );
        }
    }
}
