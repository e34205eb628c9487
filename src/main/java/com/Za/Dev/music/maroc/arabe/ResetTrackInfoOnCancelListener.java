/*
 * The cancel half of Audio63964's dialog listener pair; it clears showingTrackInfo when the dialog
 * is dismissed by back or a touch outside it.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the info dialog is cancelled. A cancel does not call the click
 * listener, so both listeners are needed.
 */
final class ResetTrackInfoOnCancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    ResetTrackInfoOnCancelListener(Audio63964 audio63964)
    {
        player = audio63964;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        player.showingTrackInfo = false;
    }

    /**
     * The activity holding the flag.
     */
    final Audio63964 player;
}
