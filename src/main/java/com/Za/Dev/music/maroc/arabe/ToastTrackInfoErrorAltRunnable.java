/*
 * Closes dialog 3, then shows a long toast with the unable-to-get-track-info message, using the
 * player screen as the toast's context.
 */
package com.Za.Dev.music.maroc.arabe;

import android.widget.Toast;

final class ToastTrackInfoErrorAltRunnable
    implements Runnable
{

    ToastTrackInfoErrorAltRunnable(Audio63965 audio63965)
    {
        player = audio63965;
    }

    @Override
    public final void run()
    {
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audio63965 player;
}
