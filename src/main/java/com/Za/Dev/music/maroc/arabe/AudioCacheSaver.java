/*
 * Runs on the IntentService worker thread, one intent at a time: it flattens the cache map from
 * the intent into a Parcel, writes the raw bytes to a private app file, then broadcasts the
 * outcome so a listener can match it by filename.
 */
package com.Za.Dev.music.maroc.arabe;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the AUDIO_CACHE map, as its parcel, to the app's file FILENAME and broadcasts SAVED or
 * ERROR with that FILENAME.
 */
public class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        super(AudioCacheSaver.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.Za.Dev.music.maroc.arabe.extra.FILENAME");
        AudioCacheMap cache = intent.getParcelableExtra("com.Za.Dev.music.maroc.arabe.extra.AUDIO_CACHE");
        // The parcel is recycled in the finally block whether the write succeeded or not.
        Parcel parcel = Parcel.obtain();
        String result = "SAVED";
        try {
            cache.writeToParcel(parcel, 0);
            OutputStream out = openFileOutput(filename, MODE_PRIVATE);
            try {
                out.write(parcel.marshall());
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // Only an IOException turns the result into ERROR; the broadcast below still goes out,
            // with the same filename.
            result = "ERROR";
        } finally {
            parcel.recycle();
        }

        // The action ends in SAVED or ERROR, for example "...AudioCacheSaver.broadcast.SAVED".
        Intent reply = new Intent("com.Za.Dev.music.maroc.arabe.AudioCacheSaver.broadcast." + result);
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.putExtra("com.Za.Dev.music.maroc.arabe.extra.FILENAME", filename);
        sendBroadcast(reply);
    }
}
