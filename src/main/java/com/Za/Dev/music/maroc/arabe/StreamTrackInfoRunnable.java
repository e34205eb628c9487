package com.Za.Dev.music.maroc.arabe;

/**
 * Opens the track info dialog with only title and path; every other field is blank.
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
		Audio63983.hideProgress(activity);
		
		// prepareTrackInfoDialog runs before the fields are filled here, unlike in the callback.
		Audio63983.prepareTrackInfoDialog(activity);
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoPath = item.getPath();
		
		Audio63983.refreshTrackInfoView(activity);
		
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
};
