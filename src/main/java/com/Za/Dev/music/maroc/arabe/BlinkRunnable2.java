/*
 * Makes the current time view blink: each run shows or hides it according to the activity's
 * blinkOn flag.
 */
package com.Za.Dev.music.maroc.arabe;

import android.view.View;

/** Toggles the visibility of the current time view. **/
final class BlinkRunnable2 implements Runnable
{
	final Audio63981 activity;
	
	BlinkRunnable2(Audio63981 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void run()
	{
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
			
			// Flipped after use, so the next run does the opposite.
			activity.blinkOn = !activity.blinkOn;
		}
	}
};
