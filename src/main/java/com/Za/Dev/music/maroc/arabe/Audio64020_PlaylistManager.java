/*
 * Does the same playlist work as the other manager, but its action strings, broadcast strings and
 * preferences file carry its own class tag, while the extra keys carry none, so the same extras
 * serve both. LOAD reads a saved playlist and keeps it only if recent enough, EXPAND rebuilds the
 * current playlist from string-array resources, and SAVE writes the current playlist to a file.
 * Jobs share results through the static current playlist, so EXPAND needs a prior LOAD and SAVE a
 * prior LOAD or EXPAND. Statuses are persisted before each broadcast, and CANCEL is acted on from
 * the main thread.
 */
package com.Za.Dev.music.maroc.arabe;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/*
*
* Runs the playlist jobs (load, expand, save) one at a time on the IntentService worker thread.
* Progress is reported through broadcasts and a status stored in the shared preferences.
*
*/

public class Audio64020_PlaylistManager extends IntentService {
    /**
     * Static, so it is shared by every instance in the process and survives the service being
     * destroyed; only a successful LOAD or EXPAND sets it.
     */
    private static Playlist currentPlaylist;
    /**
     * Set on the main thread and read on the worker thread, hence volatile; no method here clears
     * it after it is set.
     */
    private volatile boolean cancelled;
    /**
     * Kept in step with the preferences file by setStatus; broadcasts copy its name into their
     * STATUS extra.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Refers to the store of the most recent load or save, so the main thread can cancel it.
     */
    private volatile PlaylistStore fileStore;
    /**
     * Refers to the builder of the most recent EXPAND; the LOAD branch also checks whether it was
     * cancelled.
     */
    private volatile PlaylistBuilder expander;

    public Audio64020_PlaylistManager() {
        super("Audio64020_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist value) {
        currentPlaylist = value;
    }

    static PlaylistStatus getStoredStatus(ContextWrapper cw) {
        PlaylistStatus ps = PlaylistStatus.UNKNOWN;
        // Each manager class uses its own preferences file, so the statuses of the managers do
        // not mix.
        SharedPreferences preferences = cw.getSharedPreferences("com.Za.Dev.music.maroc.arabe.Audio64020.PlaylistManager", MODE_PRIVATE);
        if (preferences != null && preferences.contains("STATUS")) {
            // setStatus only ever stores constant names; valueOf throws IllegalArgumentException
            // on anything else.
            ps = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return ps;
    }

    /**
     * Reads the persisted status, so it works from any component without a live service instance.
     */
    static boolean isLoadingOrExpanding(ContextWrapper cw) {
        PlaylistStatus ps = Audio64020_PlaylistManager.getStoredStatus(cw);
        return (ps == PlaylistStatus.LOADING || ps == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper cw) {
        PlaylistStatus ps = Audio64020_PlaylistManager.getStoredStatus(cw);
        return (ps == PlaylistStatus.EXPANDING);
    }

    /**
     * Both SAVE and an EXPAND that saves write the playlist file, so this tells a caller a write
     * may be under way.
     */
    static boolean isSavingOrExpanding(ContextWrapper cw) {
        PlaylistStatus ps = Audio64020_PlaylistManager.getStoredStatus(cw);
        return (ps == PlaylistStatus.SAVING || ps == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // an unfinished load is cancelled, a running save is left alone
        if (status != PlaylistStatus.SAVING && fileStore != null && (fileStore.isPending() || fileStore.isRunning())) {
            fileStore.state = JobState.CANCELLED;
        }
        // The builder is cancelled in any status, including during a save.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the worker thread, one queued intent at a time, so jobs never overlap within an
     * instance.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.Za.Dev.music.maroc.arabe.Audio64020.PlaylistManager.action.LOAD".equals(action)) {
                // Written first, so the stored status shows a load for the whole job, even one
                // that fails at once on a missing file name.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.FILENAME");
                // Defaults to one day; a value of 0 accepts a file of any age.
                final long maxAgeMillisec = intent.getLongExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisec);
                    // A cancel takes priority over the result, so a cancelled load never changes
                    // the current playlist even when a playlist came back.
                    if (cancelled || (fileStore != null && fileStore.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist == null) {
                        // The STATUS extra tells the reason apart: STALE, NOT_FOUND or
                        // ERROR_LOADING, as set by loadPlaylist.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.Za.Dev.music.maroc.arabe.Audio64020.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.STATUS", status.name());
                        broadcastIntent.putExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcastIntent);
                    } else {
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.Za.Dev.music.maroc.arabe.Audio64020.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Stored before sending, so receivers reading getCurrentPlaylist get
                            // the playlist just loaded.
                            setCurrentPlaylist(playlist);
                            broadcastIntent.putExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcastIntent);
                        }
                    }
                }
            } else if ("com.Za.Dev.music.maroc.arabe.Audio64020.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expanding starts from the playlist kept by an earlier job and reuses its id,
                // name and description.
                Playlist basicPlaylist = getCurrentPlaylist();
                if (basicPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    String playlistID = basicPlaylist.getId();
                    // Each extra must be the id of a string-array resource; a missing one gives 0,
                    // for which getStringArray throws Resources.NotFoundException.
                    int tracksResID = intent.getIntExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResID = intent.getIntExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResID = intent.getIntExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResID = intent.getIntExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.FILENAME");
                    // An empty file name disables saving; a null one leaves the flag as sent, and
                    // savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterExpanding = "".equals(filename) ? false : intent.getBooleanExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    Playlist playlist = null;
                    // A CANCEL received before this job began ends it here, before any resources
                    // are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, basicPlaylist.getId());
                        return;
                    } else if (basicPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            expander = new PlaylistBuilder(basicPlaylist.getId(), basicPlaylist.getName());
                            if (expander != null) {
                                String[] files = resources.getStringArray(tracksResID);
                                String[] titles = resources.getStringArray(titlesResID);
                                String[] descriptions = resources.getStringArray(descriptionsResID);
                                String[] trackTypes = resources.getStringArray(trackTypesResID);
                                // The description goes in first, and the tracks come from the
                                // resource arrays.
                                playlist = expander.setDescription(basicPlaylist.getDescription()).addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // Cancel is tested first, so a build cut short is reported as
                    // CANCELLED_EXPANDING and not as ERROR_EXPANDING.
                    if ((expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistID);
                    } else if (playlist == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistID);
                    } else {
                        // Written before the broadcast; a following save moves the status on to
                        // SAVING and then SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.Za.Dev.music.maroc.arabe.Audio64020.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            setCurrentPlaylist(playlist);
                            broadcastIntent.putExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        // Saves the expanded playlist, not the basic one it started from.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    }
                }
            } else if ("com.Za.Dev.music.maroc.arabe.Audio64020.PlaylistManager.action.SAVE".equals(action)) {
                // Written here too, so even a request that savePlaylist rejects passes through
                // SAVING before ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = getCurrentPlaylist();
                String filename = intent.getStringExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, filename);
            } else if ("com.Za.Dev.music.maroc.arabe.Audio64020.PlaylistManager.action.CANCEL".equals(action)) {
                // only in onStartCommand
            }
        }
    }

    /**
     * Handling CANCEL here reaches a running job at once, since the worker thread is busy with it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.Za.Dev.music.maroc.arabe.Audio64020.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (fileStore != null) {
                    fileStore.state = JobState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // The intent is still queued, so a CANCEL later reaches the empty branch in
        // onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        fileStore = new PlaylistStore();
        if (fileStore != null) {
            try {
                // Taken before loading, so the age counts from the start of the job.
                long now = System.currentTimeMillis();
                fileStore.load( this, filename);
                long age = now - fileStore.timestamp;
                // On failure or cancel null is returned. A failure is ERROR_LOADING; the caller
                // reports a cancel.
                if (fileStore.isCancelled() || fileStore.isFailed()) {
                    // jumps out below
                    if (fileStore.isFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                } else {
                    // a max age of zero means don't expire
                    if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                        // With the one-day default of 86,400,000 ms, a file stamped 100,000,000 ms
                        // ago gives age 100,000,000, which is over the limit, so the result is
                        // STALE and null.
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // Only a file within the allowed age becomes a playlist, and FRESH is
                        // stored.
                        playlist = fileStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                // Caught before IOException, since FileNotFoundException is its subclass and Java
                // requires the narrower catch first.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * A null playlist, a null or empty file name or an IOException all fall through to
     * ERROR_SAVING and an error broadcast with the file name.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean success = false;
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Replacing fileStore lets onDestroy see this save, which it leaves running while the
            // status is SAVING.
            fileStore = new PlaylistStore(playlist);
            if (fileStore != null) {
                try {
                    fileStore.save( this, filename);
                    success = true;
                    // SAVED is persisted before the broadcast goes out, so receivers that read the
                    // stored status see it.
                    setStatus(PlaylistStatus.SAVED);
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.Za.Dev.music.maroc.arabe.Audio64020.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(broadcastIntent);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!success) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * commit writes synchronously, so the new value is visible to getStoredStatus as soon as this
     * returns.
     */
    private void setStatus(PlaylistStatus ns) {
        status = ns;
        SharedPreferences preferences = getSharedPreferences("com.Za.Dev.music.maroc.arabe.Audio64020.PlaylistManager", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("STATUS", ns.name());
                editor.commit();
            }
        }
    }

    /**
     * Reads the status field for the STATUS extra, so setStatus must come first; null filename or
     * id extras are left out.
     */
    private void broadcastError(String filename, String playlistID) {
        Intent intent = new Intent();
        intent.setAction("com.Za.Dev.music.maroc.arabe.Audio64020.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intent.putExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistID != null) {
            intent.putExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.PLAYLIST_ID", playlistID);
        }
        sendBroadcast(intent);
    }
}
