/*
 * Listens, from onStart to onStop, for the outcome of the requests that setAsRingtone sends to
 * SetRingtoneService. It reads only the intent's action, so the extras of either result broadcast
 * are never looked at.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered for the ringtone-set and error broadcasts of SetRingtoneService. Both actions are
 * matched, but neither leads to any action.
 */
public class Audio63981$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio63981 activity;

	public Audio63981$SetRingtoneReceiver(Audio63981 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Both tests compare the action against the two strings that onStart adds to this
		// receiver's filter.
		String action = intent.getAction();
		if ("com.Za.Dev.music.maroc.arabe.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.Za.Dev.music.maroc.arabe.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
