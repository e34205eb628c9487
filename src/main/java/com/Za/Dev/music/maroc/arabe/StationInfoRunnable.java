package com.Za.Dev.music.maroc.arabe;

/**
 * Shows only title and description, with every other field blank. Unlike the callbacks,
 * access$5100 runs before the fields are filled.
 */
final class StationInfoRunnable implements Runnable {
    final Audio63985 player;
    final AudioItem item;

    StationInfoRunnable(Audio63985 audio, AudioItem item) {
        this.player = audio;
        this.item = item;
    }

    public final void run() {
        this.player.removeDialog(3);
        Audio63985.access$4400(this.player);
        Audio63985.access$5100(this.player);
        this.player.trackInfoTitle = this.item.getTitle();
        this.player.trackInfoArtist = "";
        this.player.trackInfoAlbum = "";
        this.player.trackInfoYear = "";
        this.player.trackInfoShoutcast = "";
        this.player.trackInfoExtra = this.item.getDescription();
        Audio63985.access$4800(this.player);
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
    }
}
