/*
 * Fills Audio64050's track-info fields from a stream's fetched status, with the same steps
 * LocalMetadataCallback takes for Audio63981, but through Audio64050's static helpers to clear the
 * pending item, the scroll position and the task.
 */
package com.Za.Dev.music.maroc.arabe;

/**
 * Fills Audio64050's track info fields from a live stream's status, then shows dialog 2; dialog 3
 * is removed first.
 */
final class MetadataLoadedCallback2 implements MetadataListener {
    final Audio64050 owner;
    final AudioItem item;

    MetadataLoadedCallback2(Audio64050 audio64050, AudioItem item) {
        owner = audio64050;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata streamMetadata) {
        owner.removeDialog(3);
        Audio64050.clearPendingTrackInfoItem(owner);
        // No status page falls back to the plain title.
        if (streamMetadata == null || streamMetadata == StreamMetadata.empty()) {
            owner.trackInfoTitle = item.getTitle();
            owner.trackInfoShoutcast = "";
        } else {
            String property = System.getProperty("line.separator");
            // A non-empty song title goes after a blank line: the title, the separator twice, then
            // the song.
            if (streamMetadata.getSongTitle().length() > 0) {
                owner.trackInfoTitle = item.getTitle() + property + property + streamMetadata.getSongTitle();
            } else {
                owner.trackInfoTitle = item.getTitle();
            }
            // Five lines: status, current and unique listeners, peak, max, bitrate.
            owner.trackInfoShoutcast = owner.getString(streamMetadata.getStatus() != 0
                    ? R.string.metadata_status_online : R.string.metadata_status_offline)
                    + property + owner.getString(R.string.metadata_current_listeners,
                            streamMetadata.getCurrentListeners(), streamMetadata.getUniqueListeners())
                    + property + owner.getString(R.string.metadata_peak_listeners, streamMetadata.getPeakListeners())
                    + property + owner.getString(R.string.metadata_max_listeners, streamMetadata.getMaxListeners())
                    + property + owner.getString(R.string.metadata_bitrate, streamMetadata.getBitrate());
        }
        // A stream has no tags, so artist, album and year are blanked rather than left over from
        // an earlier track.
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoDescription = item.getDescription();
        Audio64050.resetTrackInfoScrollY(owner);
        owner.showingTrackInfo = true;
        // The info task is cleared only after its result is applied; the dialog opens last.
        Audio64050.clearInfoTask(owner);
        owner.showDialog(2);
    }
}
