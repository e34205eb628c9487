/*
 * Dialog cancel listener that resets Audio63985's showingTrackInfo flag when the dialog is
 * dismissed without a button.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.DialogInterface;

/**
 * Cancelling the dialog clears showingTrackInfo, just as a button click does.
 */
final class ClearTrackInfoOnCancel implements DialogInterface.OnCancelListener {
    final Audio63985 player;

    ClearTrackInfoOnCancel(Audio63985 audio) {
        this.player = audio;
    }

    public final void onCancel(DialogInterface dialog) {
        this.player.showingTrackInfo = false;
    }
}
