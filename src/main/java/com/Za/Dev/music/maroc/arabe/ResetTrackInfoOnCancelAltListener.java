/*
 * The cancel half of Audio63965's pair of dialog listeners; with ResetTrackInfoOnClickAltListener
 * it leaves showingTrackInfo false however the dialog closes.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the dialog is cancelled. A cancel does not call the click listener.
 */
final class ResetTrackInfoOnCancelAltListener
    implements android.content.DialogInterface.OnCancelListener
{

    ResetTrackInfoOnCancelAltListener(Audio63965 audio63965)
    {
        player = audio63965;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        player.showingTrackInfo = false;
    }

    /**
     * The activity whose flag is cleared.
     */
    final Audio63965 player;
}
