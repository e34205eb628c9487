/*
 * Receives the ringtone service's success and error broadcasts for the screen; both actions are
 * matched, and neither changes anything.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio63964$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio63964 owner;

	public Audio63964$SetRingtoneReceiver(Audio63964 activity) {
		super();
		owner = activity;
	}


	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.Za.Dev.music.maroc.arabe.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// Nothing to do
		}
		else if ("com.Za.Dev.music.maroc.arabe.SetRingtoneService.ERROR".equals(action)) {
			
		}
	}
}
