/*
 * Serves Audio63965's track info dialog; the button index is ignored, so the positive, negative
 * and neutral buttons all leave showingTrackInfo false.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when a dialog button is pressed. It pairs with the cancel listener.
 */
final class ResetTrackInfoOnClickAltListener
    implements android.content.DialogInterface.OnClickListener
{

    ResetTrackInfoOnClickAltListener(Audio63965 audio63965)
    {
        player = audio63965;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        player.showingTrackInfo = false;
    }

    final Audio63965 player;
}
