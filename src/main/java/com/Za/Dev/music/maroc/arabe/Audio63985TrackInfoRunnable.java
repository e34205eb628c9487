/*
 * Fills the track info fields from the item alone and opens the info dialog. It is posted on the
 * main handler when an asset cannot be opened, and it first closes the progress dialog and clears
 * the player's pending item and task.
 */
package com.Za.Dev.music.maroc.arabe;

/**
 * Shows only title and description, with every other field blank. Unlike the callbacks,
 * infoTask is cleared before the fields are filled.
 */
final class Audio63985TrackInfoRunnable implements Runnable {
    final Audio63985 player;
    final AudioItem item;

    Audio63985TrackInfoRunnable(Audio63985 audio, AudioItem item) {
        this.player = audio;
        this.item = item;
    }

    public final void run() {
        this.player.removeDialog(3);
        this.player.pendingInfoItem = null;
        this.player.infoTask = null;
        this.player.trackInfoTitle = this.item.getTitle();
        this.player.trackInfoArtist = "";
        this.player.trackInfoAlbum = "";
        this.player.trackInfoYear = "";
        this.player.trackInfoShoutcast = "";
        this.player.trackInfoDescription = this.item.getDescription();
        // Reset so the description opens at the top instead of at an offset saved for another
        // track.
        this.player.trackInfoScrollY = 0;
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
    }
}
