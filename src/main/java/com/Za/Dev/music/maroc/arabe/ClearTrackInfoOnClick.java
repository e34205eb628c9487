/*
 * Button listener paired with the cancel listener, so Audio63985's showingTrackInfo is false
 * however the dialog closes.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.DialogInterface;

/**
 * Any button clears showingTrackInfo; which button was pressed is ignored.
 */
final class ClearTrackInfoOnClick implements DialogInterface.OnClickListener {
    final Audio63985 player;

    ClearTrackInfoOnClick(Audio63985 audio) {
        this.player = audio;
    }

    public final void onClick(DialogInterface dialog, int which) {
        this.player.showingTrackInfo = false;
    }
}
