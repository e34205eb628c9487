/*
 * Runnable that removes dialog 3 and clears the activity's pending item and task. It then fills
 * the track-info fields with only the item's title and description and resets the scroll offset.
 * It sets showingTrackInfo before calling showDialog(2). Its result matches StreamInfoCallback's
 * branch for null or empty metadata, except that the task is cleared before the fields are written
 * rather than just before the dialog is shown.
 */
package com.Za.Dev.music.maroc.arabe;

/**
 * Shows Audio63980's track-info dialog for an item whose file could not be opened, with only its
 * title and description; every other text field is blank.
 */
final class TrackInfoFailureRunnable implements Runnable {

    final Audio63980 activity;
    final AudioItem item;

    TrackInfoFailureRunnable( final Audio63980 activity, final AudioItem item ) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog( 3 );
        Audio63980.clearTrackInfoItem( activity );
        Audio63980.clearTrackInfoTask( activity );
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Audio63980.resetTrackInfoScrollY( activity );
        activity.showingTrackInfo = true;
        activity.showDialog( 2 );
    }
}
