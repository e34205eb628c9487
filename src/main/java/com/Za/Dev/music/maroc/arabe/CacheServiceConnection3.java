/*
 * Tracks the activity's link to the cache service: on connect it stores the service and requests
 * its cache file, and on disconnect it clears the bound state.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection3 implements ServiceConnection
{
	final Audio63981 activity;
	
	CacheServiceConnection3(Audio63981 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onServiceConnected(final ComponentName className, final IBinder service)
	{
		// Both casts throw ClassCastException unless the binder is a ServiceBinder holding an
		// AudioCacheService.
		activity.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
		activity.cacheServiceBound = true;
		
		/** Load the cache data from persistent storage. **/
		activity.cacheService.requestLoad("Audio63981_cache.dat");
	}
	
	@Override
	public final void onServiceDisconnected(final ComponentName className)
	{
		activity.cacheServiceBound = false;
		activity.cacheHandle = null;
	}
};
