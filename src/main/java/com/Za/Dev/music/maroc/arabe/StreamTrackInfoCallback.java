/*
 * Fills the stream activity's track info fields from a TrackInfo result and the item, closes
 * dialog 3 and opens dialog 2.
 */
package com.Za.Dev.music.maroc.arabe;

/** Used to show the Track Info dialog. **/
final class StreamTrackInfoCallback implements TrackInfoCallback
{
	final Audio63983 activity;
	final AudioItem item;
	
	StreamTrackInfoCallback(Audio63983 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(final TrackInfo trackInfo)
	{
		activity.removeDialog(3);
		activity.pendingItem = null;
		
		activity.trackInfoTitle = item.getTitle();
		// A null result still shows the dialog, with artist, album and year set to empty strings.
		if (trackInfo != null)
		{
			activity.trackInfoArtist = trackInfo.getArtist();
			activity.trackInfoAlbum = trackInfo.getAlbum();
			activity.trackInfoYear = trackInfo.getYear();
		}
		else
		{
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		// On this path the stream status is always blank.
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		
		activity.trackInfoScrollY = 0;
		
		activity.showingTrackInfo = true;
		activity.trackInfoTask = null;
		activity.showDialog(2);
	}
};
