package com.Za.Dev.music.maroc.arabe;

import android.content.DialogInterface;

final class CancelFetchOnCancel implements DialogInterface.OnCancelListener {
    final Audio63985 player;

    CancelFetchOnCancel(Audio63985 audio) {
        this.player = audio;
    }

    /**
     * Does nothing when no task exists. cancel(true) may interrupt a running task.
     */
    public final void onCancel(DialogInterface dialog) {
        if (this.player.infoTask != null) {
            this.player.infoTask.cancel(true);
            this.player.infoTask = null;
            this.player.pendingInfoItem = null;
            this.player.removeDialog(3);
        }
    }
}
