/*
 * Scrolls the given ScrollView to x 0 and y player.scrollPosition, reading the field when run
 * rather than when constructed, so later changes count.
 */
package com.Za.Dev.music.maroc.arabe;

import android.widget.ScrollView;

final class ScrollToPositionRunnable3
    implements Runnable
{

    ScrollToPositionRunnable3(Audio64044 audio, ScrollView scrollview)
    {
        player = audio;
        scrollView = scrollview;
    }

    public final void run()
    {
        scrollView.scrollTo(0, player.scrollPosition);
    }

    final Audio64044 player;
    final ScrollView scrollView;
}
