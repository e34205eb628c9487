package com.Za.Dev.music.maroc.arabe;

final class BlinkIndicatorRunnable implements Runnable {
    final Audio63985 player;

    BlinkIndicatorRunnable(Audio63985 audio) {
        this.player = audio;
    }

    /**
     * Each run flips visibility once, and INVISIBLE (4) keeps the layout space. Nothing happens
     * without a view, and it never reposts itself.
     */
    public final void run() {
        if (this.player.currentTimeView != null) {
            if (this.player.blinkOn) {
                this.player.currentTimeView.setVisibility(0);
            } else {
                this.player.currentTimeView.setVisibility(4);
            }
            this.player.blinkOn = !this.player.blinkOn;
        }
    }
}
