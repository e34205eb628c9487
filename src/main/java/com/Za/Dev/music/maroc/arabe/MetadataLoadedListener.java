/*
 * Receives stream metadata for an item, fills the owner's track-info fields, closes dialog 3 and
 * shows dialog 2. Missing metadata gives the item's title and a blank status block. Otherwise any
 * song title is appended to the item title, and a multi-line status text is built from the
 * listener counts and the bitrate.
 */
package com.Za.Dev.music.maroc.arabe;

final class MetadataLoadedListener implements MetadataListener {
    final Audio64044 owner;
    final AudioItem item;

    MetadataLoadedListener(Audio64044 audio64044, AudioItem audioItem) {
        owner = audio64044;
        item = audioItem;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata) {
        owner.removeDialog(3);
        owner.trackInfoItem = null;

        // A null result and the shared StreamMetadata.empty() instance are handled alike; the
        // second test compares references.
        if (metadata == null || metadata == StreamMetadata.empty()) {
            owner.trackInfoTitle = item.getTitle();
            owner.trackInfoShoutcast = "";
        } else {
            String separator = System.getProperty("line.separator");

            // Two platform line separators put a blank line between the item title and the song
            // title; an empty song title leaves the item title alone.
            if (metadata.getSongTitle().length() > 0) {
                owner.trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
            } else {
                owner.trackInfoTitle = item.getTitle();
            }

            StringBuilder shoutcast = new StringBuilder();
            // Any nonzero status reads as online, and zero reads as offline.
            shoutcast.append(metadata.getStatus() != 0 ? owner.getString(R.string.metadata_status_online) : owner.getString(R.string.metadata_status_offline));
            shoutcast.append(separator);
            shoutcast.append(owner.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()));
            shoutcast.append(separator);
            shoutcast.append(owner.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()));
            shoutcast.append(separator);
            shoutcast.append(owner.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()));
            shoutcast.append(separator);
            shoutcast.append(owner.getString(R.string.metadata_bitrate, metadata.getBitrate()));

            owner.trackInfoShoutcast = shoutcast.toString();
        }
        // Artist, album and year are never filled from stream metadata, so they are blanked on
        // both paths.
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoDescription = item.getDescription();

        owner.scrollPosition = 0;

        owner.showingTrackInfo = true;
        owner.trackInfoTask = null;
        owner.showDialog(2);
    }
}
