/*
 * Scrolls the given ScrollView back to the activity's saved vertical offset, which
 * AudioMetadataListener resets to 0 for each new track-info dialog.
 */
package com.Za.Dev.music.maroc.arabe;

import android.widget.ScrollView;

final class ScrollToPositionTask implements Runnable {

    final Audio63963 activity;
    final ScrollView scrollView;

    ScrollToPositionTask( final Audio63963 activity, final ScrollView scrollView ) {
        this.activity = activity;
        this.scrollView = scrollView;
    } 

    @Override
    public final void run() {
        scrollView.scrollTo( 0, activity.trackInfoScrollY );
    }
}
