package com.Za.Dev.music.maroc.arabe;

import android.widget.Toast;

/**
 * Drops dialog 3 first, then shows a long toast saying track info could not be
 * fetched.
 */
final class RemoveDialogAndToastRunnable implements Runnable {
    final Audio63983 player;

    RemoveDialogAndToastRunnable(Audio63983 audio) {
        this.player = audio;
    }

    public final void run() {
        this.player.removeDialog(3);
        Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
