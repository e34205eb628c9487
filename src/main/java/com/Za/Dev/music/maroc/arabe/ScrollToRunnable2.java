/*
 * Scrolls the given ScrollView to the owner's saved trackInfoScrollY, with x fixed at 0, when it
 * is posted and run.
 */
package com.Za.Dev.music.maroc.arabe;

import android.widget.ScrollView;

final class ScrollToRunnable2 implements Runnable {
    final Audio64020 owner;
    final ScrollView scrollView;
    
    ScrollToRunnable2(Audio64020 audio64020, ScrollView scrollView) {
        owner = audio64020;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, owner.trackInfoScrollY);
    }
}
