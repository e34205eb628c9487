/*
 * Receiver that the activity registers for the ringtone service's two result actions, success and
 * error. It reads the action and takes no further step for either.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles broadcasts from the SetRingtoneService.
 */
public class Audio64044$SetRingtoneReceiver extends BroadcastReceiver {
	/**
	 * Receives the ringtone service's result broadcasts.
	 */
	final Audio64044 activity;
	
	public Audio64044$SetRingtoneReceiver(Audio64044 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other action falls through both checks without effect.
		String action = intent.getAction();
		
		// Both the success and error actions are received without any follow-up.
		if ("com.Za.Dev.music.maroc.arabe.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.Za.Dev.music.maroc.arabe.SetRingtoneService.ERROR".equals(action)) {
    	}
	}
}
