package com.Za.Dev.music.maroc.arabe;

import android.view.View;

final class BlinkIndicatorRunnable implements Runnable {
    final Audio63985 player;

    BlinkIndicatorRunnable(Audio63985 audio) {
        this.player = audio;
    }

    /**
     * Each run flips visibility once, and INVISIBLE keeps the layout space. Nothing happens
     * without a view, and it never reposts itself.
     */
    public final void run() {
        if (this.player.currentTimeView != null) {
            if (this.player.blinkOn) {
                this.player.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.player.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.player.blinkOn = !this.player.blinkOn;
        }
    }
}
