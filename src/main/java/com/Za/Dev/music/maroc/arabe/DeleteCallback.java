/*
 * Handles the result of deleting one cached file. On success it marks the entry not downloaded and
 * READY, then broadcasts the deletion; on failure it broadcasts an error naming the path.
 */
package com.Za.Dev.music.maroc.arabe;

final class DeleteCallback implements ResultListener
{
    final AudioCacheService service;
    final String uri;
    final String path;

    DeleteCallback(AudioCacheService service, String uri, String path)
    {
        this.service = service;
        this.uri = uri;
        this.path = path;
    }

    @Override
    public void onResult(boolean deleted)
    {
        // The cache is updated before broadcasting, so code reacting to the broadcast reads the
        // new flag and status.
        if(deleted)
        {
            service.cache.setDownloaded(uri, false);
            service.cache.setStatus(uri, CacheState.READY);
            service.broadcastDeleted(uri, path);
        }
        else
        {
            service.broadcastErrorMessage(uri, service.getString(R.string.unable_to_delete_file, path));
        }
    }    
}
