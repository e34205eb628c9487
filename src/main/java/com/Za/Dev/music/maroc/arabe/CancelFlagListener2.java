/*
 * Clears infoDialogShowing when the dialog it listens to is cancelled, for example by the back
 * key; ClickFlagListener2 does the same on a click.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.DialogInterface;

final class CancelFlagListener2
    implements android.content.DialogInterface.OnCancelListener
{

    CancelFlagListener2(Audio64047 audio)
    {
        player = audio;
    }

    public final void onCancel(DialogInterface dialoginterface)
    {
        player.infoDialogShowing = false;
    }

    final Audio64047 player;
}
