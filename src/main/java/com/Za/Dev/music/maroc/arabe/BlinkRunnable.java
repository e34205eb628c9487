package com.Za.Dev.music.maroc.arabe;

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
            // 0 is View.VISIBLE and 4 is View.INVISIBLE. INVISIBLE keeps the layout space, so the
            // views around it do not shift.
            if(player.blinkOn)
                player.timeCurrent.setVisibility(0);
            else
                player.timeCurrent.setVisibility(4);
            // These lines amount to blinkOn = !blinkOn.
            boolean flag = player.blinkOn;
            boolean flag1 = false;
            if(!flag)
                flag1 = true;
            player.blinkOn = flag1;
        }
    }

    final Audio63965 player;
}
