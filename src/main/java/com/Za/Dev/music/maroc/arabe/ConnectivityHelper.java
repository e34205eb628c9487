/*
 * Tells whether the device's current network connection is Wi-Fi, asking the system connectivity
 * service.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

final class ConnectivityHelper
{
	/**
	 * True when the active network is Wi-Fi.
	 */
	static boolean isWifi(Context context)
	{
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// With no active network, info is null and the answer is false.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
