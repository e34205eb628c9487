/*
 * Marks the track-info dialog as no longer showing when one of its buttons is clicked, as the
 * cancel listener does.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.DialogInterface;

final class DialogOkListener implements DialogInterface.OnClickListener {

    final Audio63963 activity;

    DialogOkListener( final Audio63963 activity ) {
        this.activity = activity;
    }

    @Override
    public final void onClick( final DialogInterface dialog, final int which ) {
        activity.showingTrackInfo = false;
    }
}
