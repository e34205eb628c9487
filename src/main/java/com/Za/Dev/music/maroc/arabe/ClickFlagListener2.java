/*
 * Any dialog button, whatever its index i, clears infoDialogShowing; CancelFlagListener2 covers
 * the cancel path for this same flag.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.DialogInterface;

final class ClickFlagListener2
    implements android.content.DialogInterface.OnClickListener
{

    ClickFlagListener2(Audio64047 audio)
    {
        player = audio;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        player.infoDialogShowing = false;
    }

    final Audio64047 player;
}
