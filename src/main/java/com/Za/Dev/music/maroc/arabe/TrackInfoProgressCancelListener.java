/*
 * Cancel listener that, when Audio64050 has an info task, cancels it with interruption allowed,
 * clears the task and the pending item, and removes dialog 3.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.DialogInterface;

final class TrackInfoProgressCancelListener implements DialogInterface.OnCancelListener {
    final Audio64050 owner;
    
    TrackInfoProgressCancelListener(Audio64050 audio64050) {
        owner = audio64050;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no info task, cancelling does nothing.
        if (owner.infoTask != null) {
            owner.infoTask.cancel(true);
            // Clearing infoTask after the cancel means a second cancel finds null and does
            // nothing.
            Audio64050.clearInfoTask(owner);
            Audio64050.clearPendingTrackInfoItem(owner);
            owner.removeDialog(3);
        }
    }
}
