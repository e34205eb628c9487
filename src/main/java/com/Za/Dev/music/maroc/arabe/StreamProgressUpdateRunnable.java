/*
 * Refreshes the stream activity's seek bar and time label from the service position, and posts
 * activity.seekUpdater 1000 ms later only while the service is playing.
 */
package com.Za.Dev.music.maroc.arabe;

/** Updates the seek progress every second. **/
final class StreamProgressUpdateRunnable implements Runnable
{
	final Audio63983 activity;
	
	StreamProgressUpdateRunnable(Audio63983 activity)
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
				// A -1 from getPosition is shown as 0:00, though it is still passed to the seek
				// bar.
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
				
				if (activity.audioService.isPlaying())
				{
					activity.seekBar.postDelayed(activity.seekUpdater, 1000);
				}
			}
			else
			{
				// With no seek bar, no update is scheduled.
			}
		}
	}
};
