/*
 * Handles cancelling the load dialog: a running track info task is cancelled with interruption
 * allowed, and the pending item and dialog 3 are dropped.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.DialogInterface;

final class CancelLoadListener implements DialogInterface.OnCancelListener
{
	final Audio63981 activity;
	
	CancelLoadListener(Audio63981 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(final DialogInterface dialog)
	{
		if (activity.trackInfoTask != null)
		{
			activity.trackInfoTask.cancel(true);
			activity.trackInfoTask = null;
			activity.pendingItem = null;
			activity.removeDialog(3);
		}
	}
};
