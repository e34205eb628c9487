/*
 * Clears the owner's showingTrackInfo flag when the dialog is cancelled, for example by the back
 * key.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.DialogInterface;

final class DialogCancelListener2 implements DialogInterface.OnCancelListener {
    final Audio64020 owner;
    
    DialogCancelListener2(Audio64020 audio64020) {
        owner = audio64020;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        owner.showingTrackInfo = false;
    }
}
