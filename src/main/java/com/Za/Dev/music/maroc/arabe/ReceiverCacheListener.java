/*
 * Passes a cache status change from a loader receiver to its owning AudioCacheService. The change
 * is broadcast first, then given to the service's listener when one is set.
 */
package com.Za.Dev.music.maroc.arabe;

final class ReceiverCacheListener implements CacheListener
{
    final AudioCacheService$AudioCacheLoaderReceiver receiver;

    ReceiverCacheListener(AudioCacheService$AudioCacheLoaderReceiver receiver)
    {
        this.receiver = receiver;
    }

    @Override
    public void onStatusChanged(String url, CacheState newState)
    {
        receiver.service.broadcastStatusChange(url, newState);
        if(receiver.service.listener != null)
        {
            receiver.service.listener.onStatusChanged(url, newState);
        }
    }    
}
