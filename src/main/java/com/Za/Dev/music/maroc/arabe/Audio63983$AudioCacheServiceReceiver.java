/*
 * A broadcast receiver that holds an activity field but takes no action on any broadcast it
 * receives.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio63983$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio63983 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
