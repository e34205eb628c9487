/*
 * Connects the player screen to the audio cache service: on connect it stores the service, marks
 * it bound and asks it to load a fixed cache file name; on disconnect it clears the bound flag and
 * cacheHandle.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to the cache service.
 */
final class CacheServiceConnection2
    implements ServiceConnection
{

    CacheServiceConnection2(Audio63965 audio63965)
    {
        player = audio63965;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        player.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        player.cacheServiceBound = true;
        player.audioCacheService.requestLoad("Audio63965_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        player.cacheServiceBound = false;
        player.cacheHandle = null;
    }

    final Audio63965 player;
}
