/*
 * Runnable for a bundled track that failed to open. It closes dialog 3 and clears the pending item
 * and the info task through Audio64050's static helpers. It then fills the info fields, resets the
 * scroll and opens dialog 2.
 */
package com.Za.Dev.music.maroc.arabe;

/**
 * Shows Audio64050's info dialog with only the item's title and description, for a bundled track
 * that could not be opened.
 */
final class AssetOpenErrorRunnable implements Runnable {
    final Audio64050 owner;
    final AudioItem item;
    
    AssetOpenErrorRunnable(Audio64050 audio64050, AudioItem audioItem) {
        owner = audio64050;
        item = audioItem;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Audio64050.clearPendingTrackInfoItem(owner);
        Audio64050.clearInfoTask(owner);

        owner.trackInfoTitle = item.getTitle();
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.getDescription();

        Audio64050.resetTrackInfoScrollY(owner);

        // The flag is set before showDialog(2) is called, so it is already true while the dialog
        // is up.
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
