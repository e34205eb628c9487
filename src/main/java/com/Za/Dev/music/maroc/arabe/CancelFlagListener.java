/*
 * Clears showingTrackInfo when the dialog it listens to is cancelled, for example by the back key;
 * ClickFlagListener clears the same flag on a click.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.DialogInterface;

final class CancelFlagListener
    implements android.content.DialogInterface.OnCancelListener
{

    CancelFlagListener(Audio64044 audio)
    {
        player = audio;
    }

    public final void onCancel(DialogInterface dialoginterface)
    {
        player.showingTrackInfo = false;
    }

    final Audio64044 player;
}
