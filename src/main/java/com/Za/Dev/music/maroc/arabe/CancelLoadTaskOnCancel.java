/*
 * Listens for a dialog being cancelled and stops the player's track-info task, clearing the task
 * and pending item and removing dialog 3 so a later request starts fresh.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.DialogInterface;

final class CancelLoadTaskOnCancel implements DialogInterface.OnCancelListener {
    final Audio63983 player;

    CancelLoadTaskOnCancel(Audio63983 audio) {
        this.player = audio;
    }

    /**
     * Does nothing when no task exists. cancel(true) may interrupt a running task.
     */
    public final void onCancel(DialogInterface dialog) {
        if (this.player.trackInfoTask != null) {
            this.player.trackInfoTask.cancel(true);
            this.player.trackInfoTask = null;
            this.player.pendingItem = null;
            this.player.removeDialog(3);
        }
    }
}
