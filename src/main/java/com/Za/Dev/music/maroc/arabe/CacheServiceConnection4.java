/*
 * Connects the player to its cache service: on connect it takes the service from the binder, marks
 * it bound and asks it to load "Audio63985_cache.dat"; on disconnect only the flags change.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4 implements ServiceConnection {
    final Audio63985 player;

    CacheServiceConnection4(Audio63985 audio) {
        this.player = audio;
    }

    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The cast throws ClassCastException if the binder is not a ServiceBinder wrapping an
        // AudioCacheService.
        this.player.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.player.cacheServiceBound = true;
        this.player.cacheService.requestLoad("Audio63985_cache.dat");
    }

    /**
     * Clears cacheServiceBound and cacheHandle; cacheService keeps the last reference.
     */
    public final void onServiceDisconnected(ComponentName className) {
        this.player.cacheServiceBound = false;
        this.player.cacheHandle = null;
    }
}
