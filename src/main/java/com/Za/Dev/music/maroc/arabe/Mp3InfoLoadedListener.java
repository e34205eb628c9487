/*
 * Callback for a finished tag read: copies the TrackInfo into Audio64050's track-info fields along
 * with the item's own title and description.
 */
package com.Za.Dev.music.maroc.arabe;

/**
 * Fills Audio64050's track info fields from a bundled or downloadable track's tags and shows
 * dialog 2 after closing dialog 3.
 */
final class Mp3InfoLoadedListener implements TrackInfoCallback {
    final Audio64050 owner;
    final AudioItem item;

    Mp3InfoLoadedListener(Audio64050 audio64050, AudioItem item) {
        owner = audio64050;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        owner.removeDialog(3);
        Audio64050.clearPendingTrackInfoItem(owner);

        // The title is always the item's, never the tag's; tags supply only artist, album and
        // year.
        owner.trackInfoTitle = item.getTitle();
        // A null result still shows the dialog, with blank artist, album and year.
        if (trackInfo != null) {
            owner.trackInfoArtist = trackInfo.getArtist();
            owner.trackInfoAlbum = trackInfo.getAlbum();
            owner.trackInfoYear = trackInfo.getYear();
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        // A file has no stream status, so that text is blanked.
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.getDescription();

        Audio64050.resetTrackInfoScrollY(owner);

        owner.showingTrackInfo = true;
        // The task is cleared only once its result is in the fields, just before dialog 2 is
        // shown.
        Audio64050.clearInfoTask(owner);
        owner.showDialog(2);
    }
}
