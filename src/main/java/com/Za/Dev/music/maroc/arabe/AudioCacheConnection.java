/*
 * Stores the cache service from the binder in the owner, then asks it to load the file named
 * "Audio64020_cache.dat". On disconnect only the bound flag and cacheHandle are cleared;
 * audioCacheService keeps its last reference.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Links the activity to the cache service; cacheServiceBound is true only while it is connected.
 */
final class AudioCacheConnection implements ServiceConnection {
    final Audio64020 owner;
    
    AudioCacheConnection(Audio64020 audio64020) {
        owner = audio64020;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The cast needs the binder to be a ServiceBinder wrapping an AudioCacheService; any other
        // binder throws ClassCastException.
        owner.audioCacheService = (AudioCacheService) ((ServiceBinder)service).getService();
        owner.cacheServiceBound = true;
        owner.audioCacheService.requestLoad("Audio64020_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        owner.cacheServiceBound = false;
        owner.cacheHandle = null;
    }
}
