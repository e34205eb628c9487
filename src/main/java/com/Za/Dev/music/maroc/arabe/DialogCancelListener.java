/*
 * Marks the track-info dialog as no longer showing when the user cancels it, undoing the flag set
 * by AudioMetadataListener.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {

    final Audio63963 activity;

    DialogCancelListener( final Audio63963 activity ) {
        this.activity = activity;
    }

    @Override
    public final void onCancel( final DialogInterface dialog ) {
        activity.showingTrackInfo = false;
    }
}
