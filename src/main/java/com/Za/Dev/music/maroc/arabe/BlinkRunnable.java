package com.Za.Dev.music.maroc.arabe;

import android.view.View;

/**
 * Each run flips blinkOn and uses the old value to show or hide timeCurrent, so
 * successive runs make it blink.
 */
final class BlinkRunnable
    implements Runnable
{

    BlinkRunnable(Audio63965 audio63965)
    {
        player = audio63965;
    }

    @Override
    public final void run()
    {
        if(player.timeCurrent != null)
        {
            // INVISIBLE keeps the layout space, so the
            // views around it do not shift.
            if(player.blinkOn)
                player.timeCurrent.setVisibility(View.VISIBLE);
            else
                player.timeCurrent.setVisibility(View.INVISIBLE);
            player.blinkOn = !player.blinkOn;
        }
    }

    final Audio63965 player;
}
