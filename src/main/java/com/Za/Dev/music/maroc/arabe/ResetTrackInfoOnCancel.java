/*
 * Pairs with ResetTrackInfoOnClick so that Audio63981's showingTrackInfo ends false however its
 * dialog closes, by a button or by a cancel.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.DialogInterface;

/** Clears the track info flag when the dialog is cancelled. **/
final class ResetTrackInfoOnCancel implements DialogInterface.OnCancelListener
{
	/**
	 * Playback is not touched; only the track info flag is cleared.
	 */
	final Audio63981 activity;
	
	ResetTrackInfoOnCancel(Audio63981 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(final DialogInterface dialog)
	{
		activity.showingTrackInfo = false;
	}
};
