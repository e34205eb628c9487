package com.Za.Dev.music.maroc.arabe;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects Audio63983 to the cache service and loads its stored cache data.
 */
final class StreamCacheServiceConnection implements ServiceConnection
{
	final Audio63983 activity;
	
	StreamCacheServiceConnection(Audio63983 activity)
	{
		this.activity = activity;
		
	}
	
	@Override
	public final void onServiceConnected(final ComponentName className, final IBinder service)
	{
		activity.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
		activity.cacheServiceBound = true;
		
		/* Load the cache data from persistent storage. */
		activity.cacheService.requestLoad("Audio63983_cache.dat");
	}
	
	@Override
	public final void onServiceDisconnected(final ComponentName className)
	{
		activity.cacheServiceBound = false;
		// Disconnecting clears the activity's cache state as well as the flag.
		activity.cacheHandle = null;
	}
};
