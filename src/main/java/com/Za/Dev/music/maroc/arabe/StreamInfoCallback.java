/*
 * Takes a live stream's metadata and turns it into the text fields of Audio63980's track-info
 * dialog. It first removes dialog 3 and clears the activity's pending item. It then writes
 * trackInfoTitle, trackInfoShoutcast and the other fields straight onto the activity, resets the
 * saved scroll offset and sets showingTrackInfo. Only after the task reference is cleared does it
 * call showDialog(2).
 */
package com.Za.Dev.music.maroc.arabe;

/**
 * Fills Audio63980's track-info fields for a live stream from its metadata, then swaps dialog 3
 * for dialog 2.
 */
final class StreamInfoCallback implements MetadataListener {

    final Audio63980 activity;
    final AudioItem item;

    StreamInfoCallback( final Audio63980 activity, final AudioItem item ) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadata( final StreamMetadata streamMetadata ) {
        activity.removeDialog( 3 );
        Audio63980.clearTrackInfoItem( activity );
        // Null, or the shared StreamMetadata.empty() instance, gives the bare title and no status.
        if ( streamMetadata != null && streamMetadata != StreamMetadata.empty() ) {
            // The platform line break, which is also what System.lineSeparator() gives.
            final String newline = System.getProperty( "line.separator" );
            // A non-empty song goes under the item's title after one empty line. For example, the
            // title "Radio" and the song "Nuba" give "Radio", a blank line, then "Nuba".
            if ( streamMetadata.getSongTitle().length() > 0 ) {
                activity.trackInfoTitle = item.getTitle() + newline + newline + streamMetadata.getSongTitle();
            }
            else {
                activity.trackInfoTitle = item.getTitle();
            }
            // Five lines: online/offline, current and unique listeners, peak, max, bitrate.
            activity.trackInfoShoutcast =
                ( streamMetadata.getStatus() != 0
                    ? activity.getString( R.string.metadata_status_online )
                    : activity.getString( R.string.metadata_status_offline ) ) + newline +
                activity.getString( R.string.metadata_current_listeners, streamMetadata.getCurrentListeners(), streamMetadata.getUniqueListeners() ) + newline +
                activity.getString( R.string.metadata_peak_listeners,    streamMetadata.getPeakListeners() ) + newline +
                activity.getString( R.string.metadata_max_listeners,     streamMetadata.getMaxListeners() ) + newline +
                activity.getString( R.string.metadata_bitrate,           streamMetadata.getBitrate() );
        }
        else {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }
        // A stream has no tags, so artist, album and year are blank whichever branch ran.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
        Audio63980.resetTrackInfoScrollY( activity );
        // Set before showDialog(2), so the flag is already true when the dialog is shown.
        activity.showingTrackInfo = true;

        Audio63980.clearTrackInfoTask( activity );
        activity.showDialog( 2 );
    }
}
