/*
 * Turns a stream's fetched status into Audio63981's track-info fields, dropping the loading dialog
 * and the pending item before showing the info dialog.
 */
package com.Za.Dev.music.maroc.arabe;

/** Used to show the Track Info dialog for a stream. **/
final class LocalMetadataCallback implements MetadataListener
{
	final Audio63981 activity;
	final AudioItem item;
	
	LocalMetadataCallback(Audio63981 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onMetadata(final StreamMetadata result)
	{
		// Dialog 3 is removed and the pending item cleared whatever the result is.
		activity.removeDialog(3);
		activity.pendingItem = null;
		
		// Empty metadata is treated like null: the plain title and no status text.
		if (result != null && result != StreamMetadata.empty())
		{
			// The platform line separator joins the parts, so on Android a title with a song reads
			// "Station", "\n\n", then the song.
			final String lineBreak = System.getProperty("line.separator");
			if (result.getSongTitle().length() > 0)
			{
				// A song title goes under the station title after a blank line.
				activity.trackInfoTitle = item.getTitle() + lineBreak + lineBreak + result.getSongTitle();
			}
			else
			{
				activity.trackInfoTitle = item.getTitle();
			}
			
			// Any nonzero status reads as online; only 0 reads as offline.
			String status = (result.getStatus() != 0 ? activity.getString(R.string.metadata_status_online) : activity.getString(R.string.metadata_status_offline));
			// Status text, one item per line: online or offline, current with unique listeners,
			// peak, max, and the bitrate added next.
			status += lineBreak + activity.getString(
				R.string.metadata_current_listeners, result.getCurrentListeners(),
				result.getUniqueListeners()) + lineBreak + activity.getString(
					R.string.metadata_peak_listeners, result.getPeakListeners()) + (lineBreak + activity.getString(
						R.string.metadata_max_listeners, result.getMaxListeners()));
			status += lineBreak + activity.getString(R.string.metadata_bitrate, result.getBitrate());
			activity.trackInfoShoutcast = status;
		}
		else
		{
			activity.trackInfoTitle = item.getTitle();
			// An empty string, so the dialog shows no status lines.
			activity.trackInfoShoutcast = "";
		}
		// Streams never fill artist, album or year.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		// The description always comes from the item, never from the metadata.
		activity.trackInfoDescription = item.getDescription();
		
		// The dialog opens scrolled to the top.
		activity.trackInfoScrollY = 0;
		
		activity.showingTrackInfo = true;
		// The task reference is cleared only once its result has been applied, just before dialog
		// 2 is shown.
		activity.trackInfoTask = null;
		activity.showDialog(2);
	}
};
