/*
 * Receiver that keeps a reference to the audio screen in its activity field and takes no action in
 * onReceive.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio63963$AudioCacheServiceReceiver extends BroadcastReceiver {
	
	Audio63963 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
