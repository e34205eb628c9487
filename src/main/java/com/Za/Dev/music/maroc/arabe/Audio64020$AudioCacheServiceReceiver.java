/*
 * Extends BroadcastReceiver for Audio64020, but onReceive has an empty body, so any broadcast it
 * gets leaves the screen unchanged.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles broadcasts from the cache service.
 */
public class Audio64020$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio64020 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
