/*
 * Receives the loader service's LOADED, CANCELLED and ERROR replies and applies them to the owning
 * AudioCacheService. A reply is acted on only when its FILENAME extra equals service.loadingFile,
 * so replies for any other name are dropped. On LOADED the parceled AudioCacheMap replaces
 * service.cache, its name becomes pendingSaveFile, and a ReceiverCacheListener is attached to it.
 * Each accepted reply is rebroadcast under the matching AudioCache action and then clears loading
 * and loadingFile, so loadCache will accept that name again.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {

    /**
     * The receiver reads and writes the service's package-private job fields directly rather than
     * through methods.
     */
    final AudioCacheService service;

    public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService audioCacheService) {
        this.service = audioCacheService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // cache loaded
        if ("com.Za.Dev.music.maroc.arabe.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            String loaded = intent.getStringExtra("com.Za.Dev.music.maroc.arabe.extra.FILENAME");
            if (loaded != null) {
                // Example: with loadingFile "b.dat", a LOADED reply for "a.dat" changes nothing,
                // not even the cache.
                if (loaded.equals(service.loadingFile)) {

                    // cache is set
                    service.pendingSaveFile = loaded;
                    // Remembering the loaded name makes it the target of later saves, both the one
                    // requestLoad starts before another load and the one onDestroy starts.
                    AudioCacheMap loadedCache = intent.getParcelableExtra("com.Za.Dev.music.maroc.arabe.extra.AUDIO_CACHE");
                    service.cache = loadedCache;

                    // clear scheduled load (if any)
                    if (loaded.equals(service.pendingLoadFile)) service.pendingLoadFile = "";

                    // set listener on the loaded cache
                    service.cache.setListener(new ReceiverCacheListener(this));

                    // rebroadcast the message
                    service.broadcastLoaded(loaded);

                    // clear file job
                    service.loading = false;
                    // Cleared last, after the rebroadcast; until then loadCache ignores a repeat
                    // request for this same name.
                    service.loadingFile = "";
                }
            }
        } else if ("com.Za.Dev.music.maroc.arabe.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            String loaded = intent.getStringExtra("com.Za.Dev.music.maroc.arabe.extra.FILENAME");
            if (loaded != null) {
                if (loaded.equals(service.loadingFile)) {

                    // rebroadcast the message
                    service.broadcastCancelled(loaded);

                    // clear file job
                    service.loading = false;
                    service.loadingFile = "";
                }
            }
        } else if ("com.Za.Dev.music.maroc.arabe.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            String loaded = intent.getStringExtra("com.Za.Dev.music.maroc.arabe.extra.FILENAME");
            if (loaded != null) {
                // Errors are rebroadcast without the file name, because broadcastError always
                // sends an empty FILE extra.
                if (loaded.equals(service.loadingFile)) {

                    // rebroadcast the message
                    service.broadcastError();

                    // clear file job
                    service.loading = false;
                    service.loadingFile = "";
                }
            }
        }
    }
}
