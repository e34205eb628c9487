/*
 * When the dialog is cancelled, interrupts any running trackInfoTask, drops it and the pending
 * infoItem, and removes dialog 3; with no task running, nothing happens.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    CancelTaskOnCancelListener(Audio63964 audio63964)
    {
        player = audio63964;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        if(player.trackInfoTask != null)
        {
            player.trackInfoTask.cancel(true);
            player.trackInfoTask = null;
            player.infoItem = null;
            player.removeDialog(3);
        }
    }

    final Audio63964 player;
}
