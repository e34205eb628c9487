/*
 * Runs on the IntentService worker thread. It reads the named app-private file in full, rebuilds
 * an AudioCacheMap from its parcel bytes, and broadcasts the result with the same filename so
 * receivers can tell which file it came from.
 */
package com.Za.Dev.music.maroc.arabe;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the map that AudioCacheSaver wrote to the app's file FILENAME and broadcasts LOADED with
 * it as AUDIO_CACHE, or ERROR. A file not written yet loads as a new empty map, so the service
 * still saves its cache under that name later.
 */
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super(AudioCacheLoader.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.Za.Dev.music.maroc.arabe.extra.FILENAME");
        Intent reply = new Intent("com.Za.Dev.music.maroc.arabe.AudioCacheLoader.broadcast.LOADED");
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // FileNotFoundException is a subclass of IOException, so its catch must come first or
            // a missing file would broadcast ERROR.
            InputStream in = openFileInput(filename);
            try {
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, read);
                }
            } finally {
                // Closing in finally releases the file even when a read fails.
                in.close();
            }
            Parcel parcel = Parcel.obtain();
            parcel.unmarshall(bytes.toByteArray(), 0, bytes.size());
            // unmarshall leaves the position at the end of the data; rewinding to 0 lets the
            // AudioCacheMap constructor read from the start.
            parcel.setDataPosition(0);
            reply.putExtra("com.Za.Dev.music.maroc.arabe.extra.AUDIO_CACHE", new AudioCacheMap(parcel));
            parcel.recycle();
        } catch (FileNotFoundException e) {
            reply.putExtra("com.Za.Dev.music.maroc.arabe.extra.AUDIO_CACHE", new AudioCacheMap());
        } catch (IOException e) {
            // On ERROR the reply carries no AUDIO_CACHE extra, only the filename.
            reply.setAction("com.Za.Dev.music.maroc.arabe.AudioCacheLoader.broadcast.ERROR");
        }

        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.putExtra("com.Za.Dev.music.maroc.arabe.extra.FILENAME", filename);
        sendBroadcast(reply);
    }
}
