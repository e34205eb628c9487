/*
 * Audio64047 creates and registers one instance in onStart for the RINGTONE_SET and ERROR actions,
 * and unregisters it in onStop, so it only listens while the activity is started.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered for SetRingtoneService's ringtone-set and error broadcasts; neither needs handling
 * here.
 */
public class Audio64047$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio64047 activity;

	public Audio64047$SetRingtoneReceiver(Audio64047 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
