package com.Za.Dev.music.maroc.arabe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver for communication from the SetRingtoneService.
 */
public class Audio63980$SetRingtoneReceiver
		extends BroadcastReceiver
	{
		final Audio63980 activity;

		/**
		 * Registered in onStart for RINGTONE_SET and ERROR and unregistered in onStop, so results
		 * arriving while stopped are dropped.
		 */
		public Audio63980$SetRingtoneReceiver(Audio63980 activity)
		{
			super();
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context,
				Intent intent)
		{

			// Neither the confirmation nor the error is acted upon.

		}
	}
