/*
 * Runs a queued download service: each request is handled in turn on the service's single worker
 * thread, streaming an HTTP response into a file and announcing its progress through broadcasts
 * that carry the source URI. Cancellation works through a shared synchronized set. onStartCommand
 * adds the URI on the main thread as soon as a cancel arrives, and the checks before and during
 * the copy read it. The cancel intent itself reaches onHandleIntent after the requests queued
 * before it and removes the URI again.
 */
package com.Za.Dev.music.maroc.arabe;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads FROM_URI to TO_PATH on a worker thread, one file at a time, and broadcasts
 * DOWNLOADING, then DOWNLOADED, CANCELLED or ERROR. A CANCEL is marked as soon as it arrives, so
 * the download running on the worker stops at its next read.
 */
public class FileDownloader extends IntentService {

    private static final String ACTION_CANCEL = "com.Za.Dev.music.maroc.arabe.FileDownloader.action.CANCEL";
    private static final String EXTRA_FROM_URI = "com.Za.Dev.music.maroc.arabe.extra.FROM_URI";
    private static final String EXTRA_TO_PATH = "com.Za.Dev.music.maroc.arabe.extra.TO_PATH";

    /**
     * Uris cancelled on the main thread and read on the worker.
     */
    private final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());

    public FileDownloader() {
        super(FileDownloader.class.getSimpleName());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before queuing, so a download already running on the worker sees
        // the mark at once; the intent is still passed on and queued.
        if (ACTION_CANCEL.equals(intent.getAction())) {
            cancelled.add(intent.getStringExtra(EXTRA_FROM_URI));
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String uri = intent.getStringExtra(EXTRA_FROM_URI);
        if (ACTION_CANCEL.equals(intent.getAction())) {
            // The cancel is queued behind the downloads asked for before it, which have all ended
            // by now, so later downloads of the uri run.
            cancelled.remove(uri);
            return;
        }
        // A download queued before the cancel but not started yet is skipped and reported as
        // cancelled.
        if (cancelled.contains(uri)) {
            sendBroadcast(reply("CANCELLED", uri));
            return;
        }

        String path = intent.getStringExtra(EXTRA_TO_PATH);
        File file = new File(path);
        // An existing file counts as downloaded unless OVERWRITE is set, and DOWNLOADED is then
        // sent with no network access.
        if (file.exists() && !intent.getBooleanExtra("com.Za.Dev.music.maroc.arabe.extra.OVERWRITE", false)) {
            broadcastDownloaded(intent);
            return;
        }

        // DOWNLOADING also carries the target path, as DOWNLOADED does.
        Intent downloading = reply("DOWNLOADING", uri);
        downloading.putExtra(EXTRA_TO_PATH, path);
        sendBroadcast(downloading);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
            try {
                connection.setRequestProperty("Accept", intent.getStringExtra("com.Za.Dev.music.maroc.arabe.extra.ACCEPT_HEADER"));
                // Any status other than 200 becomes an IOException and so ends in the ERROR
                // broadcast below.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException(uri + ": HTTP " + connection.getResponseCode());
                }
                String type = connection.getContentType();
                ArrayList<String> unacceptable = intent.getStringArrayListExtra("com.Za.Dev.music.maroc.arabe.extra.UNACCEPTABLE_MIME_TYPES");
                if ((type != null) && (unacceptable != null)) {
                    for (String bad : unacceptable) {
                        // A prefix match, so an entry "text/" rejects "text/html; charset=UTF-8";
                        // a response with no Content-Type or a request with no list passes.
                        if (type.startsWith(bad)) {
                            throw new IOException(uri + ": " + type);
                        }
                    }
                }

                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    // The cancel check comes before each read, so a cancel stops the copy after at
                    // most one more 8192-byte buffer; the loop then ends as a finished copy does,
                    // and the check after the try tells the two apart.
                    for (int read; !cancelled.contains(uri) && ((read = in.read(buffer)) != -1); ) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    // out is closed before in, and both close even when a write fails.
                    out.close();
                    in.close();
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            // A part-written file would pass for a downloaded one, so it goes.
            file.delete();
            // The ERROR broadcast carries the exception's text, such as the URI and HTTP status
            // built above.
            Intent error = reply("ERROR", uri);
            error.putExtra("com.Za.Dev.music.maroc.arabe.extra.ERROR_MESSAGE", e.toString());
            sendBroadcast(error);
            return;
        }

        // A cancel seen during the copy leaves a partial file, which is deleted before CANCELLED
        // is sent.
        if (cancelled.contains(uri)) {
            file.delete();
            sendBroadcast(reply("CANCELLED", uri));
        } else {
            broadcastDownloaded(intent);
        }
    }

    /**
     * Every broadcast action is the class's broadcast prefix plus the name, in the default
     * category, with the source URI as an extra.
     */
    private Intent reply(String name, String uri) {
        Intent intent = new Intent("com.Za.Dev.music.maroc.arabe.FileDownloader.broadcast." + name);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, uri);
        return intent;
    }

    /**
     * Copies the request's path and its AUTOPLAY flag, false when absent, into the DOWNLOADED
     * broadcast.
     */
    private void broadcastDownloaded(Intent request) {
        Intent intent = reply("DOWNLOADED", request.getStringExtra(EXTRA_FROM_URI));
        intent.putExtra(EXTRA_TO_PATH, request.getStringExtra(EXTRA_TO_PATH));
        intent.putExtra("com.Za.Dev.music.maroc.arabe.extra.AUTOPLAY", request.getBooleanExtra("com.Za.Dev.music.maroc.arabe.extra.AUTOPLAY", false));
        sendBroadcast(intent);
    }
}
