/*
 * Copies the service's playback position into the seek bar and time label, and posts
 * activity.seekUpdater 1000 ms later while the service is playing.
 */
package com.Za.Dev.music.maroc.arabe;

/** Updates the seek progress every second. **/
final class ProgressUpdateRunnable2 implements Runnable
{
	final Audio63981 activity;
	
	ProgressUpdateRunnable2(Audio63981 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void run()
	{
		if (activity.audioService != null)
		{
			if (activity.seekBar != null)
			{
				final int current = activity.audioService.getPosition();
				// A position of -1 shows 0:00 instead of a formatted time.
				if (current != -1)
				{
					activity.seekBar.setProgress(current);
					activity.setCurrentTime(TimeFormatter.format(current));
				}
				else
				{
					activity.seekBar.setProgress(current);
					activity.setCurrentTime("0:00");
				}
				
				// When the service is paused or stopped nothing is posted, so the updates stop
				// until something posts again.
				if (activity.audioService.isPlaying())
				{
					activity.seekBar.postDelayed(activity.seekUpdater, 1000);
				}
			}
			else
			{
				// Without a seek bar nothing is rescheduled.
			}
		}
	}
};
