/*
 * Stores the cache service from the binder in the owner, then asks it to load the file named
 * "Audio64044_cache.dat". On disconnect only the bound flag and cacheHandle are cleared;
 * audioCacheService keeps its last reference.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Links Audio64044 to the cache service; cacheServiceBound is true only while it is connected.
 */
final class AltAudioCacheConnection implements ServiceConnection {
    final Audio64044 owner;

    AltAudioCacheConnection(Audio64044 audio64044) {
        owner = audio64044;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The cast needs the binder to be a ServiceBinder wrapping an AudioCacheService; any other
        // binder throws ClassCastException.
        owner.audioCacheService = (AudioCacheService) ((ServiceBinder)service).getService();
        owner.cacheServiceBound = true;
        owner.audioCacheService.requestLoad("Audio64044_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        owner.cacheServiceBound = false;
        owner.cacheHandle = null;
    }
}
