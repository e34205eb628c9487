/*
 * Path on Audio63963 that shows an item's info without any tag lookup. It closes dialog 3, clears
 * the pending item and the task, copies only the title and description, and opens dialog 2.
 */
package com.Za.Dev.music.maroc.arabe;

/**
 * Shows the track-info dialog for one item with only its title and description; every other text field is
 * blank.
 */
final class Audio63963TrackInfoRunnable implements Runnable {

    final Audio63963 activity;
    final AudioItem item;

    Audio63963TrackInfoRunnable( final Audio63963 activity, final AudioItem item ) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog( 3 );
        activity.trackInfoItem = null;
        // Unlike the listeners, this clears the task before filling the fields, not after.
        activity.loadTask = null;
        activity.trackTitle = item.getTitle();
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackYear = "";
        activity.trackShoutcast = "";
        activity.trackDescription = item.getDescription();
        // Reset to 0 so the dialog opens at the top of the text.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog( 2 );
    }
}
