package com.Za.Dev.music.maroc.arabe;

import android.view.View;

/**
 * Each run flips the current-time view between visible and invisible. The blinkOn field
 * holds the phase.
 */
final class PlaylistBlinkTask implements Runnable {

    final Audio63964 activity;

    PlaylistBlinkTask( final Audio63964 activity ) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // With no view, nothing changes, not even the phase.
        if ( activity.timeCurrent != null ) {
            if ( activity.blinkOn ) {
                activity.timeCurrent.setVisibility( View.VISIBLE ); 
            }
            else {
                activity.timeCurrent.setVisibility( View.INVISIBLE ); 
            }
            activity.blinkOn = !activity.blinkOn;
        }
    }
}
