/*
 * Blinks the stream activity's time view: each run sets visibility from blinkOn and then flips the
 * flag.
 */
package com.Za.Dev.music.maroc.arabe;

import android.view.View;

/** Toggles the visibility of the current time view. **/
final class StreamBlinkRunnable implements Runnable
{
	final Audio63983 activity;
	
	StreamBlinkRunnable(Audio63983 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void run()
	{
		// While the view is null nothing changes, not even the flag.
		if (activity.currentTimeView != null)
		{
			if (activity.blinkOn)
			{
				activity.currentTimeView.setVisibility(View.VISIBLE);
			}
			else
			{
				activity.currentTimeView.setVisibility(View.INVISIBLE);
			}
			
			activity.blinkOn = !activity.blinkOn;
		}
	}
};
