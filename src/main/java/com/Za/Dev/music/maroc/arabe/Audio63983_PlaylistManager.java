/*
 * Takes load, expand and save requests as intents, works through them in order on one
 * IntentService worker thread, and reports every result as a broadcast. A load reads a file
 * through PlaylistStore and turns it down if its timestamp is too old; a success becomes the
 * static currentPlaylist. An expand combines that playlist's id, name and description with tracks
 * from four string-array resources and may save the result; a save persists the current playlist.
 * setStatus records each step both in a volatile field and in SharedPreferences, which the static
 * query helpers read. A cancel is intercepted in onStartCommand on the main thread; it flags the
 * active store and builder, and the handlers check those flags after their work.
 */
package com.Za.Dev.music.maroc.arabe;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads/Expands playlist on a worker thread.
 */
public class Audio63983_PlaylistManager extends IntentService {

    /**
     * Compared with the intent action in onHandleIntent; ACTION_CANCEL is also checked in
     * onStartCommand, before IntentService receives the intent.
     */
    public static final String ACTION_LOAD =
            "com.Za.Dev.music.maroc.arabe.Audio63983.PlaylistManager.action.LOAD";

    public static final String ACTION_EXPAND =
            "com.Za.Dev.music.maroc.arabe.Audio63983.PlaylistManager.action.EXPAND";

    public static final String ACTION_SAVE =
            "com.Za.Dev.music.maroc.arabe.Audio63983.PlaylistManager.action.SAVE";

    public static final String ACTION_CANCEL =
            "com.Za.Dev.music.maroc.arabe.Audio63983.PlaylistManager.action.CANCEL";

    /**
     * All broadcasts use CATEGORY_DEFAULT. NOT_LOADED and ERROR include EXTRA_STATUS holding the
     * status name, which tells receivers the cause.
     */
    public static final String BROADCAST_LOADED =
            "com.Za.Dev.music.maroc.arabe.Audio63983.PlaylistManager.broadcast.PLAYLIST_LOADED";

    public static final String BROADCAST_NOT_LOADED =
            "com.Za.Dev.music.maroc.arabe.Audio63983.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    public static final String BROADCAST_EXPANDED =
            "com.Za.Dev.music.maroc.arabe.Audio63983.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    public static final String BROADCAST_SAVED =
            "com.Za.Dev.music.maroc.arabe.Audio63983.PlaylistManager.broadcast.PLAYLIST_SAVED";

    public static final String BROADCAST_ERROR =
            "com.Za.Dev.music.maroc.arabe.Audio63983.PlaylistManager.broadcast.ERROR";

    /**
     * The extra keys have no class prefix, unlike the action strings, so both manager classes use
     * the same keys.
     */
    public static final String EXTRA_FILENAME =
            "com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.FILENAME";

    public static final String EXTRA_MAX_AGE_MILLISECS =
            "com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.MAX_AGE_MILLISECS";

    public static final String EXTRA_FILES_RES_ID =
            "com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.FILES_RES_ID";

    public static final String EXTRA_TITLES_RES_ID =
            "com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.TITLES_RES_ID";

    public static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    public static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    public static final String EXTRA_PLAYLIST_ID =
            "com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.PLAYLIST_ID";

    public static final String EXTRA_STATUS =
            "com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.STATUS";

    /**
     * 86,400,000 ms, one day. The int product stays below Integer.MAX_VALUE before it is widened
     * to long. It is the fallback when a LOAD intent omits the max-age extra.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000;

    /**
     * Name of the preferences file holding the status. The class prefix keeps each manager class's
     * STATUS entry separate.
     */
    private static final String PLAYLIST_MANAGER_SHARED_PREFS =
            "com.Za.Dev.music.maroc.arabe.Audio63983.PlaylistManager";

    private static final String PLAYLIST_MANAGER_PREF_STATUS = "STATUS";

    /**
     * A new builder for each expand. It is read on the main thread by onStartCommand and
     * onDestroy, hence volatile. It is not cleared afterwards, so a later LOAD in this instance
     * also checks whether it was cancelled.
     */
    private volatile PlaylistBuilder playlistExpander;

    /**
     * Replaced by each load and save. The main thread sets its state to CANCELLED directly, which
     * loadPlaylist and the LOAD branch then test through isCancelled.
     */
    private volatile PlaylistStore playlistStore;

    /**
     * Last status set in memory. broadcastError reads this field, so setStatus must be called
     * before every error broadcast.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Set to true only by ACTION_CANCEL in onStartCommand and never reset, so it also cancels LOAD
     * and EXPAND requests still queued for this service instance.
     */
    private volatile boolean cancelled;

    /* The current playlist */
    private static Playlist currentPlaylist;

    /**
     * IntentService uses this name for its worker thread.
     */
    public Audio63983_PlaylistManager() {
        super(Audio63983_PlaylistManager.class.getSimpleName());
    }

    /**
     * One value for the whole process, shared by every instance of this class. Successful LOADs
     * and EXPANDs overwrite it, while SAVE and EXPAND read it, so a SAVE writes the result of the
     * most recent successful load or expand.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Lets other code set the playlist that the next EXPAND or SAVE starts from.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Reads the status from preferences, not from a service instance, so any context can ask. It
     * returns UNKNOWN when no value is stored.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PLAYLIST_MANAGER_SHARED_PREFS, MODE_PRIVATE);
        if ((null != prefs) && prefs.contains(PLAYLIST_MANAGER_PREF_STATUS)) {
            // valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
            // constant, so stored names must match existing constants. setStatus only writes
            // status.name().
            status = PlaylistStatus.valueOf(prefs.getString(PLAYLIST_MANAGER_PREF_STATUS,
                    PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * True from the start of an EXPAND until its result is set. A save that follows reports
     * SAVING.
     */
    static boolean isExpanding(ContextWrapper context) {
        return PlaylistStatus.EXPANDING.equals(getStatus(context));
    }

    /**
     * LOADING holds from the start of a LOAD until it is replaced by FRESH, STALE, NOT_FOUND, an
     * error or CANCELLED_LOADING.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return PlaylistStatus.LOADING.equals(status) ||
                PlaylistStatus.EXPANDING.equals(status);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return PlaylistStatus.SAVING.equals(status) ||
                PlaylistStatus.EXPANDING.equals(status);
    }

    /**
     * Sets the field, then stores the same name with commit(). commit() is synchronous, so the
     * stored value is current once this method returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        SharedPreferences prefs = getSharedPreferences(PLAYLIST_MANAGER_SHARED_PREFS, MODE_PRIVATE);
        if (null != prefs) {
            SharedPreferences.Editor editor = prefs.edit();
            if (null != editor) {
                editor.putString(PLAYLIST_MANAGER_PREF_STATUS, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Gives back the playlist only if the store was neither cancelled nor failed and the file is
     * within the age limit. Otherwise it returns null with the reason in status. A cancelled load
     * leaves LOADING for the caller to replace.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        playlistStore = new PlaylistStore();
        if (null != playlistStore) {
            try {
                // Read before load(), so age counts from when the read begins.
                long now = System.currentTimeMillis();
                playlistStore.load(this, filename);
                // A cancelled or failed load returns null without throwing; a failed one is
                // ERROR_LOADING, and the caller reports a cancelled one.
                if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
                    long age = now - playlistStore.timestamp;
                    // maxAgeMillis of 0 or less skips the age test, and a timestamp later than now
                    // (negative age) is stale. Example: now 100,000, timestamp 40,000 and max
                    // 50,000 give age 60,000, more than 50,000, so the result is STALE and null.
                    // With max 86,400,000 the file is FRESH.
                    if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) {
                        playlist = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                    else {
                        // If the file is too old then we won't load it
                        playlist = null;
                        setStatus(PlaylistStatus.STALE);
                    }
                }
                else if (playlistStore.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException ioex) {
                // Caught before the general IOException, so a missing file reports NOT_FOUND, not
                // ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * A null playlist or a null or empty filename yields ERROR_SAVING and an error broadcast
     * without creating a store. A successful write yields SAVED and a BROADCAST_SAVED carrying the
     * filename. An IOException from the write yields ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (null == playlist || null == filename || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        // Needed again because the EXPAND path comes here directly from EXPANDED. onDestroy leaves
        // the store untouched while status is SAVING.
        setStatus(PlaylistStatus.SAVING);
        playlistStore = new PlaylistStore(playlist);
        if (null == playlistStore) {
            return;
        }

        try {
            // Persist playlist to file
            playlistStore.save(this, filename);

            // Status is updated before the broadcast, so a receiver calling getStatus already sees
            // SAVED.
            setStatus(PlaylistStatus.SAVED);

            // Broadcast playlist saved event
            Intent intent = new Intent();
            intent.setAction(BROADCAST_SAVED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(EXTRA_FILENAME, filename);
            sendBroadcast(intent);
        }
        catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Always includes the current status name. The filename and playlist id are added only when
     * they are not null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (null != filename) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (null != playlistId) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * If status is SAVING, the store is left as it is. Otherwise a pending or running store is
     * marked CANCELLED, and a pending or running builder is cancelled, before shutdown.
     */
    @Override
    public void onDestroy() {
        if (!PlaylistStatus.SAVING.equals(status)) {
            if (null != playlistStore &&
                    (playlistStore.isPending() ||
                            playlistStore.isRunning())) {
                playlistStore.state = JobState.CANCELLED;
            }
        }
        if (null != playlistExpander && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Called on the one worker thread for each intent in arrival order, so LOAD, EXPAND and SAVE
     * never run at once in one service. Each branch first sets an in-progress status, then
     * broadcasts the result. An EXPAND followed by a save sends two broadcasts.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (null != intent) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // If the extra is absent, the one-day default is used. A value of 0 or below
                // accepts a file of any age.
                final long maxAgeMillis =
                        intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                Playlist playlist = null;
                // Make sure we have a valid filename
                if (null == filename || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else {
                    // Attempt to load playlist file
                    playlist = loadPlaylist(filename, maxAgeMillis);
                    // If the process was cancelled while loading, that takes precedence
                    if (cancelled || (null != playlistStore && playlistStore.isCancelled()) ||
                            (null != playlistExpander && playlistExpander.isCancelled())) {
                        // The cancel check comes after loadPlaylist returns, so a playlist read
                        // before the cancel arrived is still thrown away. The builder check covers
                        // a builder left by an earlier EXPAND in this instance.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else {
                        if (null != playlist) {
                            // Broadcast playlist loaded event
                            if (null != playlist) {
                                Intent bcastIntent = new Intent();
                                bcastIntent.setAction(BROADCAST_LOADED);
                                bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Only a successful load replaces the static playlist. On
                                // NOT_LOADED or error, the previous playlist remains.
                                currentPlaylist = playlist;
                                bcastIntent.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(bcastIntent);
                            }
                        }
                        else {
                            // Broadcast playlist not loaded event
                            Intent bcastIntent = new Intent();
                            bcastIntent.setAction(BROADCAST_NOT_LOADED);
                            bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Carries the reason: STALE, NOT_FOUND or ERROR_LOADING.
                            bcastIntent.putExtra(EXTRA_STATUS, status.name());
                            bcastIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(bcastIntent);
                        }
                    }
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                // Set before checking for a base playlist, so even an immediate failure first
                // passes through EXPANDING.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist basePlaylist = getCurrentPlaylist();
                Playlist expandedPlaylist = null;
                String playlistId = null;
                // Make sure we have the current playlist available
                if (null == basePlaylist) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
                else {
                    // Retrieve data required to expand the playlist
                    playlistId = basePlaylist.getId();
                    // Each of the four ids must refer to a string-array resource. A missing extra
                    // becomes 0, which is not a valid resource id, and getStringArray then throws
                    // Resources.NotFoundException on the worker thread.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId =
                            intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    // If non-empty, this filename will be used to save the playlist
                    // after expansion
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // True only if EXTRA_SAVE_AFTER_EXPANDING is set and the filename is not "".
                    // If the filename is null and the flag is set, savePlaylist is still called
                    // and reports ERROR_SAVING.
                    boolean isSavePlaylist =
                            (!"".equals(filename) &&
                                    intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                    // A cancel found here stops the request before any resource is read or any
                    // builder is created.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, basePlaylist.getId());
                        return;
                    }
                    else if (null != basePlaylist) {
                        Resources res = getResources();
                        if (null != res) {
                            // Only the base playlist's id, name and description go to the builder.
                            // The tracks come from the four arrays given to addTracks.
                            playlistExpander = new PlaylistBuilder(basePlaylist.getId(), basePlaylist.getName());
                            if (null != playlistExpander) {
                                // Load files, titles, descriptions and track type arrays
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                // Expand the current playlist with the resource arrays
                                expandedPlaylist =
                                        playlistExpander.setDescription(basePlaylist.getDescription()).
                                                addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // If we have been cancelled while building, drop the playlist
                    if (null != playlistExpander && playlistExpander.isCancelled()) {
                        // Cancellation takes priority: a playlist built after cancel() is
                        // discarded, and currentPlaylist still holds the base playlist.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (null != expandedPlaylist) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // Broadcast playlist expanded event
                        if (null != expandedPlaylist) {
                            Intent bcastIntent = new Intent();
                            bcastIntent.setAction(BROADCAST_EXPANDED);
                            bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before the optional save, so a later SAVE or EXPAND works on the
                            // expanded playlist.
                            currentPlaylist = expandedPlaylist;
                            bcastIntent.putExtra(EXTRA_PLAYLIST_ID,
                                    expandedPlaylist.getId());
                            sendBroadcast(bcastIntent);
                        }
                        // Runs after the EXPANDED broadcast, so status then changes to SAVING and
                        // then to SAVED or ERROR_SAVING.
                        if (isSavePlaylist) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                // Saves the static current playlist. If none has been loaded or expanded,
                // savePlaylist reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final Playlist expandedPlaylist = getCurrentPlaylist();
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(expandedPlaylist, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // Not implemented via intent call mechanism - see onStartCommand()
            }
        }
    }

    /**
     * Provide a mechanism to cancel the playlist load after a work request has been given to the
     * service.
     *
     * @param intent  the intent passed to the service
     * @param flags   flags
     * @param startId a unique integer representing this specific request to start
     * @return mode of operation for the service in the case that the system kills the service
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called on the main thread even while the worker is busy, which lets a cancel reach the
        // store and builder the worker is using. The worker sees the flags when its current step
        // returns.
        if (null != intent && ACTION_CANCEL.equals(intent.getAction())) {
            this.cancelled = true;
            if (null != playlistStore) {
                playlistStore.state = JobState.CANCELLED;
            }
            if (null != playlistExpander) {
                playlistExpander.cancel();
            }
            // Requests that the service stop. onDestroy, when called, cancels anything still
            // pending or running.
            stopSelf();
        }
        // IntentService still queues the cancel intent, and onHandleIntent takes no action for
        // ACTION_CANCEL.
        return super.onStartCommand(intent, flags, startId);
    }

}
