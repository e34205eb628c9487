package com.Za.Dev.music.maroc.arabe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Maps downloader broadcasts onto item states in the current cache. Uris absent from it are
 * ignored, such as those of a cache replaced by a load since the download began.
 */
public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {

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
            String untrimmed = intent.getStringExtra("com.Za.Dev.music.maroc.arabe.extra.FROM_URI");
            if (untrimmed != null) {
                if (untrimmed.length() > 0) {
                    // service.cache is used directly, not through the null-checked delegates. This
                    // receiver is unregistered in onDestroy before cache is nulled.
                    if (service.cache.contains(untrimmed)) {
                        String savePath = intent.getStringExtra("com.Za.Dev.music.maroc.arabe.extra.TO_PATH");
                        service.cache.setStatus(untrimmed, CacheState.DOWNLOADING);
                        service.broadcastDownloading(untrimmed, savePath);
                    }
                }
            }
        }

        // downloaded
        if ("com.Za.Dev.music.maroc.arabe.FileDownloader.broadcast.DOWNLOADED".equals(action)) {

            // set status to downloaded
            String untrimmed = intent.getStringExtra("com.Za.Dev.music.maroc.arabe.extra.FROM_URI");
            if (untrimmed != null) {
                if (untrimmed.length() > 0) {
                    if (service.cache.contains(untrimmed)) {
                        String untrimmedPath = intent.getStringExtra("com.Za.Dev.music.maroc.arabe.extra.TO_PATH");
                        // The item is marked downloaded before its status becomes DOWNLOADED.
                        service.cache.setDownloaded(untrimmed, true);
                        service.cache.setStatus(untrimmed, CacheState.DOWNLOADED);

                        // broadcast a downloaded command, passing the autoplay flag along
                        boolean autoplay = intent.getBooleanExtra("com.Za.Dev.music.maroc.arabe.extra.AUTOPLAY", false);
                        service.broadcastDownloaded(untrimmed, untrimmedPath, autoplay);

                    }
                }
            }
        } else if ("com.Za.Dev.music.maroc.arabe.FileDownloader.broadcast.CANCELLED".equals(action)) {

            // set status to cancelled
            String untrimmed = intent.getStringExtra("com.Za.Dev.music.maroc.arabe.extra.FROM_URI");
            if (untrimmed != null) {
                if (untrimmed.length() > 0) {
                    if (service.cache.contains(untrimmed)) {
                        // Only the status changes. This receiver sends no rebroadcast for a
                        // cancel.
                        service.cache.setStatus(untrimmed, CacheState.CANCELLED);
                    }
                }
            }
        } else if ("com.Za.Dev.music.maroc.arabe.FileDownloader.broadcast.ERROR".equals(action)) {

            // set status to error
            String untrimmed = intent.getStringExtra("com.Za.Dev.music.maroc.arabe.extra.FROM_URI");
            if (untrimmed != null) {
                if (untrimmed.length() > 0) {
                    if (service.cache.contains(untrimmed)) {
                        service.cache.setStatus(untrimmed, CacheState.ERROR);

                        // broadcast error
                        String message = intent.getStringExtra("com.Za.Dev.music.maroc.arabe.extra.ERROR_MESSAGE");
                        // A missing or empty message falls back to broadcastError, whose FILE
                        // extra is empty.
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
