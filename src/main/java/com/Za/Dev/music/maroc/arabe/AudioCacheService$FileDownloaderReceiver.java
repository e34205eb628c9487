/*
 * Receives FileDownloader replies and mirrors them into the service's cache entry for the FROM_URI
 * extra. Replies whose uri is null, empty or not contained in the cache are ignored. As a result,
 * a cache replaced by a load drops replies for items it does not hold. DOWNLOADING and DOWNLOADED
 * update the item status and rebroadcast under AudioCache actions with the path; DOWNLOADED also
 * sets the downloaded flag and forwards autoplay. CANCELLED changes only the status, and ERROR
 * also rebroadcasts an error.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {

    /**
     * The receiver uses service.cache directly, so every update lands in whichever cache the
     * service currently holds.
     */
    final AudioCacheService service;

    public AudioCacheService$FileDownloaderReceiver(AudioCacheService audioCacheService) {
        this.service = audioCacheService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // downloading
        if ("com.Za.Dev.music.maroc.arabe.FileDownloader.broadcast.DOWNLOADING".equals(action)) {

            // set status to downloading
            String uri = intent.getStringExtra("com.Za.Dev.music.maroc.arabe.extra.FROM_URI");
            if (uri != null) {
                if (uri.length() > 0) {
                    if (service.cache.contains(uri)) {
                        // TO_PATH may be absent from the reply; in that case null is passed along
                        // in the rebroadcast.
                        String savePath = intent.getStringExtra("com.Za.Dev.music.maroc.arabe.extra.TO_PATH");
                        service.cache.setStatus(uri, CacheState.DOWNLOADING);
                        service.broadcastDownloading(uri, savePath);
                    }
                }
            }
        }

        // downloaded
        if ("com.Za.Dev.music.maroc.arabe.FileDownloader.broadcast.DOWNLOADED".equals(action)) {

            // set status to downloaded
            String uri = intent.getStringExtra("com.Za.Dev.music.maroc.arabe.extra.FROM_URI");
            if (uri != null) {
                if (uri.length() > 0) {
                    if (service.cache.contains(uri)) {
                        String path = intent.getStringExtra("com.Za.Dev.music.maroc.arabe.extra.TO_PATH");
                        // Both the downloaded flag and the status are set; deleteItem later resets
                        // the flag to false when the file is gone.
                        service.cache.setDownloaded(uri, true);
                        service.cache.setStatus(uri, CacheState.DOWNLOADED);

                        // broadcast a downloaded command, passing the autoplay flag along
                        boolean autoplay = intent.getBooleanExtra("com.Za.Dev.music.maroc.arabe.extra.AUTOPLAY", false);
                        // autoplay defaults to false when the reply carries no AUTOPLAY extra.
                        service.broadcastDownloaded(uri, path, autoplay);

                    }
                }
            }
        } else if ("com.Za.Dev.music.maroc.arabe.FileDownloader.broadcast.CANCELLED".equals(action)) {

            // set status to cancelled
            String uri = intent.getStringExtra("com.Za.Dev.music.maroc.arabe.extra.FROM_URI");
            if (uri != null) {
                if (uri.length() > 0) {
                    if (service.cache.contains(uri)) {
                        // A cancel sends no rebroadcast; only the item's status changes.
                        service.cache.setStatus(uri, CacheState.CANCELLED);
                    }
                }
            }
        } else if ("com.Za.Dev.music.maroc.arabe.FileDownloader.broadcast.ERROR".equals(action)) {

            // set status to error
            String uri = intent.getStringExtra("com.Za.Dev.music.maroc.arabe.extra.FROM_URI");
            if (uri != null) {
                if (uri.length() > 0) {
                    if (service.cache.contains(uri)) {
                        service.cache.setStatus(uri, CacheState.ERROR);

                        // broadcast error
                        String message = intent.getStringExtra("com.Za.Dev.music.maroc.arabe.extra.ERROR_MESSAGE");
                        // A non-empty message goes to broadcastFileError, which puts the text in
                        // the FILE extra. Otherwise broadcastError sends FILE as an empty string.
                        if ((message != null) && (message.length() > 0)) {
                            service.broadcastFileError(message);
                        } else {
                            service.broadcastError();
                        }

                    }
                }
            }
        }
    }

}
