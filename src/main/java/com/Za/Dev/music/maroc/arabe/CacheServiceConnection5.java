/*
 * Binds the player to the cache service. On connect it keeps the service handle, marks it bound
 * and asks it to load the data file named Audio64047_cache.dat. On disconnect it clears the bound
 * flag and cacheHandle.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection5
    implements ServiceConnection
{

    CacheServiceConnection5(Audio64047 audio)
    {
        player = audio;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        player.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        player.cacheServiceBound = true;
        player.cacheService.requestLoad("Audio64047_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        player.cacheServiceBound = false;
        // The bound flag is cleared before the cache handle is dropped.
        player.cacheHandle = null;
    }

    final Audio64047 player;
}
