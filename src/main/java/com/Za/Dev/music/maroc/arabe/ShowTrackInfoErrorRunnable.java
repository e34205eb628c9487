/*
 * Closes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.Za.Dev.music.maroc.arabe;

import android.widget.Toast;

final class ShowTrackInfoErrorRunnable implements Runnable
{
	final Audio63981 activity;
	
	ShowTrackInfoErrorRunnable(Audio63981 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void run()
	{
		activity.removeDialog(3);
		
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
};
