package com.Za.Dev.music.maroc.arabe;

/**
 * Opens the track info dialog with only title and description; every other field is blank.
 */
final class StreamTrackInfoRunnable implements Runnable
{
	final Audio63983 activity;
	final AudioItem item;
	
	StreamTrackInfoRunnable(Audio63983 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void run()
	{
		activity.removeDialog(3);
		activity.pendingItem = null;
		
		// The task is cleared before the fields are filled here, unlike in the callback.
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
