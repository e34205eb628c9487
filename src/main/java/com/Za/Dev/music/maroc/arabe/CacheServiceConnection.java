/*
 * Stores the bound cache service on the Audio63963 activity, marks it bound and asks it to load
 * the activity's own cache file. On disconnect it clears the bound flag and the cache handle.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {

    final Audio63963 activity;

    CacheServiceConnection( final Audio63963 activity ) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected( final ComponentName className, final IBinder service ) {
        activity.audioCacheService = (AudioCacheService) ( (ServiceBinder) service ).getService();
        activity.cacheServiceBound = true;
        // The load is requested as soon as the service is stored, so the cache is read on every
        // fresh connection.
        activity.audioCacheService.requestLoad( "Audio63963_cache.dat" );
    }

    @Override
    public final void onServiceDisconnected( final ComponentName className ) {
        // The flag is cleared before the cache handle is.
        activity.cacheServiceBound = false;
        activity.cacheHandle = null;
    }
}
