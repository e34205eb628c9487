/*
 * Receives a track's info, fills the activity's track info fields from it and from the item,
 * closes dialog 3 and then opens dialog 2.
 */
package com.Za.Dev.music.maroc.arabe;

/** Used to show the Track Info dialog. **/
final class LocalTrackInfoCallback implements TrackInfoCallback
{
	final Audio63981 activity;
	final AudioItem item;
	
	LocalTrackInfoCallback(Audio63981 activity, AudioItem item)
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
		// A null trackInfo still opens the dialog, with artist, album and year left blank.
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
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		
		// Reset so the new dialog starts at the top; ScrollToRunnable scrolls back to this offset.
		activity.trackInfoScrollY = 0;
		
		activity.showingTrackInfo = true;
		// showingTrackInfo is set before dialog 2 is shown; ResetTrackInfoOnCancel and
		// ResetTrackInfoOnClick clear it again.
		activity.trackInfoTask = null;
		activity.showDialog(2);
	}
};
