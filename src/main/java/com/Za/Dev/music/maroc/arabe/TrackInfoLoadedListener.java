package com.Za.Dev.music.maroc.arabe;

/**
 * Fills the track info fields from a loaded result and shows dialog 2 after closing dialog 3.
 */
final class TrackInfoLoadedListener implements TrackInfoCallback {
    final Audio64020 owner;
    final AudioItem item;

    TrackInfoLoadedListener(Audio64020 audio64020, AudioItem item) {
        owner = audio64020;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        owner.removeDialog(3);
        owner.trackInfoItem = null;

        // Populate the dialog with the track information.
        owner.trackInfoTitle = item.getTitle();
        // A null result still shows the dialog, with title and description only and blank artist,
        // album and year.
        if (trackInfo != null) {
            owner.trackInfoArtist = trackInfo.getArtist();
            owner.trackInfoAlbum = trackInfo.getAlbum();
            owner.trackInfoYear = trackInfo.getYear();
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.getDescription();

        owner.trackInfoScrollY = 0;

        // Set before showing; the dialog cancel and click listeners clear it.
        owner.showingTrackInfo = true;
        owner.trackInfoLoader = null;
        owner.showDialog(2);
    }
}
