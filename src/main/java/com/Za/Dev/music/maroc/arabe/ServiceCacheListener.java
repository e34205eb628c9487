/*
 * Passes a cache status change to the AudioCacheService. It broadcasts the change, then notifies
 * the service's listener if one is set.
 */
package com.Za.Dev.music.maroc.arabe;

final class ServiceCacheListener implements CacheListener
{
    final AudioCacheService service;

    ServiceCacheListener(AudioCacheService service)
    {
        this.service = service;
    }

    @Override
    public void onStatusChanged(String url, CacheState state)
    {
        service.broadcastStatusChange(url, state);
        if(service.listener != null)
        {
            service.listener.onStatusChanged(url, state);
        }
    }    
}
