/*
 * Blinks Audio64050's current-time view one step per run; it never reposts itself, so the caller
 * sets the pace.
 */
package com.Za.Dev.music.maroc.arabe;

import android.view.View;

/**
 * Each run flips blinkOn, so repeated runs alternate Audio64050's time view between
 * visible and invisible.
 */
final class ProgressTickRunnable implements Runnable {
    final Audio64050 owner;
    
    ProgressTickRunnable(Audio64050 audio64050) {
        owner = audio64050;
    }

    @Override
    public final void run() {
        // A null view skips the flip too, so the phase holds until the view exists.
        if (owner.timeCurrentView != null) {
            if (owner.blinkOn)
                owner.timeCurrentView.setVisibility(View.VISIBLE);
            else
                owner.timeCurrentView.setVisibility(View.INVISIBLE);
            owner.blinkOn = !owner.blinkOn;
        }
    }
}
