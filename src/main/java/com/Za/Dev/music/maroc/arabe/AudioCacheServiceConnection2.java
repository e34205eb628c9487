/*
 * ServiceConnection callbacks that publish the bound cache service into Audio63980's fields and
 * flag the binding, so the activity can check cacheServiceBound before it uses audioCacheService.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Tracks Audio63980's cache service binding. On connect it asks the service to load the
 * activity's own cache file.
 */
final class AudioCacheServiceConnection2 implements ServiceConnection {

    final Audio63980 activity;

    AudioCacheServiceConnection2( final Audio63980 activity ) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected( final ComponentName className, final IBinder service ) {
        // The binder must be a ServiceBinder, or this cast fails.
        activity.audioCacheService = (AudioCacheService) ( (ServiceBinder) service ).getService();
        activity.cacheServiceBound = true;
        // The load request comes only after both fields are set, so code reached from it already
        // sees the binding.
        activity.audioCacheService.requestLoad( "Audio63980_cache.dat" );
    }

    @Override
    public final void onServiceDisconnected( final ComponentName className ) {
        activity.cacheServiceBound = false;
        Audio63980.clearCacheHandle( activity );
    }
}
