/*
 * Scrolls the given ScrollView to the saved trackInfoScrollY offset at the left edge, reading the
 * offset when it runs rather than when it is constructed.
 */
package com.Za.Dev.music.maroc.arabe;

import android.widget.ScrollView;

final class ScrollToPositionRunnable
    implements Runnable
{

    ScrollToPositionRunnable(Audio63964 audio63964, ScrollView scrollview)
    {
        player = audio63964;
        scrollView = scrollview;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, player.trackInfoScrollY);
    }

    final Audio63964 player;
    final ScrollView scrollView;
}
