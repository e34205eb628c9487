package com.Za.Dev.music.maroc.arabe;

import android.content.DialogInterface;

final class CancelFetchOnCancel implements DialogInterface.OnCancelListener {
    final Audio63985 player;

    CancelFetchOnCancel(Audio63985 audio) {
        this.player = audio;
    }

    /**
     * Does nothing when no task exists. cancel(true) may interrupt a running task; trackInfoTask
     * itself stays set.
     */
    public final void onCancel(DialogInterface dialog) {
        if (this.player.trackInfoTask != null) {
            this.player.trackInfoTask.cancel(true);
            Audio63985.access$5100(this.player);
            Audio63985.access$4400(this.player);
            this.player.removeDialog(3);
        }
    }
}
