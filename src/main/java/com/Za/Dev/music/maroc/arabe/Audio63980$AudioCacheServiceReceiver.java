/*
 * Broadcast receiver that holds an Audio63980 activity field; its onReceive returns at once
 * without reading the intent or the activity.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver for communication from the AudioCacheService.
 */
public class Audio63980$AudioCacheServiceReceiver
		extends BroadcastReceiver
	{
		Audio63980 activity;

		@Override
		public void onReceive(Context context,
				Intent intent)
		{
		}
	}
