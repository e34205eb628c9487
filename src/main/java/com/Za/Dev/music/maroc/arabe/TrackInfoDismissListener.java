/*
 * Click listener that clears showingTrackInfo on Audio63980 whichever button was pressed, since
 * which is ignored; together with TrackInfoCancelListener it covers a button click and a cancel.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.DialogInterface;

/**
 * Any button of Audio63980's track-info dialog clears showingTrackInfo.
 */
final class TrackInfoDismissListener implements DialogInterface.OnClickListener {

    final Audio63980 activity;

    TrackInfoDismissListener( final Audio63980 activity ) {
        this.activity = activity;
    }

    @Override
    public final void onClick( final DialogInterface dialog, final int which ) {
        activity.showingTrackInfo = false;
    }
}
