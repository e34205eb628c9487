/*
 * Receives stream metadata for one audio item, fills the player's track-info fields from it,
 * removes dialog 3 and shows dialog 2. With no metadata the title is the item title and the status
 * text is empty; otherwise the song title is added below the item title and a multi-line status
 * block is built. Artist, album and year are blanked, the scroll offset goes back to the top, and
 * the info task is cleared.
 */
package com.Za.Dev.music.maroc.arabe;

final class MetadataLoadedCallback implements MetadataListener {
    final Audio63985 player;
    final AudioItem item;

    MetadataLoadedCallback(Audio63985 audio, AudioItem item) {
        this.player = audio;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata streamMetadata) {
        this.player.removeDialog(3);
        this.player.pendingInfoItem = null;
        // The empty case is matched by reference to StreamMetadata.empty(), so only that instance
        // or null counts as no metadata.
        if (streamMetadata == null || streamMetadata == StreamMetadata.empty()) {
            this.player.trackInfoTitle = this.item.getTitle();
            this.player.trackInfoShoutcast = "";
        } else {
            String property = System.getProperty("line.separator");
            if (streamMetadata.getSongTitle().length() > 0) {
                // Example: item title "Radio" and song "Song" give "Radio", two line separators,
                // then "Song", so a blank line parts them.
                this.player.trackInfoTitle = this.item.getTitle() + property + property + streamMetadata.getSongTitle();
            } else {
                this.player.trackInfoTitle = this.item.getTitle();
            }
            // Lines in order: online or offline by a nonzero status, current and unique listeners,
            // peak, max, then bitrate, joined by the line separator.
            this.player.trackInfoShoutcast = (streamMetadata.getStatus() != 0 ? this.player.getString(R.string.metadata_status_online) : this.player.getString(R.string.metadata_status_offline)) + property + this.player.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(streamMetadata.getCurrentListeners()), Integer.valueOf(streamMetadata.getUniqueListeners())}) + property + this.player.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(streamMetadata.getPeakListeners())}) + property + this.player.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(streamMetadata.getMaxListeners())}) + property + this.player.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(streamMetadata.getBitrate())});
        }
        this.player.trackInfoArtist = "";
        this.player.trackInfoAlbum = "";
        this.player.trackInfoYear = "";
        this.player.trackInfoDescription = this.item.getDescription();
        this.player.trackInfoScrollY = 0;
        this.player.showingTrackInfo = true;
        this.player.infoTask = null;
        this.player.showDialog(2);
    }
}
