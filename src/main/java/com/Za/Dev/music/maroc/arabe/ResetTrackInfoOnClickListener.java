/*
 * Serves Audio63964's track info dialog; the button index i is ignored, so every button leaves
 * showingTrackInfo false.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when a dialog button is pressed. It pairs with the cancel listener.
 */
final class ResetTrackInfoOnClickListener
    implements android.content.DialogInterface.OnClickListener
{

    ResetTrackInfoOnClickListener(Audio63964 audio63964)
    {
        player = audio63964;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        player.showingTrackInfo = false;
    }

    final Audio63964 player;
}
