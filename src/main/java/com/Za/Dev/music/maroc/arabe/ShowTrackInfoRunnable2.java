package com.Za.Dev.music.maroc.arabe;

/**
 * Shows the info dialog with only the item's title and URL; every other field is blank.
 */
final class ShowTrackInfoRunnable2 implements Runnable {
    final Audio64020 owner;
    final AudioItem item;
    
    ShowTrackInfoRunnable2(Audio64020 audio64020, AudioItem audioItem) {
        owner = audio64020;
        item = audioItem;
    }

    @Override
    public final void run() {
        // Clears dialog 3, the pending runnable and the pending icon, as the loaded-result path
        // does.
        owner.removeDialog(3);
        owner.removePendingRunnable();
        owner.removeTrackInfoPendingIcon();

        // Populate the dialog with what we have.
        owner.trackInfoTitle = item.getTitle();
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoUrl = item.getUrl();

        owner.setupTrackInfoText();

        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
