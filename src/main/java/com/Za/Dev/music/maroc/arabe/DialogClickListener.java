/*
 * Clears the owner's showingTrackInfo flag when any dialog button is clicked, whichever one it is.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
    final Audio64020 owner;
    
    DialogClickListener(Audio64020 audio64020) {
        owner = audio64020;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.showingTrackInfo = false;
    }
}
