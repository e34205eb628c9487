package com.Za.Dev.music.maroc.arabe;

/**
 * Shows the track info dialog with only title and path; artist, album, year and stream status stay
 * blank.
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
		Audio63981.hideProgress(activity);
		
		// Here prepareTrackInfoDialog runs before the fields are set, unlike in the callback.
		Audio63981.prepareTrackInfoDialog(activity);
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoPath = item.getPath();
		
		Audio63981.refreshTrackInfoView(activity);
		
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
};
