/*
 * Runs playlist jobs sent as intents, one at a time on the IntentService worker thread: loading a
 * playlist file under an age limit, rebuilding the current playlist with tracks read from
 * string-array resources, and saving it to a file. The last playlist loaded or expanded sits in a
 * static field that the expand and save actions read, so either needs a successful load or a
 * setCurrentPlaylist call first. Each step records a status both in a volatile field and in a
 * private preferences file, where readStatus and the three is-helpers can poll it. Each outcome is
 * broadcast with that status and a file name or playlist ID. Cancel requests arrive on the main
 * thread through onStartCommand and set volatile flags that the worker checks between steps.
 */
package com.Za.Dev.music.maroc.arabe;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} that loads, expands and saves playlists on a
 * worker thread and reports the results through broadcasts.
 */
public class Audio63976_PlaylistManager extends IntentService {
    /**
     * Each manager class keeps its status in its own preferences file, so the managers'
     * statuses never overwrite each other.
     */
    private static final String PREFERENCES = "com.Za.Dev.music.maroc.arabe.Audio63976.PlaylistManager";
    /**
     * Holds the name() of a PlaylistStatus constant; setStatus writes it and readStatus turns it
     * back into the enum with valueOf.
     */
    private static final String STATUS_KEY = "STATUS";

    /**
     * Unlike the broadcast and action prefixes, the extra keys have no class-specific part, so
     * all manager classes use the same extra names.
     */
    private static final String EXTRA_PREFIX = "com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.";
    /**
     * Names the file to load or save, and is echoed back in the loaded, not-loaded, saved and
     * error broadcasts so receivers can tell which file a result belongs to.
     */
    public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    /**
     * This and the next three extras are read with a default of 0 during expansion, so an expand
     * request must supply all four; getStringArray throws Resources.NotFoundException for ID 0.
     */
    public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    /**
     * Age limit for ACTION_LOAD; when the extra is absent the load uses one day, and 0 or a
     * negative value turns the check off.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    private static final String BROADCAST_PREFIX = "com.Za.Dev.music.maroc.arabe.Audio63976.PlaylistManager.broadcast.";
    /**
     * Carries only EXTRA_FILENAME; receivers fetch the playlist itself through getCurrentPlaylist.
     */
    public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    /**
     * Sent when a load ends with no playlist and no cancellation; EXTRA_STATUS then tells why:
     * STALE, NOT_FOUND or ERROR_LOADING.
     */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

    private static final String ACTION_PREFIX = "com.Za.Dev.music.maroc.arabe.Audio63976.PlaylistManager.action.";
    public static final String ACTION_CANCEL = ACTION_PREFIX + "CANCEL";
    public static final String ACTION_LOAD = ACTION_PREFIX + "LOAD";
    public static final String ACTION_EXPAND = ACTION_PREFIX + "EXPAND";
    public static final String ACTION_SAVE = ACTION_PREFIX + "SAVE";

    /**
     * Static, so every instance of this class shares it for as long as the process lives; only a
     * successful load or expansion, or setCurrentPlaylist, replaces it.
     */
    private static Playlist currentPlaylist;

    // volatile members set in onHandleIntent() on the worker thread and
    // read from onStartCommand() to handle ACTION_CANCEL intents.
    /** Playlist file loader / saver. */
    private volatile PlaylistStore fileStore;

    /** Playlist builder object for playlists expandion. */
    private volatile PlaylistBuilder expander;
    /** Volatile cancellation flag. Set when ACTION_CANCEL received. */
    private volatile boolean cancelled;

    /**
     * In-memory copy of the last status written; broadcastError and the not-loaded broadcast read
     * it, and onDestroy checks it so that a save in progress is not cancelled.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audio63976_PlaylistManager() {
        super("Audio63976_PlaylistManager");
    }

    /**
     * @return the playlist last loaded or expanded, or {@code null} if none.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Loads a playlist from file.
     * @param fileName the file name to load.
     * @param maxAge   the max age in milliseconds of the desired file, or 0 for no limit.
     * @return the loaded playlist, or {@code null} if it was not loaded.
     */
    private Playlist loadPlaylist(String fileName, long maxAge) {
        // Starts as the current time and becomes the file's age once the stored timestamp is
        // subtracted.
        long age;
        Playlist playlist = null;

        fileStore = new PlaylistStore();
        if (fileStore != null) {
            try {
                // Read before load, so the time spent reading the file does not count toward the
                // age.
                age = System.currentTimeMillis();
                fileStore.load(this, fileName);
                // A cancelled or failed header read returns null. A failed one is ERROR_LOADING;
                // a cancelled one leaves the status to the caller, which reports CANCELLED_LOADING.
                if (fileStore.isCancelled()) {
                    return null;
                }
                if (fileStore.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    return null;
                }
                // For example, now = 1,000,000 and timestamp = 400,000 give an age of 600,000 ms.
                age -= fileStore.timestamp;

                // With maxAge = 86,400,000 (one day), an age of 600,000 passes and one of
                // 90,000,000 is STALE; a negative age, from a timestamp later than now, is STALE
                // too, and maxAge 0 skips both tests.
                if (maxAge > 0 && (age < 0 || age > maxAge)) {
                    setStatus(PlaylistStatus.STALE);
                    return null;
                }
                playlist = fileStore.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
            } catch (FileNotFoundException e) {
                // A missing file is reported as NOT_FOUND; the more general IOException handler
                // below covers every other read error.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        // Assigned only on the path that sets FRESH; every other exit yields null.
        return playlist;
    }

    /**
     * Reads the persisted status, so any ContextWrapper can query it without a reference to the
     * service; it gives UNKNOWN when the key has never been written, and valueOf throws
     * IllegalArgumentException if the stored string names no constant.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains(STATUS_KEY)) {
            status = PlaylistStatus.valueOf(preferences.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
         }
        return status;
    }

    /**
     * Lets a caller seed the playlist that ACTION_EXPAND and ACTION_SAVE work on, without loading
     * a file.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty name gives ERROR_SAVING and an error broadcast; otherwise
     * the playlist is wrapped in a new store, written, and SAVED is broadcast with the file name.
     */
    private void savePlaylist(Playlist playlist, String filename) {
         if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // Stored in the field so onDestroy can see it; because status is SAVING by then,
            // onDestroy leaves this store alone.
            fileStore = new PlaylistStore(playlist);
            if (fileStore != null) {
                try {
                    fileStore.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    Intent outgoing = new Intent();
                    outgoing.setAction(BROADCAST_PLAYLIST_SAVED);
                    outgoing.addCategory(Intent.CATEGORY_DEFAULT);
                    outgoing.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(outgoing);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * The field is updated first, so a broadcastError that follows reads the new value; commit()
     * finishes the write before returning, so readStatus sees the status at once.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences preferences = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(STATUS_KEY, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Callers set the status first, because EXTRA_STATUS is taken from the field; a null filename
     * or playlistId is left out of the intent.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent outgoing = new Intent();
        outgoing.setAction(BROADCAST_ERROR);
        outgoing.addCategory(Intent.CATEGORY_DEFAULT);
        outgoing.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            outgoing.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            outgoing.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(outgoing);
    }

    /**
     * Like the two helpers below, this reads the persisted value rather than the field, so it
     * reflects the last status any instance of this class wrote.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * A store is not marked cancelled while the status is SAVING, so destroying the service does
     * not cancel a write; the expander is cancelled whenever it is pending or running.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING) {
            if (fileStore != null && (fileStore.isPending() || fileStore.isRunning())) {
                fileStore.state = JobState.CANCELLED;
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     * So, if this code takes a long time, it will hold up other requests
     * to the same IntentService, but it will not hold up anything else.
     * When all requests have been handled, the IntentService stops itself,
     * so you should not call {@link #stopSelf}.
     *
     * @param intent The value passed to {@link
     *               android.content.Context#startService(Intent)}.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        String filename, playlistId, action;
        String[] filenames, titles, descriptions, trackTypes;
        boolean saveAfterExpanding;
        int filesResId, titlesResId, descriptionsResId, trackTypesResId;
        long maxAge;
        Playlist playlist;

        if (intent != null) {
            action = intent.getAction();
            // ACTION_LOAD validates the name, loads, then reports cancelled, not loaded, or
            // loaded.
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                filename = intent.getStringExtra(EXTRA_FILENAME);
                maxAge =
                    intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
                if (filename == null || "".equals(filename)) {
                    // error
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    playlist = loadPlaylist(filename, maxAge);
                    // Cancellation is checked before the null result, because a cancelled load
                    // also returns null and would otherwise be reported as not loaded; the
                    // expander test can match a builder left over from an earlier expansion in
                    // this instance.
                    if (cancelled ||
                            (fileStore != null && fileStore.isCancelled()) ||
                            (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist == null) {
                        Intent outgoing = new Intent();
                        outgoing.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        outgoing.addCategory(Intent.CATEGORY_DEFAULT);
                        outgoing.putExtra(EXTRA_STATUS, status.name());
                        outgoing.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(outgoing);
                    } else {
                        // notify user playlist loaded
                        if (playlist != null) {
                            Intent outgoing = new Intent();
                            outgoing.setAction(BROADCAST_PLAYLIST_LOADED);
                            outgoing.addCategory(Intent.CATEGORY_DEFAULT);
                            // A failed or cancelled load leaves the previous current playlist in
                            // place.
                            currentPlaylist = playlist;
                            outgoing.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(outgoing);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // ACTION_EXPAND rebuilds the current playlist with tracks from resources,
                // broadcasts it, and can then save it.
                setStatus(PlaylistStatus.EXPANDING);
                // Copied to a local so that a setCurrentPlaylist from another thread cannot swap
                // the source in the middle of the expansion.
                Playlist source = currentPlaylist;
                if (null != source) {
                    playlistId = source.getId();
                    filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descriptionsResId =
                            intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypesResId =
                            intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty name gives false; a missing name (null) with the flag set gives
                    // true, and savePlaylist later reports ERROR_SAVING.
                    saveAfterExpanding =
                            !"".equals(filename) &&
                                    intent.getBooleanExtra(
                                            EXTRA_SAVE_AFTER_EXPANDING, false);

                    playlist = null;
                    Resources resources = null;
                    // A cancel that arrived before this point ends the request before any builder
                    // is created.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, source.getId());
                        return;
                    } else if (source != null &&
                            (resources = getResources()) != null) {

                        // Kept in a field so onStartCommand and onDestroy can cancel it while it
                        // runs.
                        expander = new PlaylistBuilder(
                                source.getId(),
                                source.getName());
                        if (expander != null) {
                            filenames = resources.getStringArray(filesResId);
                            titles = resources.getStringArray(titlesResId);
                            descriptions = resources.getStringArray(
                                            descriptionsResId);
                            trackTypes = resources.getStringArray(
                                            trackTypesResId);
                            // The expanded playlist keeps the source's ID, name and description.
                            // Only the tracks come from the resources.
                            playlist =
                                expander.
                                    setDescription(source.getDescription()).
                                    addTracks(filenames, titles, descriptions, trackTypes).
                                    build();
                        }
                    }
                    // A cancelled builder gives CANCELLED_EXPANDING; a missing builder or a null
                    // result gives ERROR_EXPANDING; both error broadcasts carry the source ID.
                    if (expander == null || expander.isCancelled() || null == playlist) {
                        if (expander != null && expander.isCancelled()) {
                            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                            broadcastError(null, playlistId);
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    } else {
                        // EXPANDED is broadcast before any save, so receivers learn of the
                        // expansion even if the save then fails; the save sends its own SAVED or
                        // error broadcast.
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent outgoing = new Intent();
                            outgoing.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            outgoing.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist becomes current, so a later ACTION_SAVE writes
                            // it rather than the loaded one.
                            currentPlaylist = playlist;
                            outgoing.putExtra(
                                    EXTRA_PLAYLIST_ID, playlist.getId());
                            sendBroadcast(outgoing);
                            if (saveAfterExpanding) {
                                savePlaylist(playlist, filename);
                            }
                        }
                    }
                } else {
                    // No playlist loaded.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is set before the arguments are checked; savePlaylist replaces it with
                // ERROR_SAVING if the playlist or the name is missing.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(
                        currentPlaylist,
                        intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // the handling of ACTION_CANCEL is done in onStartCommand()
            }
        }
    }

    /**
     * Runs on the main thread as each start request arrives, before the request is queued for the
     * worker, which is why a cancel can reach a job the worker is still busy with.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null &&
                ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (fileStore != null) {
                fileStore.state = JobState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // Asks the system to stop the service; on destruction, onDestroy cancels jobs that are
            // still pending or running.
            stopSelf();
        }
        // The cancel intent is still passed on, so it is queued and reaches onHandleIntent, where
        // the CANCEL branch does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
