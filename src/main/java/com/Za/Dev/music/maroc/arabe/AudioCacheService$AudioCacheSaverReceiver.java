/*
 * Receives the saver service's SAVED, CANCELLED and ERROR replies for the owning
 * AudioCacheService. A reply is acted on only when its FILENAME extra matches service.savingFile.
 * All three outcomes rebroadcast, clear the saving job, and then start any load that requestLoad
 * parked in pendingLoadFile. As a result, a deferred load runs whether or not the save succeeded.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {

    final AudioCacheService service;

    public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService audioCacheService) {
        this.service = audioCacheService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // cache saved
        if ("com.Za.Dev.music.maroc.arabe.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            String saved = intent.getStringExtra("com.Za.Dev.music.maroc.arabe.extra.FILENAME");
            if (saved != null) {
                // Example: requestLoad("b.dat") while pendingSaveFile is "a.dat" parks "b.dat" and
                // saves "a.dat"; the SAVED reply for "a.dat" arrives here and starts the load of
                // "b.dat".
                if (saved.equals(service.savingFile)) {

                    // rebroadcast the message
                    service.broadcastSaved(saved);

                    // clear file job
                    service.saving = false;
                    // Clearing savingFile lets a later saveCache for the same name start again,
                    // since saveCache skips a name equal to savingFile.
                    service.savingFile = "";

                    // load pending file (if any)
                    if ((service.pendingLoadFile != null) && (service.pendingLoadFile.length() > 0)) {
                        service.loadCache(service.pendingLoadFile);
                        // loadCache already empties pendingLoadFile when it starts the load. This
                        // reset also covers the case where loadCache started nothing because that
                        // name was already loading or the cache was null.
                        service.pendingLoadFile = "";
                    }

                }
            }
        } else if ("com.Za.Dev.music.maroc.arabe.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            String saved = intent.getStringExtra("com.Za.Dev.music.maroc.arabe.extra.FILENAME");
            if (saved != null) {
                // A cancelled save still releases the parked load, exactly as a completed one
                // does.
                if (saved.equals(service.savingFile)) {

                    // rebroadcast the message
                    service.broadcastCancelled(saved);

                    // clear file job
                    service.saving = false;
                    service.savingFile = "";

                    // load pending file (if any)
                    if ((service.pendingLoadFile != null) && (service.pendingLoadFile.length() > 0)) {
                        service.loadCache(service.pendingLoadFile);
                        service.pendingLoadFile = "";
                    }

                }
            }
        } else if ("com.Za.Dev.music.maroc.arabe.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            String saved = intent.getStringExtra("com.Za.Dev.music.maroc.arabe.extra.FILENAME");
            if (saved != null) {
                // An error reply also releases the parked load, so a failed save does not block
                // it; the rebroadcast error carries no file name.
                if (saved.equals(service.savingFile)) {

                    // rebroadcast the message
                    service.broadcastError();

                    // clear file job
                    service.saving = false;
                    service.savingFile = "";

                    // load pending file (if any)
                    if ((service.pendingLoadFile != null) && (service.pendingLoadFile.length() > 0)) {
                        service.loadCache(service.pendingLoadFile);
                        service.pendingLoadFile = "";
                    }

                }
            }
        }
    }
}
