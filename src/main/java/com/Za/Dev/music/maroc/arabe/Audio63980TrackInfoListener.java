/*
 * Handles a finished tag lookup for Audio63980 through its static helpers. clearTrackInfoItem and
 * clearTrackInfoTask drop the pending lookup, and resetTrackInfoScrollY sends the dialog text back
 * to the top. The title, description and tag fields are filled before dialog 2 opens.
 */
package com.Za.Dev.music.maroc.arabe;

/**
 * Shows Audio63980's track-info dialog for a bundled or file track, with artist, album and year
 * from its tag. Stream status text is always blank here.
 */
final class Audio63980TrackInfoListener implements TrackInfoCallback {

    final Audio63980 activity;
    final AudioItem item;

    Audio63980TrackInfoListener( final Audio63980 activity, final AudioItem item ) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo( final TrackInfo trackInfo ) {
        // Dialog 3 is removed first so it is closed before dialog 2 appears.
        activity.removeDialog( 3 );
        Audio63980.clearTrackInfoItem( activity );

        activity.trackInfoTitle = item.getTitle();
        // A null result leaves artist, album and year as empty strings, never null.
        if ( trackInfo != null ) {
            activity.trackInfoArtist = trackInfo.getArtist();
            activity.trackInfoAlbum = trackInfo.getAlbum();
            activity.trackInfoYear = trackInfo.getYear();
        }
        else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // Blanked so no stream status from an earlier item shows for this track.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Audio63980.resetTrackInfoScrollY( activity );
        activity.showingTrackInfo = true;

        // The task is cleared and dialog 2 shown only after every field is set.
        Audio63980.clearTrackInfoTask( activity );
        activity.showDialog( 2 );
    }
}
