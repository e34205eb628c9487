/*
 * Cancels the pending track-info load when its dialog is cancelled, then clears the task, the
 * pending item and dialog 3.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.DialogInterface;

final class LoadCancelListener implements DialogInterface.OnCancelListener {

    final Audio63963 activity;

    LoadCancelListener( final Audio63963 activity ) {
        this.activity = activity;
    }

    @Override
    public final void onCancel( DialogInterface dialog ) {
        // The task is null once AudioMetadataListener has finished, so a late cancel then does
        // nothing.
        if ( activity.loadTask != null ) {
            // Passing true asks AsyncTask to interrupt the worker thread if it is still running.
            activity.loadTask.cancel( true );
            activity.loadTask = null;
            activity.trackInfoItem = null;
            activity.removeDialog( 3 );
        }
    }
}
