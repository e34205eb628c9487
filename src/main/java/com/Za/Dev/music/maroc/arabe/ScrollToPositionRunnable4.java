/*
 * Scrolls the given ScrollView to Audio64047's trackInfoScrollY when run; the offset is read at
 * run time, not when the runnable is made.
 */
package com.Za.Dev.music.maroc.arabe;

import android.widget.ScrollView;

/**
 * Restores the saved vertical scroll offset of the track info dialog. x is always 0.
 */
final class ScrollToPositionRunnable4
    implements Runnable
{

    ScrollToPositionRunnable4(Audio64047 audio, ScrollView scrollview)
    {
        player = audio;
        scrollView = scrollview;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, player.trackInfoScrollY);
    }

    final Audio64047 player;
    final ScrollView scrollView;
}
