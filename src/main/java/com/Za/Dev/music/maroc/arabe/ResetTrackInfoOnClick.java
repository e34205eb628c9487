/*
 * The button half of Audio63981's dialog listener pair; ResetTrackInfoOnCancel covers a dialog
 * closed without a button.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.DialogInterface;

/**
 * Clears the track info flag for any button, whatever its id.
 */
final class ResetTrackInfoOnClick implements DialogInterface.OnClickListener
{
	final Audio63981 activity;
	
	ResetTrackInfoOnClick(Audio63981 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int id)
	{
		activity.showingTrackInfo = false;
	}
};
