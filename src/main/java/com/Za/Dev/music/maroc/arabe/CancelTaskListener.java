package com.Za.Dev.music.maroc.arabe;

import android.content.DialogInterface;

/**
 * Does nothing when no track info task exists.
 */
final class CancelTaskListener
    implements android.content.DialogInterface.OnCancelListener
{

    CancelTaskListener(Audio64044 audio)
    {
        player = audio;
    }

    public final void onCancel(DialogInterface dialoginterface)
    {
        if(player.trackInfoTask != null)
        {
            // cancel(true) may interrupt the task's thread; the task and its item are then cleared.
            player.trackInfoTask.cancel(true);
            player.trackInfoTask = null;
            player.trackInfoItem = null;
            player.removeDialog(3);
        }
    }

    final Audio64044 player;
}
