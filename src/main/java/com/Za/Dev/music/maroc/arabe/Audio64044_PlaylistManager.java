/*
 * Runs playlist jobs one at a time on the IntentService worker thread, where the intent action
 * picks one of three jobs: load a stored playlist, expand the current playlist with tracks from
 * string-array resources, or save it. Each job replies with broadcasts that carry CATEGORY_DEFAULT
 * and, as extras, the filename, the playlist id or the status name. Every step goes through
 * setStatus, which keeps the status in a volatile field and also in private shared preferences, so
 * the static readStatus helpers can answer from any context. The static currentPlaylist links the
 * jobs: LOAD and EXPAND replace it, while EXPAND and SAVE read it. A CANCEL intent is caught in
 * onStartCommand on the main thread, so it can flag a job that is still running.
 */
package com.Za.Dev.music.maroc.arabe;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio64044_PlaylistManager extends IntentService {

    /**
     * onHandleIntent compares the intent action with these four strings; a null action or any
     * other string makes it do nothing.
     */
    private static final String ACTION_LOAD
            = "com.Za.Dev.music.maroc.arabe.Audio64044.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND
            = "com.Za.Dev.music.maroc.arabe.Audio64044.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE
            = "com.Za.Dev.music.maroc.arabe.Audio64044.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL
            = "com.Za.Dev.music.maroc.arabe.Audio64044.PlaylistManager.action.CANCEL";

    /**
     * Extra keys leave out the Audio64044 part of the prefix, so senders use the same keys for
     * this manager and for Audio64047_PlaylistManager.
     */
    private static final String EXTRA_FILENAME
            = "com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID
            = "com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID
            = "com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID
            = "com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID
            = "com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS
            = "com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID
            = "com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS
            = "com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.STATUS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING
            = "com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * These are the reply actions sent with sendBroadcast; receivers tell the outcomes apart by
     * these strings.
     */
    private static final String BROADCAST_PLAYLIST_LOADED
            = "com.Za.Dev.music.maroc.arabe.Audio64044.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED
            = "com.Za.Dev.music.maroc.arabe.Audio64044.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED
            = "com.Za.Dev.music.maroc.arabe.Audio64044.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED
            = "com.Za.Dev.music.maroc.arabe.Audio64044.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR
            = "com.Za.Dev.music.maroc.arabe.Audio64044.PlaylistManager.broadcast.ERROR";

    /**
     * This is the private preferences file and key where setStatus stores the status enum name for
     * readStatus.
     */
    private static final String PREFERENCES
            = "com.Za.Dev.music.maroc.arabe.Audio64044.PlaylistManager";
    private static final String PREF_STATUS
            = "STATUS";

    /**
     * Holds the store of the latest load or save job. It is volatile because onStartCommand and
     * onDestroy run on the main thread and may mark it CANCELLED while the worker thread is using
     * it.
     */
    private volatile PlaylistStore store;
    /**
     * Holds the builder of the latest EXPAND job and is kept after that job ends, so a later LOAD
     * also checks whether it is cancelled.
     */
    private volatile PlaylistBuilder expander;
    /**
     * Holds the last status passed to setStatus and is read by broadcastError and onDestroy. It
     * starts as UNKNOWN in each new service instance, while the preferences copy keeps its earlier
     * value.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a CANCEL intent and never reset here, so later LOAD and EXPAND jobs in the same
     * service instance end as cancelled once they pass their input checks.
     */
    private volatile boolean cancelled;

    /**
     * Static, so it outlives the service instance and is shared with anyone who calls
     * getCurrentPlaylist or setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;


    public Audio64044_PlaylistManager() {
        // The name is passed to IntentService, which uses it for its worker thread.
        super("Audio64044_PlaylistManager");
    }

    // Access the current playlist from outside the service
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the stored playlist only if the file exists, loads without failing or being
     * cancelled, and is young enough; otherwise it returns null and leaves the reason in status.
     * With the default maxAge of 86,400,000 ms, a file saved 10 hours ago (36,000,000 ms) is FRESH
     * and one saved 30 hours ago (108,000,000 ms) is STALE. A maxAge of zero or less skips the age
     * check.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        store = new PlaylistStore();
        if (store != null) {
            try {
                // now is read before the load, so the time spent reading the file is not added to
                // the computed age.
                long now = System.currentTimeMillis();
                store.load(this, filename);
                // A failed store is ERROR_LOADING; a cancelled one sets no status here, and the
                // caller reports it.
                if (!store.isCancelled()) {
                     if (!store.isFailed()) {
                        // A negative age, which means a timestamp later than now, counts as STALE
                        // unless maxAge turns the check off.
                        long playlistAge = now - store.timestamp;
                        if (maxAge <= 0 || (playlistAge >= 0 && playlistAge <= maxAge)) {
                            playlist = store.getPlaylist(this);
                            setStatus(PlaylistStatus.FRESH);
                        }
                        else {
                            // STALE returns null, so the caller sends PLAYLIST_NOT_LOADED with
                            // STALE as the reason.
                            setStatus(PlaylistStatus.STALE);
                            playlist = null;
                        }
                     }
                     else {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                     }
                }
            } catch (FileNotFoundException fnfe) {
                // This catch must stay ahead of the IOException one, because FileNotFoundException
                // is a subclass and Java rejects a subclass catch placed after its superclass.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch(IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    // Reads the last status persisted in the shared preferences
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        // Returns UNKNOWN when the key is absent. A stored name must match a PlaylistStatus
        // constant, because valueOf throws IllegalArgumentException for any other string.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences
                = contextWrapper.getSharedPreferences(PREFERENCES, MODE_PRIVATE);
        if (preferences != null && preferences.contains(PREF_STATUS)) {
            status = PlaylistStatus.valueOf(
                    preferences.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * These helpers read the persisted copy, not the field, so an activity can check progress
     * without a service instance. The value is whatever setStatus last wrote, even after the
     * service has stopped.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus st = readStatus(contextWrapper);
        return st == PlaylistStatus.LOADING || st == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus st = readStatus(contextWrapper);
        return st == PlaylistStatus.SAVING || st == PlaylistStatus.EXPANDING;
    }


    /**
     * Lets callers supply the playlist that EXPAND and SAVE work on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty filename gives ERROR_SAVING and an error broadcast.
     * Otherwise the playlist is written through a new PlaylistStore: success gives SAVED and
     * PLAYLIST_SAVED with the filename, and an IOException gives ERROR_SAVING and an error
     * broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        // SAVING is set before the store exists, so onDestroy leaves this store alone for the
        // whole write.
        setStatus(PlaylistStatus.SAVING);
        // Replaces any store left by an earlier load, so a CANCEL intent now flags the save job.
        store = new PlaylistStore(playlist);
        if (store != null) {
            try {
                // Save the playlist under the given filename
                store.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                Intent responseIntent = new Intent();
                responseIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
                responseIntent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(responseIntent);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * Updates the field and commits the enum name. commit writes synchronously, so a receiver that
     * calls readStatus after the next broadcast already sees the new value.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        SharedPreferences preferences = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(PREF_STATUS, newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * The STATUS extra comes from the current field, so callers set the status first. A null
     * filename or playlist id is left out of the intent.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent responseIntent = new Intent();
        responseIntent.setAction(BROADCAST_ERROR);
        responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
        responseIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            responseIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            responseIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(responseIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Runs as the service goes away. A pending or running builder is cancelled whatever the status
     * is.
     */
    @Override
    public void onDestroy() {
        // Cancel unfinished store work unless a save is in progress
        if (status != PlaylistStatus.SAVING) {
            if (store != null && (store.isPending() || store.isRunning())) {
                store.state = JobState.CANCELLED;
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the worker thread, handling one queued intent at a time in arrival order; a null
        // intent does nothing.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is written before the filename check, so isLoadingOrExpanding reports
                // true as soon as the job starts.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default max age is 24 * 60 * 60 * 1000 = 86,400,000 ms, which is one day;
                // the product fits in an int before it is widened to long.
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
                Playlist playlist = null;
                // A null or empty filename ends the job with ERROR_LOADING. The error broadcast
                // carries an empty filename but leaves out a null one.
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAge);
                }
                else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // This check comes after loading, so a cancel that arrived during the load wins,
                // even over a playlist that did load. A builder cancelled in an earlier EXPAND job
                // also counts here.
                if (cancelled
                        || (store != null && store.isCancelled())
                        || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                if (playlist != null) {
                    if (playlist != null) {
                        Intent responseIntent = new Intent();
                        responseIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // currentPlaylist is replaced before the broadcast, so a receiver that
                        // calls getCurrentPlaylist gets the new playlist.
                        currentPlaylist = playlist;
                        responseIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(responseIntent);
                    }
                }
                else {
                    Intent responseIntent = new Intent();
                    responseIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The status tells receivers why nothing loaded: STALE, NOT_FOUND or
                    // ERROR_LOADING.
                    responseIntent.putExtra(EXTRA_STATUS, status.name());
                    responseIntent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(responseIntent);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // EXPAND builds a new playlist from the current one's id, name and description,
                // plus tracks from the four string-array resources named by the extras.
                setStatus(PlaylistStatus.EXPANDING);
                // Copied into a local so that a setCurrentPlaylist call during the build cannot
                // change which playlist is expanded.
                final Playlist playlist = currentPlaylist;
                Playlist expandedPlaylist = null;
                String playlistId = null;
                if (playlist != null) {
                    // Each resource id defaults to 0 when its extra is missing.
                    int[] resources = new int[] {0, 0, 0, 0};
                    playlistId = playlist.getId();
                    resources[0] = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    resources[1] = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    resources[2] = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    resources[3] = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving after expansion needs the boolean extra and a filename that is not
                    // empty. A null filename passes this test, and savePlaylist then reports
                    // ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename)
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // If a cancel is already flagged, the job stops before any resources are read;
                    // the error broadcast names only the playlist id.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        return;
                    } else if (playlist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // Stored in the field before building, so a CANCEL that arrives during
                            // addTracks or build can reach it.
                            expander = new PlaylistBuilder(playlist.getId(), playlist.getName());
                            if (expander != null) {
                                String[] files, titles, descriptions, trackTypes;
                                files = res.getStringArray(resources[0]);
                                titles = res.getStringArray(resources[1]);
                                descriptions = res.getStringArray(resources[2]);
                                trackTypes = res.getStringArray(resources[3]);
                                expandedPlaylist = expander.setDescription(playlist.getDescription())
                                        .addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // If the builder was cancelled during the build, the job becomes
                    // CANCELLED_EXPANDING even when build returned a playlist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                    // EXPANDED is written and currentPlaylist swapped before the broadcast, so
                    // receivers see both. The optional save runs only afterwards, so receivers get
                    // PLAYLIST_EXPANDED before PLAYLIST_SAVED or ERROR.
                    if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            Intent responseIntent = new Intent();
                            responseIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = expandedPlaylist;
                            responseIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                            sendBroadcast(responseIntent);
                        }
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    }
                    else {
                        // A null result from the builder, or a missing Resources object, ends as
                        // ERROR_EXPANDING with the source playlist id.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                }
                else {
                    // With no current playlist nothing is built, and the error carries neither a
                    // filename nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVE writes whatever currentPlaylist holds at this moment; savePlaylist rejects
                // a null playlist or a missing filename.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, (intent.getStringExtra(EXTRA_FILENAME)));
            }  else if (ACTION_CANCEL.equals(action)) {
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread when the intent is delivered, before IntentService queues it.
        // This lets a CANCEL affect the job that is running now instead of waiting its turn.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // Cancel ongoing operations.
                cancelled = true;
                // The store and builder are flagged directly; the LOAD and EXPAND branches check
                // isCancelled on them once their work returns.
                if (store != null) {
                    store.state = JobState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stops the service after flagging. The CANCEL intent is still handed to super,
                // which queues it like any other intent.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
