/*
 * Binds Audio64050 to AudioCacheService. On connect it stores the service, marks it bound and asks
 * it to load the saved cache file; on disconnect it clears the flag and the service handle.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Links Audio64050 to the cache service; cacheServiceBound is true only while it is connected.
 */
final class AudioCacheConnection2 implements ServiceConnection {
    final Audio64050 owner;
    
    AudioCacheConnection2(Audio64050 audio64050) {
        owner = audio64050;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder; any other binder throws ClassCastException here.
        owner.cacheService = (AudioCacheService) ((ServiceBinder)service).getService();
        owner.cacheServiceBound = true;
        owner.cacheService.requestLoad("Audio64050_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        owner.cacheServiceBound = false;
        Audio64050.clearCacheHandle(owner);
    }
}
