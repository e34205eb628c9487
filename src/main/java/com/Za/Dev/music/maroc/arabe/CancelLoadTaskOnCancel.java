package com.Za.Dev.music.maroc.arabe;

import android.content.DialogInterface;

final class CancelLoadTaskOnCancel implements DialogInterface.OnCancelListener {
    final Audio63983 player;

    CancelLoadTaskOnCancel(Audio63983 audio) {
        this.player = audio;
    }

    /**
     * Does nothing when no task exists. cancel(true) may interrupt a running task; trackInfoTask
     * itself stays set.
     */
    public final void onCancel(DialogInterface dialog) {
        if (this.player.trackInfoTask != null) {
            this.player.trackInfoTask.cancel(true);
            Audio63983.access$5100(this.player);
            Audio63983.access$4400(this.player);
            this.player.removeDialog(3);
        }
    }
}
