/*
 * Scrolls the given scroll view to the player's saved track-info vertical offset, with the
 * horizontal position held at zero, when it runs.
 */
package com.Za.Dev.music.maroc.arabe;

import android.widget.ScrollView;

final class ScrollToPositionRunnable2 implements Runnable {
    final Audio63985 player;
    final ScrollView scrollView;

    ScrollToPositionRunnable2(Audio63985 audio, ScrollView scrollView) {
        this.player = audio;
        this.scrollView = scrollView;
    }

    public final void run() {
        this.scrollView.scrollTo(0, this.player.trackInfoScrollY);
    }
}
