/*
 * Dialog cancel listener that resets Audio63983's showingTrackInfo flag, so the flag is false
 * after the dialog is dismissed with back or an outside tap.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.DialogInterface;

/**
 * Cancelling the dialog clears showingTrackInfo, just as a button click does.
 */
final class ClearShowingTrackInfoOnCancel implements DialogInterface.OnCancelListener {
    final Audio63983 player;

    ClearShowingTrackInfoOnCancel(Audio63983 audio) {
        this.player = audio;
    }

    public final void onCancel(DialogInterface dialog) {
        this.player.showingTrackInfo = false;
    }
}
