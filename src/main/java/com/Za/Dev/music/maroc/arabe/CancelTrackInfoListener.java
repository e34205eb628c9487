/*
 * Cancel handler for Audio63965's track-info progress dialog; it stops the running task and clears
 * the item it was loading.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog stops the pending track-info task. It does nothing if no task was
 * started.
 */
final class CancelTrackInfoListener
    implements android.content.DialogInterface.OnCancelListener
{

    CancelTrackInfoListener(Audio63965 audio63965)
    {
        player = audio63965;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        if(player.infoTask != null)
        {
            // cancel(true) may interrupt the running task; the field is then nulled, so a second
            // cancel does nothing.
            player.infoTask.cancel(true);
            player.infoTask = null;
            player.trackInfoItem = null;
            // Removes the managed dialog with id 3, so it is built afresh the next time it is
            // shown.
            player.removeDialog(3);
        }
    }

    final Audio63965 player;
}
