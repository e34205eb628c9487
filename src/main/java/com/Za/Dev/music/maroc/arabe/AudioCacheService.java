/*
 * Holds the in-memory audio cache and coordinates the save, load and download services that work
 * on it. saveCache, loadCache, download and cancelDownload start those services with intents.
 * Their replies reach the three receivers registered in onCreate, which update the job fields and
 * the cache and rebroadcast under AudioCache actions. requestLoad orders work so the current cache
 * is saved under pendingSaveFile before another file loads, with the load parked in
 * pendingLoadFile until the saver replies. onDestroy unregisters the receivers, starts a last save
 * and drops the cache.
 */
package com.Za.Dev.music.maroc.arabe;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Service that fronts one AudioCache. Every AudioCache call is passed to cache. Once
 * onDestroy has nulled cache, these calls return "", false, CacheState.NONE or CacheItem.empty()
 * instead. Saving, loading and downloading run in separate services, and their replies come back
 * as broadcasts to the receivers registered in onCreate.
 */
public class AudioCacheService extends Service implements AudioCache {

    /**
     * Replaced by the loader receiver on LOADED and set to null in onDestroy; every wrapper checks
     * it for null before forwarding.
     */
    AudioCache cache;
    private final Handler handler = new Handler();
    /**
     * Name of the save in progress, or "" when there is none. saveCache will not start a second
     * save under this name until the saver receiver clears it.
     */
    String savingFile;
    /**
     * Name of the load in progress, or ""; the loader receiver acts only on replies that carry
     * this name.
     */
    String loadingFile;
    /**
     * Busy flags set together with savingFile and loadingFile and cleared together with them.
     */
    boolean saving;
    boolean loading;
    private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
    private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
    /**
     * Name the current cache was loaded from, set by each LOADED reply. requestLoad and onDestroy
     * save under it, and an empty value means there is nothing to save.
     */
    String pendingSaveFile = "";
    /**
     * Load deferred until the save of pendingSaveFile replies; the saver receiver starts it on
     * SAVED, CANCELLED or ERROR.
     */
    String pendingLoadFile = "";

    /**
     * Stored by setListener only and never passed to cache, whose listener is the one set in
     * onCreate or by the loader receiver.
     */
    CacheListener listener;

    /**
     * On Android 13 (TIRAMISU) and later, RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent
     * by this app; older versions have no such flag and use the two-argument form.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Null or empty names, and a repeat of the name already being saved, start nothing. The cast
     * throws ClassCastException if cache holds any AudioCache other than an AudioCacheMap.
     */
    private void saveCache(String saveName) {
        if ((saveName != null) && (saveName.length() > 0)) {
            if (cache != null) {
                if (!saveName.equals(savingFile)) {
                    Intent intent = new Intent(this, AudioCacheSaver.class);
                    intent.putExtra("com.Za.Dev.music.maroc.arabe.extra.AUDIO_CACHE", (AudioCacheMap) cache);
                    intent.putExtra("com.Za.Dev.music.maroc.arabe.extra.FILENAME", saveName);
                    // savingFile is set before the saver starts, because the saver receiver drops
                    // any reply whose name differs from it.
                    saving = true;
                    savingFile = saveName;
                    startService(intent);
                }
            }
        }
    }

    /**
     * Gives the service a usable empty cache even before onCreate runs; onCreate keeps this
     * instance because it is neither null nor AudioCacheMap.EMPTY.
     */
    public AudioCacheService() {
        cache = new AudioCacheMap();
    }

    @Override
    public final CacheItem getItem(String key) {
        if (cache != null) {
            return cache.getItem(key);
        }

        return CacheItem.empty();
    }

    @Override
    public final String getCachePath() {
        if (cache != null) {
            return cache.getCachePath();
        }

        return "";
    }

    @Override
    public final void setListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public final void setProgress(String key, int progress) {
        if (cache != null) {
            cache.setProgress(key, progress);
        }
    }

    @Override
    public final void setStatusWithProgress(String key, int progress, CacheState status) {
        if (cache != null) {
            cache.setStatusWithProgress(key, progress, status);
        }
    }

    @Override
    public final void setStatus(String key, CacheState status) {
        if (cache != null) {
            cache.setStatus(key, status);
        }
    }

    @Override
    public final void setPath(String key, String path) {
        if (cache != null) {
            cache.setPath(key, path);
        }
    }

    /**
     * Rebroadcast by the downloader receiver after it marks the item downloaded; it carries the
     * uri, the saved path and the autoplay flag.
     */
    final void broadcastDownloaded(String uri, String path, boolean autoplay) {
        Intent intent = new Intent();
        intent.setAction("com.Za.Dev.music.maroc.arabe.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.Za.Dev.music.maroc.arabe.extra.FROM_URI", uri);
        intent.putExtra("com.Za.Dev.music.maroc.arabe.extra.TO_PATH", path);
        intent.putExtra("com.Za.Dev.music.maroc.arabe.extra.AUTOPLAY", autoplay);
        sendBroadcast(intent);
    }

    @Override
    public final void setDownloaded(String key, boolean downloaded) {
        if (cache != null) {
            cache.setDownloaded(key, downloaded);
        }
    }

    /**
     * Returns true when the file is already on disk or a download was started. It returns false
     * for a null cache, a null or empty uri, or disabled caching when there is no usable copy.
     * Example: with overwrite false and a cached item whose file exists, it sets READY, broadcasts
     * ALREADY_IN_CACHE and starts nothing.
     */
    public final boolean download(String uri, boolean overwrite, boolean autoplay) {
        boolean result = false;
        if (cache != null) {
            if (uri != null) {
                if (uri.length() > 0) {
                    if (!overwrite) {
                        if (cache.isCached(uri)) {
                            String path = cache.getPath(uri);

                            // if file already exists don't download again
                            File file = new File(path);
                            // A cached entry whose file is missing from disk falls through to a
                            // fresh download when caching is enabled.
                            if (file.exists()) {

                                // change download status to ready
                                cache.setStatus(uri, CacheState.READY);

                                // broadcast that file was already in cache
                                Intent intent = new Intent();
                                intent.setAction("com.Za.Dev.music.maroc.arabe.AudioCache.broadcast.ALREADY_IN_CACHE");
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.putExtra("com.Za.Dev.music.maroc.arabe.extra.FROM_URI", uri);
                                intent.putExtra("com.Za.Dev.music.maroc.arabe.extra.TO_PATH", path);
                                intent.putExtra("com.Za.Dev.music.maroc.arabe.extra.AUTOPLAY", autoplay);

                                // broadcast result, even if listener has been released
                                sendBroadcast(intent);
                                result = true;
                                return result;
                            }
                        }
                    }

                    // With caching disabled nothing is queued or started, and the result stays
                    // false.
                    if (CachePreferences.isCachingEnabled()) {

                        // set download status
                        // QUEUED is set before the downloader starts. cancelDownload skips QUEUED
                        // items until the downloader reports DOWNLOADING.
                        cache.setStatus(uri, CacheState.QUEUED);

                        // make sure cache directory exists
                        File dir = new File(cache.getCachePath());
                        // The mkdirs result is ignored, because it returns false when the
                        // directory already exists; only the directory's presence before the
                        // downloader writes matters.
                        dir.mkdirs();

                        // set item path
                        String path = cache.generatePath(uri);
                        cache.setPath(uri, path);

                        // fire up a download
                        Intent intent = new Intent(this, FileDownloader.class);

                        // set intent parameters
                        intent.putExtra("com.Za.Dev.music.maroc.arabe.extra.FROM_URI", uri);
                        // The path is read back from the cache instead of reusing the generated
                        // value, so the downloader gets whatever setPath stored.
                        path = cache.getPath(uri);
                        intent.putExtra("com.Za.Dev.music.maroc.arabe.extra.TO_PATH", path);
                        intent.putExtra("com.Za.Dev.music.maroc.arabe.extra.ACCEPT_HEADER", "audio/*");
                        intent.putExtra("com.Za.Dev.music.maroc.arabe.extra.AUTOPLAY", autoplay);
                        intent.putExtra("com.Za.Dev.music.maroc.arabe.extra.OVERWRITE", false);
                        ArrayList<String> bad_mime_types = new ArrayList<String>();
                        bad_mime_types.add("text/html");
                        intent.putStringArrayListExtra("com.Za.Dev.music.maroc.arabe.extra.UNACCEPTABLE_MIME_TYPES", bad_mime_types);
                        startService(intent);
                        result = true;
                        return result;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Generic error with an empty FILE extra and no message; the receivers send it when a save or
     * load fails, and on a download error without text.
     */
    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.Za.Dev.music.maroc.arabe.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.Za.Dev.music.maroc.arabe.extra.FILE", "");

        // broadcast result, even if listener has been released
        sendBroadcast(intent);
    }

    /**
     * The status travels as its enum name string, not as a Serializable extra.
     */
    final void broadcastStatusChange(String key, CacheState status) {
        Intent intent = new Intent();
        intent.setAction("com.Za.Dev.music.maroc.arabe.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.Za.Dev.music.maroc.arabe.extra.STATUS", status.name());
        intent.putExtra("com.Za.Dev.music.maroc.arabe.extra.FILE", key);

        // broadcast result, even if listener has been released
        sendBroadcast(intent);
    }

    /**
     * Rebroadcast by the downloader receiver when a download begins, with the path the file is
     * being written to.
     */
    final void broadcastDownloading(String uri, String savePath) {
        Intent intent = new Intent();
        intent.setAction("com.Za.Dev.music.maroc.arabe.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.Za.Dev.music.maroc.arabe.extra.FROM_URI", uri);
        intent.putExtra("com.Za.Dev.music.maroc.arabe.extra.TO_PATH", savePath);

        // broadcast result, even if listener has been released
        sendBroadcast(intent);
    }

    @Override
    public final boolean contains(String key) {
        if (cache != null) {
            return cache.contains(key);
        }
        return false;
    }

    /**
     * Carries the uri and the path of a deleted file under the DELETED action.
     */
    final void broadcastDeleted(String uri, String path) {
        Intent intent = new Intent();
        intent.setAction("com.Za.Dev.music.maroc.arabe.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.Za.Dev.music.maroc.arabe.extra.FROM_URI", uri);
        intent.putExtra("com.Za.Dev.music.maroc.arabe.extra.TO_PATH", path);

        // broadcast result, even if listener has been released
        sendBroadcast(intent);
    }

    @Override
    public final boolean isCached(String key) {
        if (cache != null) {
            return cache.isCached(key);
        }

        return false;
    }

    @Override
    public final CacheState getStatus(String key) {
        if (cache != null) {
            return cache.getStatus(key);
        }

        return CacheState.NONE;
    }

    /**
     * Uses the same ERROR action as broadcastError and broadcastFileError but fills both FILE and
     * ERROR_MESSAGE. Listeners can tell the three apart only by which extras hold values.
     */
    final void broadcastErrorMessage(String file, String message) {
        Intent intent = new Intent();
        intent.setAction("com.Za.Dev.music.maroc.arabe.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.Za.Dev.music.maroc.arabe.extra.ERROR_MESSAGE", message);
        intent.putExtra("com.Za.Dev.music.maroc.arabe.extra.FILE", file);

        // broadcast result, even if listener has been released
        sendBroadcast(intent);
    }

    @Override
    public final String getPath(String key) {
        if (cache != null) {
            return cache.getPath(key);
        }

        return "";
    }

    @Override
    public final String getFileName(String uri) {
        if (cache != null) {
            return cache.getFileName(uri);
        }

        return "";
    }

    @Override
    public final String generatePath(String uri) {
        if (cache != null) {
            return cache.generatePath(uri);
        }

        return "";
    }

    /**
     * Starts AudioCacheLoader unless loadName is null or empty, cache is null, or that name is
     * already loading. Unlike requestLoad, it does not save the current cache first.
     */
    final void loadCache(String loadName) {
        if ((loadName != null) && (loadName.length() > 0)) {
            if (cache != null) {
                if (!loadName.equals(loadingFile)) {
                    Intent intent = new Intent(this, AudioCacheLoader.class);
                    intent.putExtra("com.Za.Dev.music.maroc.arabe.extra.FILENAME", loadName);
                    loading = true;
                    // loadingFile is set before the loader starts, because the loader receiver
                    // matches replies against it.
                    loadingFile = loadName;
                    startService(intent);

                    // job has been requested, so clear scheduled job
                    if (loadName.equals(pendingLoadFile)) pendingLoadFile = "";
                }
            }
        }
    }

    /**
     * Loads loadName, first saving the current cache if it has a name. Example: if pendingSaveFile
     * is "a.dat", requestLoad("b.dat") parks "b.dat" and saves "a.dat". The saver receiver then
     * loads "b.dat", and its LOADED reply makes "b.dat" the new pendingSaveFile.
     */
    public final void requestLoad(String loadName) {
        if ((loadName != null) && (loadName.length() > 0)) {
            if ((pendingSaveFile == null) || (pendingSaveFile.length() == 0)) {

                // nothing else scheduled, so load immediately
                loadCache(loadName);
            } else {
                // Asking for the file the cache was loaded from starts no load, and any parked
                // load is dropped.
                if (!loadName.equals(pendingSaveFile)) {

                    // there is a save pending, so put load request on hold
                    pendingLoadFile = loadName;
                    // If this name is already being saved, saveCache starts nothing and the parked
                    // load waits for that save's reply.
                    saveCache(pendingSaveFile);
                } else {

                    // pending save job is same as request so just cancel it
                    pendingLoadFile = "";
                }
            }
        }
    }

    /**
     * Sends a cancel to FileDownloader only for an item in DOWNLOADING state; every other status,
     * including NONE for an unknown uri, leaves it alone. The downloader's CANCELLED reply later
     * sets the item's status through the downloader receiver.
     */
    public final void cancelDownload(String uri) {
        if (cache != null) {
            if (uri != null) {
                if (uri.length() > 0) {

                    // see if currently downloading
                    CacheState status = cache.getStatus(uri);
                    if (status != CacheState.QUEUED) {
                        if (status == CacheState.DOWNLOADING) {

                            // create intent to cancel download
                            Intent intent = new Intent(
                                    "com.Za.Dev.music.maroc.arabe.FileDownloader.action.CANCEL",
                                    null, getApplicationContext(), FileDownloader.class);
                            // FROM_URI tells the downloader which transfer to stop.
                            intent.putExtra("com.Za.Dev.music.maroc.arabe.extra.FROM_URI", uri);
                            startService(intent);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true whenever caching is enabled and uri is cached, even if the path is empty and
     * nothing is touched. The result does not mean the file is gone, because an existing file is
     * deleted later by DeleteFileTask.
     */
    public final boolean deleteItem(String uri) {
        boolean result = false;
        if (cache != null) {
            if (uri != null) {
                if (uri.length() > 0) {
                    if (CachePreferences.isCachingEnabled()) {
                        if (cache.isCached(uri)) {

                            // if file exists, delete and update status
                            String path = cache.getPath(uri);
                            if ((path != null) && (path.length() > 0)) {
                                File file = new File(path);
                                if (file.exists()) {

                                    // delete in the background
                                    DeleteFileTask task = new DeleteFileTask(new DeleteCallback(this, uri, path));
                                    // The uri and path are handed to DeleteCallback; for an
                                    // existing file, neither status nor flag is changed here.
                                    task.execute(path);
                                } else {

                                    // since file did not exist, just change status
                                    cache.setDownloaded(uri, false);
                                    cache.setStatus(uri, CacheState.READY);
                                }
                            }
                            result = true;
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Rebroadcast by the saver receiver once the named file is written.
     */
    final void broadcastSaved(String savename) {
        Intent intent = new Intent();
        intent.setAction("com.Za.Dev.music.maroc.arabe.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.Za.Dev.music.maroc.arabe.extra.FILENAME", savename);
        sendBroadcast(intent);
    }

    /**
     * Rebroadcast by the loader receiver after the loaded map has become the cache.
     */
    final void broadcastLoaded(String loadName) {
        Intent intent = new Intent();
        intent.setAction("com.Za.Dev.music.maroc.arabe.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.Za.Dev.music.maroc.arabe.extra.FILENAME", loadName);
        sendBroadcast(intent);
    }

    /**
     * Shared by save and load cancels; only the FILENAME extra shows which file was cancelled.
     */
    final void broadcastCancelled(String savename) {
        Intent intent = new Intent();
        intent.setAction("com.Za.Dev.music.maroc.arabe.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.Za.Dev.music.maroc.arabe.extra.FILENAME", savename);
        sendBroadcast(intent);
    }

    /**
     * Puts its argument in the FILE extra; the downloader receiver passes the error message text
     * here.
     */
    final void broadcastFileError(String file) {
        Intent intent = new Intent();
        intent.setAction("com.Za.Dev.music.maroc.arabe.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.Za.Dev.music.maroc.arabe.extra.FILE", file);
        sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new ServiceBinder wrapping this service.
        return new ServiceBinder(this);
    }

    @Override
    public void onCreate() {
        // Keeps the constructor's map and replaces only a missing cache or the AudioCacheMap.EMPTY
        // instance.
        if ((cache == null) || (cache == AudioCacheMap.EMPTY)) {
            cache = new AudioCacheMap();
        }

        // The cache reports changes to a ServiceCacheListener; a cache brought in by a load gets a
        // ReceiverCacheListener instead.
        cache.setListener(new ServiceCacheListener(this));

        // register receiver if not already registered
        if (downloaderReceiver == null) {
            // The null checks register each receiver once; onDestroy nulls the fields, so a
            // recreated service registers again.
            IntentFilter filter = new IntentFilter("com.Za.Dev.music.maroc.arabe.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.Za.Dev.music.maroc.arabe.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.Za.Dev.music.maroc.arabe.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.Za.Dev.music.maroc.arabe.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
            if (downloaderReceiver != null) {
                registerAppReceiver(downloaderReceiver, filter);
            }
        }

        // register receiver if not already registered
        if (saverReceiver == null) {
            IntentFilter filter = new IntentFilter("com.Za.Dev.music.maroc.arabe.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.Za.Dev.music.maroc.arabe.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.Za.Dev.music.maroc.arabe.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
            if (saverReceiver != null) {
                registerAppReceiver(saverReceiver, filter);
                // Job state starts clear together with a freshly registered saver receiver.
                saving = false;
                savingFile = "";
            }
        }

        // register receiver if not already registered
        if (loaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.Za.Dev.music.maroc.arabe.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.Za.Dev.music.maroc.arabe.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.Za.Dev.music.maroc.arabe.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
            if (loaderReceiver != null) {
                registerAppReceiver(loaderReceiver, filter);
                // Likewise, the load job starts clear when the loader receiver is registered.
                loading = false;
                loadingFile = "";
            }
        }
    }

    @Override
    public void onDestroy() {
        // Receivers are unregistered first, so no reply can change the fields while the service
        // shuts down.
        if (downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }

        if (saverReceiver != null) {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            saving = false;
            savingFile = "";
        }

        if (loaderReceiver != null) {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFile = "";
        }

        // This must run before cache is nulled below, because saveCache does nothing without a
        // cache. savingFile was just cleared, so the save starts even for a name already in
        // progress, and an empty pendingSaveFile saves nothing. Its reply is not handled here,
        // since the saver receiver is already unregistered.
        saveCache(pendingSaveFile);
        if (cache != null) {
            // The listener is detached so the cache stops calling back into this service.
            cache.setListener(null);
        }

        cache = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        // START does no work of its own; starting the service with it only brings the service up,
        // running onCreate if it was not running.
        if (action.equals("com.Za.Dev.music.maroc.arabe.AudioCache.action.START")) {
        } else if (action.equals("com.Za.Dev.music.maroc.arabe.AudioCache.action.SAVE_CACHE")) {
            String filename = intent.getStringExtra("com.Za.Dev.music.maroc.arabe.extra.FILENAME");
            // A missing or empty FILENAME falls back to the default cache file name, which
            // LOAD_CACHE uses as well.
            if ((filename == null) || (filename.length() == 0)) {
                filename = "com.Za.Dev.music.maroc.arabe_cache.dat";
            }
            saveCache(filename);
        } else if (action.equals("com.Za.Dev.music.maroc.arabe.AudioCache.action.LOAD_CACHE")) {
            String filename = intent.getStringExtra("com.Za.Dev.music.maroc.arabe.extra.FILENAME");
            if ((filename == null) || (filename.length() == 0)) {
                filename = "com.Za.Dev.music.maroc.arabe_cache.dat";
            }
            // LOAD_CACHE calls loadCache directly, not requestLoad, so no pending save runs first.
            loadCache(filename);
        } else if (action.equals("com.Za.Dev.music.maroc.arabe.AudioCache.action.SET_ITEM")) {
        } else if (action.equals("com.Za.Dev.music.maroc.arabe.AudioCache.action.DOWNLOAD")) {
            // OVERWRITE and AUTOPLAY default to false when the intent does not carry them.
            download(intent.getStringExtra("com.Za.Dev.music.maroc.arabe.extra.FROM_URI"),
                    intent.getBooleanExtra("com.Za.Dev.music.maroc.arabe.extra.OVERWRITE", false),
                    intent.getBooleanExtra("com.Za.Dev.music.maroc.arabe.extra.AUTOPLAY", false));
        } else if (action.equals("com.Za.Dev.music.maroc.arabe.AudioCache.action.DELETE")) {
            deleteItem(intent.getStringExtra("com.Za.Dev.music.maroc.arabe.extra.FROM_URI"));
        }

        // With START_NOT_STICKY, a service whose process is killed is not restarted until another
        // start request arrives.
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind when clients bind again after all of them
        // have unbound.
        return true;  // allow rebind calls

    }
}
