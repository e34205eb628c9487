/*
 * Feeds Android service-binding callbacks into an AudioService by writing its cacheService and
 * cacheServiceBound fields. The AudioService owns those fields, and this connection only sets them
 * on connect and clears them on disconnect.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheServiceConnection implements ServiceConnection
{    
    final AudioService service;

    AudioCacheServiceConnection(AudioService service)
    {
        this.service = service;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder)
    {
        // The binder must be a ServiceBinder, or the cast throws ClassCastException. The service
        // reference is stored before the bound flag is raised.
        service.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        service.cacheServiceBound = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        // Both fields are cleared on disconnect, so cacheService may be null whenever
        // cacheServiceBound is false.
        service.cacheServiceBound = false;
        service.cacheService = null;
    }
}
