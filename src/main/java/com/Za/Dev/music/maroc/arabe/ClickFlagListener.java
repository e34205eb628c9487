/*
 * Any dialog button, whatever its index i, clears showingTrackInfo; CancelFlagListener covers the
 * cancel path for the same flag.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.DialogInterface;

final class ClickFlagListener
    implements android.content.DialogInterface.OnClickListener
{

    ClickFlagListener(Audio64044 audio)
    {
        player = audio;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        player.showingTrackInfo = false;
    }

    final Audio64044 player;
}
