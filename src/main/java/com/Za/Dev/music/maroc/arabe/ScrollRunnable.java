/*
 * Scrolls the given ScrollView to Audio63965's trackInfoScrollY when run; the offset is read at
 * run time, not when the runnable is made.
 */
package com.Za.Dev.music.maroc.arabe;

import android.widget.ScrollView;

/**
 * Restores the saved vertical scroll offset of the track info dialog. x is always 0.
 */
final class ScrollRunnable
    implements Runnable
{

    ScrollRunnable(Audio63965 audio63965, ScrollView scrollview)
    {
        player = audio63965;
        scrollView = scrollview;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, player.trackInfoScrollY);
    }

    final Audio63965 player;
    final ScrollView scrollView;
}
