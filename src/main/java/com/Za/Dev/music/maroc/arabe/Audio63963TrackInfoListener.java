/*
 * Callback for a finished tag lookup on Audio63963. It closes dialog 3 and drops the pending item.
 * It then copies the item's title and description, and the artist, album and year from the lookup,
 * into the activity's fields, and opens dialog 2 from them.
 */
package com.Za.Dev.music.maroc.arabe;

/**
 * Shows the track-info dialog for one item with artist, album and year from the lookup. Stream
 * status text is always blank here.
 */
final class Audio63963TrackInfoListener implements TrackInfoCallback {

    final Audio63963 activity;
    final AudioItem item;

    Audio63963TrackInfoListener( final Audio63963 activity, final AudioItem item ) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo( final TrackInfo trackInfo ) {
        activity.removeDialog( 3 );
        activity.trackInfoItem = null;
       
        activity.trackTitle = item.getTitle();
        // A null result leaves artist, album and year as empty strings, never null.
        if ( trackInfo != null ) {
            activity.trackArtist = trackInfo.getArtist();
            activity.trackAlbum = trackInfo.getAlbum();
            activity.trackYear = trackInfo.getYear();
        }
        else {
            activity.trackArtist = "";
            activity.trackAlbum = "";
            activity.trackYear = "";
        }
        // Blanked so stream status from an earlier item never shows for this one.
        activity.trackShoutcast = "";
        activity.trackDescription = item.getDescription();
        // Scroll goes back to 0 so the dialog opens at the top of the new text.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;

        // The task is cleared and dialog 2 shown only after every field is set.
        activity.loadTask = null;
        activity.showDialog( 2 );
    }
}
