/*
 * Click listener that, for any button, sets Audio64050's showingTrackInfo to false, as
 * TrackInfoDismissListener does for Audio63980.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.DialogInterface;

final class TrackInfoOkListener implements DialogInterface.OnClickListener {
    final Audio64050 owner;
    
    TrackInfoOkListener(Audio64050 audio64050) {
        owner = audio64050;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.showingTrackInfo = false;
    }
}
