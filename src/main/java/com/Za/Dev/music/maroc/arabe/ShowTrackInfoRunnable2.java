package com.Za.Dev.music.maroc.arabe;

/**
 * Shows the info dialog with only the item's title and description; every other field is blank.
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
        // Clears dialog 3, the pending item and the loader, as the loaded-result path
        // does.
        owner.removeDialog(3);
        owner.trackInfoItem = null;
        owner.trackInfoLoader = null;

        // Populate the dialog with what we have.
        owner.trackInfoTitle = item.getTitle();
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.getDescription();

        owner.trackInfoScrollY = 0;

        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
