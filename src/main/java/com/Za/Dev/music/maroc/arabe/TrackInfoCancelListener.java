/*
 * Cancel listener for Audio63980 that only sets the activity's showingTrackInfo to false, so the
 * activity no longer records the track-info dialog as showing.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.DialogInterface;

/**
 * On cancel, clears showingTrackInfo, just as TrackInfoDismissListener does.
 */
final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {

    final Audio63980 activity;

    TrackInfoCancelListener( final Audio63980 activity ) {
        this.activity = activity;
    }

    @Override
    public final void onCancel( final DialogInterface dialog ) {
        activity.showingTrackInfo = false;
    }
}
