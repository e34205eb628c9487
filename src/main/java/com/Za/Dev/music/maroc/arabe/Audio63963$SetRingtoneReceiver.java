/*
 * Receiver registered in onStart for the RINGTONE_SET and ERROR broadcasts of SetRingtoneService;
 * it keeps the screen and takes no action on them.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio63963$SetRingtoneReceiver extends BroadcastReceiver {
	
	final Audio63963 activity;
	
	public Audio63963$SetRingtoneReceiver(Audio63963 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
