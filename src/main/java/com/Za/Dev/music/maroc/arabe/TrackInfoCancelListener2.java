/*
 * Cancel listener that clears Audio64050's showingTrackInfo flag, doing for Audio64050 what
 * TrackInfoCancelListener does for Audio63980.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.DialogInterface;

final class TrackInfoCancelListener2 implements DialogInterface.OnCancelListener {
    final Audio64050 owner;
    
    TrackInfoCancelListener2(Audio64050 audio64050) {
        owner = audio64050;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        owner.showingTrackInfo = false;
    }
}
