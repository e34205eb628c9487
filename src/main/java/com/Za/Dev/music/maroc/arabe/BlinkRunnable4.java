/*
 * Each run flips blinkView between visible and invisible, with blinkOn naming the state applied on
 * this run. Nothing reposts it, so any repetition is up to the caller.
 */
package com.Za.Dev.music.maroc.arabe;

import android.view.View;

final class BlinkRunnable4
    implements Runnable
{

    BlinkRunnable4(Audio64047 audio)
    {
        player = audio;
    }

    public final void run()
    {
        if(player.blinkView != null)
        {
            // INVISIBLE keeps the layout space.
            if(player.blinkOn)
                player.blinkView.setVisibility(View.VISIBLE);
            else
                player.blinkView.setVisibility(View.INVISIBLE);
            player.blinkOn = !player.blinkOn;
        }
    }

    final Audio64047 player;
}
