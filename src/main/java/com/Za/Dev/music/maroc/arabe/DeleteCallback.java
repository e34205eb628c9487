package com.Za.Dev.music.maroc.arabe;

final class DeleteCallback implements ResultListener
{
    final AudioCacheService service;
    final String path;
    final String fileName;

    DeleteCallback(AudioCacheService service, String path, String fileName)
    {
        this.service = service;
        this.path = path;
        this.fileName = fileName;
    }

    @Override
    public void onResult(boolean deleted)
    {
        // On success the entry is reset to not downloaded and READY before the deletion is
        // broadcast.
        if(deleted)
        {
            service.cache.setDownloaded(path, false);
            service.cache.setStatus(path, CacheState.READY);
            service.broadcastDeleted(path, fileName);
        }
        else
        {
            // On failure the cache entry is left unchanged and an error naming the file is
            // broadcast.
            service.broadcastErrorMessage(path, service.getString(R.string.unable_to_delete_file, fileName));
        }
    }    
}
