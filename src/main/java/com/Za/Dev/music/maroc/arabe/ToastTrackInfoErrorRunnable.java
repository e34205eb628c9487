/*
 * Removes dialog 3 and reports the failed track-info lookup with a long toast, using the player
 * screen as context.
 */
package com.Za.Dev.music.maroc.arabe;

import android.widget.Toast;

final class ToastTrackInfoErrorRunnable
    implements Runnable
{

    ToastTrackInfoErrorRunnable(Audio63964 audio63964)
    {
        player = audio63964;
    }

    @Override
    public final void run()
    {
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audio63964 player;
}
