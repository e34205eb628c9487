/*
 * Runnable like TrackInfoScrollRunnable, but for Audio63980: it scrolls to the activity's
 * trackInfoScrollY as it stands when run executes, so any change made after construction still
 * takes effect.
 */
package com.Za.Dev.music.maroc.arabe;

import android.widget.ScrollView;

/**
 * Restores Audio63980's saved track-info scroll offset; x always goes back to 0.
 */
final class TrackInfoScroller implements Runnable {

    final Audio63980 activity;
    final ScrollView scrollView;

    TrackInfoScroller( final Audio63980 activity, final ScrollView scrollView ) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo( 0, activity.trackInfoScrollY );
    }
}
