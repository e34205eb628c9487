/*
 * Fills the track-info fields of an Audio63963 activity once stream metadata for one AudioItem
 * arrives, then shows the info dialog. A null result or the shared StreamMetadata.empty() instance
 * both take the plain-title path with an empty status block. Either way it first removes dialog 3,
 * then clears the other detail fields and the load task before showing dialog 2.
 */
package com.Za.Dev.music.maroc.arabe;

final class AudioMetadataListener implements MetadataListener {

    final Audio63963 activity;
    final AudioItem item;

    AudioMetadataListener( final Audio63963 activity, final AudioItem item ) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadata( final StreamMetadata streamMetadata ) {
        activity.removeDialog( 3 );
        activity.trackInfoItem = null;
        if ( streamMetadata != null && streamMetadata != StreamMetadata.empty() ) {
            final String newline = System.getProperty( "line.separator" );
            if ( streamMetadata.getSongTitle().length() > 0 ) {
                // The song title goes under the item title after a blank line, so title "A" and
                // song "B" give "A", an empty line, then "B".
                activity.trackTitle = item.getTitle() + newline + newline + streamMetadata.getSongTitle();
            }
            else {
                activity.trackTitle = item.getTitle();
            }
            // Builds five lines in order: online or offline (any nonzero status counts as online),
            // current and unique listeners, peak, max and bitrate, joined by the platform line
            // separator.
            activity.trackShoutcast =
                ( streamMetadata.getStatus() != 0
                    ? activity.getString( R.string.metadata_status_online )
                    : activity.getString( R.string.metadata_status_offline ) ) + newline +
                activity.getString( R.string.metadata_current_listeners, streamMetadata.getCurrentListeners(), streamMetadata.getUniqueListeners() ) + newline +
                activity.getString( R.string.metadata_peak_listeners,    streamMetadata.getPeakListeners() ) + newline +
                activity.getString( R.string.metadata_max_listeners,     streamMetadata.getMaxListeners() ) + newline +
                activity.getString( R.string.metadata_bitrate,           streamMetadata.getBitrate() );
        }
        else  {
            activity.trackTitle = item.getTitle();
            activity.trackShoutcast = "";  
        }
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackYear = "";
        activity.trackDescription = item.getDescription();
        // Resets the saved scroll offset that ScrollToPositionTask applies, so the dialog opens at
        // the top.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;

        // Clearing the task here means a later LoadCancelListener.onCancel finds nothing to
        // cancel.
        activity.loadTask = null;
        activity.showDialog( 2 );
    }
}
