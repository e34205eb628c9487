/*
 * Blinks Audio63980's current-time view, one flip per run; it never reposts itself, so whoever
 * posts it decides the blink rate.
 */
package com.Za.Dev.music.maroc.arabe;

import android.view.View;

/**
 * Each run flips Audio63980's current-time view between visible and invisible. The blinkOn
 * field holds the phase.
 */
final class ProgressTick implements Runnable {

    final Audio63980 activity;

    ProgressTick( final Audio63980 activity ) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // With no view, nothing changes, not even the phase.
        if ( activity.currentTimeView != null ) {
            // blinkOn true makes the view visible and is then flipped, so the next run hides it.
            if ( activity.blinkOn ) {
                activity.currentTimeView.setVisibility( View.VISIBLE );
            }
            else {
                activity.currentTimeView.setVisibility( View.INVISIBLE );
            }
            activity.blinkOn = !activity.blinkOn;
        }
    }
}
