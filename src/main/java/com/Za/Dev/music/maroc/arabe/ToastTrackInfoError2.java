/*
 * Same behaviour for Audio64047: the activity is the Toast context, and the
 * unable_to_get_track_info string shows for LENGTH_LONG.
 */
package com.Za.Dev.music.maroc.arabe;

import android.widget.Toast;

/**
 * Removes dialog 3 and reports failure.
 */
final class ToastTrackInfoError2
    implements Runnable
{

    ToastTrackInfoError2(Audio64047 audio)
    {
        player = audio;
    }

    public final void run()
    {
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audio64047 player;
}
