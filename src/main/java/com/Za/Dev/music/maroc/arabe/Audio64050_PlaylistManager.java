/*
 * Runs playlist jobs one at a time on the IntentService worker thread. LOAD reads a stored
 * playlist through PlaylistStore and checks its age; EXPAND builds a full playlist from the
 * current stub plus four string-array resources via PlaylistBuilder; SAVE writes the current
 * playlist. Each step records a PlaylistStatus both in a field and in private shared preferences,
 * so the static status helpers can answer from any context. Results go out as default-category
 * broadcasts, and the static currentPlaylist is what EXPAND and SAVE read, so it must hold a stub
 * before an expansion. CANCEL is caught in onStartCommand and flags whichever store or builder is
 * in flight.
 */
package com.Za.Dev.music.maroc.arabe;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Intent service that loads, expands and saves playlists away from the UI thread and reports
 * the outcome through broadcasts. The last status is kept in shared preferences.
 */
public class Audio64050_PlaylistManager extends IntentService {

    /**
     * Actions dispatched by onHandleIntent; CANCEL is also seen there but only acted on in
     * onStartCommand.
     */
    public static final String LOAD_ACTION = "com.Za.Dev.music.maroc.arabe.Audio64050.PlaylistManager.action.LOAD";

    public static final String EXPAND_ACTION = "com.Za.Dev.music.maroc.arabe.Audio64050.PlaylistManager.action.EXPAND";

    public static final String CANCEL_ACTION = "com.Za.Dev.music.maroc.arabe.Audio64050.PlaylistManager.action.CANCEL";

    public static final String SAVE_ACTION = "com.Za.Dev.music.maroc.arabe.Audio64050.PlaylistManager.action.SAVE";


    /**
     * Outcome broadcasts; ERROR carries STATUS_EXTRA plus a file name or playlist id when one is
     * known, NOT_LOADED carries the status and file name.
     */
    public static final String LOADED_BROADCAST = "com.Za.Dev.music.maroc.arabe.Audio64050.PlaylistManager.broadcast.PLAYLIST_LOADED";

    public static final String NOT_LOADED_BROADCAST = "com.Za.Dev.music.maroc.arabe.Audio64050.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    public static final String EXPANDED_BROADCAST = "com.Za.Dev.music.maroc.arabe.Audio64050.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    public static final String SAVED_BROADCAST = "com.Za.Dev.music.maroc.arabe.Audio64050.PlaylistManager.broadcast.PLAYLIST_SAVED";

    public static final String ERROR_BROADCAST = "com.Za.Dev.music.maroc.arabe.Audio64050.PlaylistManager.broadcast.ERROR";


    /**
     * Intent extra keys shared by requests and broadcasts; the four resource-id extras name string
     * arrays that EXPAND reads in the same order.
     */
    public static final String FILENAME_EXTRA = "com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.FILENAME";

    public static final String MAX_AGE_EXTRA = "com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.MAX_AGE_MILLISECS";

    public static final String PLAYLIST_ID_EXTRA = "com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.PLAYLIST_ID";

    public static final String STATUS_EXTRA = "com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.STATUS";

    public static final String SAVE_AFTER_EXPANDING_EXTRA = "com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    public static final String FILES_RES_ID_EXTRA = "com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.FILES_RES_ID";

    public static final String TITLES_RES_ID_EXTRA = "com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.TITLES_RES_ID";

    public static final String DESCRIPTIONS_RES_ID_EXTRA = "com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    public static final String TRACKTYPES_RES_ID_EXTRA = "com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.TRACK_TYPES_RES_ID";


    private static final String PLAYLISTMANAGER_SHARED_PREFERENCES = "com.Za.Dev.music.maroc.arabe.Audio64050.PlaylistManager";

    private static final String STATUS_PROPERTY = "STATUS";

    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms, one day; used when a LOAD intent has no MAX_AGE_EXTRA.
     */
    private static final long DEFAULT_MAX_AGE = 1000L * 60L * 60L * 24L;

    /**
     * Static, so the playlist outlives each service instance and is shared with callers through
     * the static accessors.
     */
    private static Playlist currentPlaylist;

    /**
     * Written on the main thread by onStartCommand and read on the worker thread, hence volatile.
     */
    private volatile boolean cancelled;

    /**
     * Mirrors the last value written to preferences; broadcastError and the NOT_LOADED broadcast
     * report it.
     */
    private volatile PlaylistStatus currentStatus = PlaylistStatus.UNKNOWN;

    /**
     * Holds the in-flight load or save job so that cancellation and onDestroy can reach it.
     */
    private volatile PlaylistStore store;

    private volatile PlaylistBuilder expander;


    public Audio64050_PlaylistManager() {
        super("Audio64050_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }


    /**
     * Returns a playlist only when the load finishes and the data is fresh; otherwise null with
     * the status set to STALE, NOT_FOUND or ERROR_LOADING, or left unchanged on cancellation. With
     * maxAge 86,400,000 and a timestamp two days old, age is 172,800,000 > maxAge, so STALE and
     * null. A maxAge of 0 or less turns the age check off, and a timestamp in the future (negative
     * age) counts as stale.
     */
    private Playlist loadPlaylist(String fileName, long maxAge) {

        Playlist playlist = null;
        store = new PlaylistStore();
        if (store != null) {
            try {
                // Taken before the load so the time spent reading is not counted in the playlist's
                // age.
                long now = System.currentTimeMillis();
                store.load(this, fileName);
                // On a cancelled or failed load null is returned. A failed one is ERROR_LOADING;
                // the caller reports a cancelled one.
                boolean aborted = store.isCancelled() || store.isFailed();
                if (!aborted) {
                    long age = now - store.timestamp;
                    boolean stale = maxAge > 0 && (age < 0 || age > maxAge);
                    if (stale) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = store.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (store.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnfex) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioex) {
                ioex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the status of the playlist manager from shared preferences.
     */
    static PlaylistStatus readStatus(ContextWrapper ctxw) {

        // Stays UNKNOWN when the key was never written; a stored name that is not a PlaylistStatus
        // constant makes valueOf throw IllegalArgumentException.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences p = ctxw.getSharedPreferences(PLAYLISTMANAGER_SHARED_PREFERENCES,
                Context.MODE_PRIVATE);
        if (p != null) {
            if (p.contains(STATUS_PROPERTY)) {
                String statusName = p.getString(STATUS_PROPERTY, PlaylistStatus.UNKNOWN.name());
                status = PlaylistStatus.valueOf(statusName);
            }
        }
        return status;
    }


    /**
     * Lets callers seed the stub that EXPAND_ACTION expands.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Audio64050_PlaylistManager.currentPlaylist = playlist;
    }


    /**
     * A null playlist, a null or empty file name, or an IOException all fall through to
     * ERROR_SAVING and an error broadcast; success sends SAVED_BROADCAST and returns early so the
     * error path is skipped.
     */
    private void savePlaylist(Playlist playlist, String filename) {

        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            store = new PlaylistStore(playlist);
            if (store == null) {
                return;
            }
            try {
                store.save(this, filename);
                setStatus(PlaylistStatus.SAVED);

                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(SAVED_BROADCAST);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra(FILENAME_EXTRA, filename);
                sendBroadcast(broadcastIntent);
                return;
            } catch (IOException ioex) {
                ioex.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Updates the field and the shared preferences together; commit writes synchronously, so
     * readStatus elsewhere sees the new value once this returns.
     */
    private void setStatus(PlaylistStatus status) {

        currentStatus = status;

        SharedPreferences p =
                getSharedPreferences(PLAYLISTMANAGER_SHARED_PREFERENCES, Context.MODE_PRIVATE);

        if (p != null) {
            SharedPreferences.Editor editor = p.edit();
            if (editor != null) {
                editor.putString(STATUS_PROPERTY, status.name());
                editor.commit();
            }
        }
    }


    /**
     * Reads currentStatus, so callers must set the failing status before calling this.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ERROR_BROADCAST);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(STATUS_EXTRA, currentStatus.name());
        if (filename != null) {
            broadcastIntent.putExtra(FILENAME_EXTRA, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(PLAYLIST_ID_EXTRA, playlistId);
        }
        sendBroadcast(broadcastIntent);
    }


    /**
     * These helpers read preferences rather than a field, so they work without a running service
     * instance.
     */
    static boolean isExpanding(ContextWrapper ctxw) {
        return readStatus(ctxw) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper ctxw) {
        PlaylistStatus status = readStatus(ctxw);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper ctxw) {
        PlaylistStatus status = readStatus(ctxw);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * A running save is left alone so the write is not cut short; a pending or running load and
     * any expansion are cancelled.
     */
    @Override
    public void onDestroy() {
        if (currentStatus != PlaylistStatus.SAVING) {
            if (store != null && (store.isRunning() || store.isPending())) {
                store.state = JobState.CANCELLED;
            }
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }


    /**
     * Runs on the main thread before the intent is queued, so a CANCEL reaches a job already
     * running in onHandleIntent; the super call still queues the intent, where it does nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (CANCEL_ACTION.equals(action)) {
                cancelled = true;
                if (store != null) {
                    store.state = JobState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();
            if (LOAD_ACTION.equals(action)) {
                // Status is LOADING for the whole read so isLoadingOrExpanding reports it to other
                // components.
                setStatus(PlaylistStatus.LOADING);
                String fileName = intent.getStringExtra(FILENAME_EXTRA);
                long maxAge = intent.getLongExtra(MAX_AGE_EXTRA, DEFAULT_MAX_AGE);
                if (fileName != null && !("".equals(fileName))) {
                    Playlist playlist = loadPlaylist(fileName, maxAge);
                    // Cancellation may come from the service flag, the store or a builder left
                    // from an earlier expansion; any of them turns the result into
                    // CANCELLED_LOADING.
                    boolean isCancelled = cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled());
                    if (isCancelled) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(LOADED_BROADCAST);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Only a fresh, completed load replaces the shared playlist.
                                currentPlaylist = playlist;
                                broadcastIntent.putExtra(FILENAME_EXTRA, fileName);
                                sendBroadcast(broadcastIntent);
                            }
                        } else {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(NOT_LOADED_BROADCAST);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Tells receivers why nothing was loaded: STALE, NOT_FOUND or
                            // ERROR_LOADING.
                            broadcastIntent.putExtra(STATUS_EXTRA, currentStatus.name());
                            broadcastIntent.putExtra(FILENAME_EXTRA, fileName);
                            sendBroadcast(broadcastIntent);
                        }
                    }
                } else {
                    // A missing or empty file name never reaches the store.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }
            } else if (EXPAND_ACTION.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // The stub is the shared playlist set by a previous load or setCurrentPlaylist;
                // without one the expansion fails at once.
                Playlist playlistStub = currentPlaylist;
                Playlist playlist = null;
                String playlistId = null;
                int filesResId = 0;
                int titlesResId = 0;
                int descsResId = 0;
                int trackTypesResId = 0;
                String fileName = null;
                boolean saveAfterExpansion = false;
                if (playlistStub != null) {
                    playlistId = playlistStub.getId();
                    // A missing resource-id extra leaves 0 here, which is passed unchanged to
                    // getStringArray below.
                    filesResId = intent.getIntExtra(FILES_RES_ID_EXTRA, 0);
                    titlesResId = intent.getIntExtra(TITLES_RES_ID_EXTRA, 0);
                    descsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID_EXTRA, 0);
                    trackTypesResId = intent.getIntExtra(TRACKTYPES_RES_ID_EXTRA, 0);
                    fileName = intent.getStringExtra(FILENAME_EXTRA);
                    // A null file name passes the empty-string test, so the flag can be true with
                    // no name; savePlaylist then reports ERROR_SAVING.
                    saveAfterExpansion = !("".equals(fileName)) && intent.getBooleanExtra(SAVE_AFTER_EXPANDING_EXTRA, false);
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistStub.getId());
                        return;
                    } else {
                        if (playlistStub != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                // The builder keeps the stub's id and name; the four arrays are
                                // handed to addTracks in matching order, so they are expected to
                                // line up index by index.
                                expander = new PlaylistBuilder(playlistStub.getId(), playlistStub.getName());
                                if (expander != null) {
                                    String[] fileNames = resources.getStringArray(filesResId);
                                    String[] titles = resources.getStringArray(titlesResId);
                                    String[] descs = resources.getStringArray(descsResId);
                                    String[] trackTypes = resources.getStringArray(trackTypesResId);
                                    playlist = expander.setDescription(playlistStub.getDescription())
                                            .addTracks(fileNames,titles,descs,trackTypes).build();
                                }
                            }
                        }
                    }
                    // Only the builder's own flag is checked here; the service flag was checked
                    // before building.
                    boolean isCancelled = (expander != null && expander.isCancelled());
                    if (isCancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        if (playlist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            if (playlist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(EXPANDED_BROADCAST);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The expanded playlist replaces the stub, so a later SAVE_ACTION
                                // writes the full version.
                                currentPlaylist = playlist;
                                broadcastIntent.putExtra(PLAYLIST_ID_EXTRA, playlist.getId());
                                sendBroadcast(broadcastIntent);
                            }
                            // Runs after the EXPANDED broadcast, so the status moves on to SAVING
                            // and then SAVED or ERROR_SAVING.
                            if (saveAfterExpansion) {
                                savePlaylist(playlist, fileName);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (SAVE_ACTION.equals(action)) {
                // Set here so the saving state is visible before savePlaylist validates its
                // arguments; savePlaylist sets it again when they pass.
                setStatus(PlaylistStatus.SAVING);
                String fileName = intent.getStringExtra(FILENAME_EXTRA);
                savePlaylist(currentPlaylist, fileName);
            } else if (CANCEL_ACTION.equals(action)) {
                // handled at onStartCommand
            }
        }
    }
}
