/*
 * Receiver tied to the audio screen; its onReceive does nothing with any broadcast it gets.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio63964$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio63964 owner;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
