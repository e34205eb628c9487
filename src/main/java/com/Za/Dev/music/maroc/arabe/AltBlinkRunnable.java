package com.Za.Dev.music.maroc.arabe;

import android.view.View;

/**
 * Each run flips blinkOn, so repeated runs alternate the time view between visible and
 * invisible.
 */
final class AltBlinkRunnable implements Runnable {
    final Audio64044 owner;

    AltBlinkRunnable(Audio64044 audio64044) {
        owner = audio64044;
    }

    @Override
    public final void run() {
        // With no time view, nothing changes, not even the flag.
        if (owner.currentTimeView != null) {
            if (owner.blinkOn)
                owner.currentTimeView.setVisibility(View.VISIBLE);
            else
                owner.currentTimeView.setVisibility(View.INVISIBLE);
            owner.blinkOn = !owner.blinkOn;
        }
    }
}
