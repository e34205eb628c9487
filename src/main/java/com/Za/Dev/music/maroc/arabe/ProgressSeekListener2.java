/*
 * Turns user drags of the seek bar into seeks on the audio service and updates the shown time;
 * changes made by code are ignored.
 */
package com.Za.Dev.music.maroc.arabe;

import android.widget.SeekBar;

/** Listens to user adjustments to the seek position. **/
final class ProgressSeekListener2 implements SeekBar.OnSeekBarChangeListener
{
	final Audio63981 activity;
	
	ProgressSeekListener2(Audio63981 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onProgressChanged(final SeekBar seekBar,
		final int progress, final boolean fromUser)
	{
		if (fromUser && activity.audioService != null)
		{
			// The time label follows the thumb even when another playlist is playing, but the
			// service seeks only for this playlist.
			if (activity.isPlayingPlaylist())
			{
				activity.audioService.seekTo(progress);
			}
			
			activity.setCurrentTime(TimeFormatter.format(progress));
		}
	}
	
	@Override
	public final void onStartTrackingTouch(final SeekBar seekBar) {}
	
	@Override
	public final void onStopTrackingTouch(final SeekBar seekBar) {}
};
