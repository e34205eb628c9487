/*
 * Receives stream metadata for one track, closes dialog 3, fills the player's track-info fields
 * and opens dialog 2 to show them. With no metadata the text falls back to the track's own title
 * and a blank station block; otherwise the song title and a five-line listener and bitrate summary
 * are added. Artist, album and year are always cleared, and the scroll offset goes back to the
 * top.
 */
package com.Za.Dev.music.maroc.arabe;

final class MetadataLoadedHandler
    implements MetadataListener
{

    MetadataLoadedHandler(Audio63965 audio63965, AudioItem audioitem)
    {
        player = audio63965;
        track = audioitem;
    }

    @Override
    public final void onMetadata(StreamMetadata streammetadata)
    {
        player.removeDialog(3);
        player.trackInfoItem = null;
        // The empty check compares by reference, so only null or the StreamMetadata.empty()
        // instance takes this branch.
        if(streammetadata == null || streammetadata == StreamMetadata.empty())
        {
            player.trackInfoTitle = track.getTitle();
            player.trackInfoShoutcast = "";
        } else
        {
            String lineSeparator = System.getProperty("line.separator");
            // A song title follows the track title after two line separators, e.g. track "Radio"
            // and song "Live" give "Radio", a blank line, then "Live".
            if(streammetadata.getSongTitle().length() > 0)
                player.trackInfoTitle = (new StringBuilder()).append(track.getTitle()).append(lineSeparator).append(lineSeparator).append(streammetadata.getSongTitle()).toString();
            else
                player.trackInfoTitle = track.getTitle();
            // A nonzero status reads as online; each following value comes from its own format
            // resource, one per line, joined by the system line separator.
            player.trackInfoShoutcast = (new StringBuilder())
                .append(streammetadata.getStatus() != 0 ? player.getString(R.string.metadata_status_online)
                    : player.getString(R.string.metadata_status_offline)).append(lineSeparator)
                .append(player.getString(R.string.metadata_current_listeners, new Object[] {
                    Integer.valueOf(streammetadata.getCurrentListeners()), Integer.valueOf(streammetadata.getUniqueListeners())
                })).append(lineSeparator)
                .append(player.getString(R.string.metadata_peak_listeners, new Object[] {
                    Integer.valueOf(streammetadata.getPeakListeners())
                })).append(lineSeparator)
                .append(player.getString(R.string.metadata_max_listeners, new Object[] {
                    Integer.valueOf(streammetadata.getMaxListeners())
                })).append(lineSeparator)
                .append(player.getString(R.string.metadata_bitrate, new Object[] {
                    Integer.valueOf(streammetadata.getBitrate())
                })).toString();
        }
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoDescription = track.getDescription();
        player.trackInfoScrollY = 0;
        player.showingTrackInfo = true;
        player.infoTask = null;
        player.showDialog(2);
    }

    final Audio63965 player;
    final AudioItem track;
}
