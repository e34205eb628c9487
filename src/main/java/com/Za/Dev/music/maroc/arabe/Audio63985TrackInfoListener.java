/*
 * Callback that finishes a metadata lookup for one item. It removes the progress dialog and clears
 * the player's pending item and task. It then copies the item's title and description, plus the
 * lookup's artist, album and year, into the player's track info fields and opens the info dialog
 * that reads them.
 */
package com.Za.Dev.music.maroc.arabe;

/**
 * Fills track info from a lookup result, then shows dialog 2 after removing dialog 3.
 */
final class Audio63985TrackInfoListener implements TrackInfoCallback {
    final Audio63985 player;
    final AudioItem item;

    Audio63985TrackInfoListener(Audio63985 audio, AudioItem item) {
        this.player = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo result) {
        // Dialog 3 is removed first so the progress spinner is not left behind the info dialog
        // opened at the end.
        this.player.removeDialog(3);
        this.player.pendingInfoItem = null;
        this.player.trackInfoTitle = this.item.getTitle();
        // A null result blanks artist, album and year so nothing stale remains.
        if (result != null) {
            this.player.trackInfoArtist = result.getArtist();
            this.player.trackInfoAlbum = result.getAlbum();
            this.player.trackInfoYear = result.getYear();
        } else {
            this.player.trackInfoArtist = "";
            this.player.trackInfoAlbum = "";
            this.player.trackInfoYear = "";
        }
        this.player.trackInfoShoutcast = "";
        this.player.trackInfoDescription = this.item.getDescription();
        // Reset so a newly shown description opens at its top rather than at the last track's
        // offset.
        this.player.trackInfoScrollY = 0;
        // Set after every field is filled and before showDialog(2).
        this.player.showingTrackInfo = true;
        this.player.infoTask = null;
        this.player.showDialog(2);
    }
}
