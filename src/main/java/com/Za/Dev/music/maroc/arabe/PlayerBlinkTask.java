package com.Za.Dev.music.maroc.arabe;

import android.view.View;

/**
 * Each run flips the current-time view between visible and invisible. The blinkOn field holds
 * the phase.
 */
final class PlayerBlinkTask implements Runnable {

    final Audio63963 activity;

    PlayerBlinkTask( final Audio63963 activity ) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // With no view, nothing changes, not even the phase.
        if ( activity.timeCurrentView != null ) {
            if ( activity.blinkOn ) {
                activity.timeCurrentView.setVisibility( View.VISIBLE ); 
            }
            else {
                activity.timeCurrentView.setVisibility( View.INVISIBLE ); 
            }
            activity.blinkOn = !activity.blinkOn;
        }
    }
}
