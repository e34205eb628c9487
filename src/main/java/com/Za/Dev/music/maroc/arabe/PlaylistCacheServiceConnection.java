/*
 * Stores the bound cache service on the Audio63964 activity, marks it bound and asks it to load
 * that activity's own cache file, which is separate from Audio63963's. On disconnect it clears the
 * bound flag and the cache handle.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistCacheServiceConnection implements ServiceConnection {

    final Audio63964 activity;

    PlaylistCacheServiceConnection( final Audio63964 activity ) {
        this.activity = activity;
    }  

    @Override
    public final void onServiceConnected( final ComponentName className, final IBinder service ) {
        activity.audioCacheService = (AudioCacheService) ( (ServiceBinder) service ).getService();
        activity.cacheServiceBound = true;
        // The load is requested as soon as the service is stored, so every fresh connection reads
        // the file again.
        activity.audioCacheService.requestLoad( "Audio63964_cache.dat" );
    }

    @Override
    public final void onServiceDisconnected( final ComponentName className ) {
        // The flag is cleared before the pending loader is.
        activity.cacheServiceBound = false;
        activity.cacheHandle = null;
    }
}
