/*
 * Runnable that scrolls a ScrollView to Audio64050's saved trackInfoScrollY with x fixed at 0; the
 * offset is read when run executes, not when the runnable is built.
 */
package com.Za.Dev.music.maroc.arabe;

import android.widget.ScrollView;

final class TrackInfoScrollRunnable implements Runnable {
    final Audio64050 owner;
    final ScrollView scrollView;
    
    TrackInfoScrollRunnable(Audio64050 audio64050, ScrollView scrollView) {
        owner = audio64050;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, owner.trackInfoScrollY);
    }
}
