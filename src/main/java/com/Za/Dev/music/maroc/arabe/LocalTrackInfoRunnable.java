package com.Za.Dev.music.maroc.arabe;

/**
 * Shows the track info dialog with only title and description; artist, album, year and stream
 * status stay blank.
 */
final class LocalTrackInfoRunnable implements Runnable
{
	final Audio63981 activity;
	final AudioItem item;
	
	LocalTrackInfoRunnable(Audio63981 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void run()
	{
		activity.removeDialog(3);
		activity.pendingItem = null;
		
		// Here the task is cleared before the fields are set, unlike in the callback.
		activity.trackInfoTask = null;
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		
		activity.trackInfoScrollY = 0;
		
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
};
