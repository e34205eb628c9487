/*
 * Turns a stream metadata result for item into the player's info fields and shows dialog 2. The
 * title may gain the current song, a multi-line details block is built from the listener counts
 * and bitrate, and the tag fields are cleared. A null result or the shared empty instance gives
 * the bare item title and no details.
 */
package com.Za.Dev.music.maroc.arabe;

final class StreamInfoListener
    implements MetadataListener
{

    StreamInfoListener(Audio64047 audio, AudioItem audioitem)
    {
        player = audio;
        item = audioitem;
    }

    public final void onMetadata(StreamMetadata streammetadata)
    {
        player.removeDialog(3);
        player.trackInfoItem = null;
        // The empty check compares by reference with StreamMetadata.empty(), so only that instance
        // counts as empty.
        if(streammetadata != null && streammetadata != StreamMetadata.empty())
        {
            String lineSeparator = System.getProperty("line.separator");
            String status;
            // Example: an item titled Radio with song Song gives Radio, two line separators, then
            // Song.
            if(streammetadata.getSongTitle().length() > 0)
                player.infoTitle = (new StringBuilder()).append(item.getTitle()).append(lineSeparator).append(lineSeparator).append(streammetadata.getSongTitle()).toString();
            else
                player.infoTitle = item.getTitle();
            // Any non-zero status counts as online.
            if(streammetadata.getStatus() != 0)
                status = player.getString(R.string.metadata_status_online);
            else
                status = player.getString(R.string.metadata_status_offline);
            // Five lines joined by the platform line separator, with none after the last: status,
            // current with unique listeners, peak, max and bitrate.
            player.infoStreamDetails = (new StringBuilder()).append(status).append(lineSeparator).append(player.getString(R.string.metadata_current_listeners, new Object[] {
                Integer.valueOf(streammetadata.getCurrentListeners()), Integer.valueOf(streammetadata.getUniqueListeners())
            })).append(lineSeparator).append(player.getString(R.string.metadata_peak_listeners, new Object[] {
                Integer.valueOf(streammetadata.getPeakListeners())
            })).append(lineSeparator).append(player.getString(R.string.metadata_max_listeners, new Object[] {
                Integer.valueOf(streammetadata.getMaxListeners())
            })).append(lineSeparator).append(player.getString(R.string.metadata_bitrate, new Object[] {
                Integer.valueOf(streammetadata.getBitrate())
            })).toString();
        } else
        {
            player.infoTitle = item.getTitle();
            player.infoStreamDetails = "";
        }
        // Streams never carry artist, album or year, so these are always cleared.
        player.infoArtist = "";
        player.infoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoDescription = item.getDescription();
        player.trackInfoScrollY = 0;
        player.infoDialogShowing = true;
        player.trackInfoTask = null;
        player.showDialog(2);
    }

    final Audio64047 player;
    final AudioItem item;
}
