/*
 * Keeps a store of audio cache entries keyed by source URI and drives the helper services that
 * fill it and persist it. FileDownloader handles downloads, while AudioCacheSaver and
 * AudioCacheLoader write or read the whole store to or from a named file. Work is handed off by
 * starting those services with intents, and their results come back as broadcasts to three
 * receivers registered in onCreate, which update the store and rebroadcast AudioCache events. A
 * request for another cache file is chained through pendingFile: the loaded file is saved first
 * and the saver's reply starts the load. Each status change the store reports is broadcast and
 * passed on to the optional listener, and the CacheStore methods fall back to empty values once
 * onDestroy has dropped the store.
 */
package com.zentanex.suara.burung.belibis.budidaya.burung.belibis;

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

public class AudioCacheService extends Service implements CacheStore {

    /**
     * Holds the entry for every known URI. It is replaced wholesale by the parcel carried in a
     * LOADED reply and set to null in onDestroy, which is why the CacheStore methods check it for
     * null.
     */
    private CacheStore store = new AudioCacheMap();

    private boolean saving;
    /**
     * Name of the file a save is in flight for, or empty. saveCache skips a second request for the
     * same name, and only a saver reply carrying this name is acted on.
     */
    private String savingFile;
    private boolean loading;
    /**
     * Plays the same role as savingFile for loads: set by loadCache, matched against loader
     * replies and reset to empty when one arrives.
     */
    private String loadingFile;
    /**
     * Cache file whose contents are in store. It stays empty until the first LOADED reply, and
     * onDestroy saves back to it.
     */
    private String loadedFile = "";
    /**
     * File to load once the save started by request has finished; empty when nothing is waiting.
     */
    private String pendingFile = "";

    /**
     * The three receivers are created and registered in onCreate, then unregistered and nulled in
     * onDestroy; the null checks keep each one registered at most once.
     */
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private FileDownloaderReceiver downloaderReceiver;

    private final Handler handler = new Handler();

    /**
     * Optional outside listener set through setListener. The store's own listener forwards each
     * status change to it after broadcasting the change.
     */
    private CacheListener listener;

    /**
     * Hands each binding client a new CacheBinder built around this service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return new CacheBinder<>(this);
    }

    /**
     * Returning true asks the platform to call onRebind, rather than onBind, when clients bind
     * again after all of them have unbound.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return true;
    }

    @Override
    public void onCreate() {
        // The field initialiser already creates a store, so this only replaces the shared EMPTY
        // map, or a null, with a fresh one.
        if(store == null || store == AudioCacheMap.EMPTY) {
            store = new AudioCacheMap();
        }
        // The wrapper sends a STATUS_CHANGE broadcast and also notifies the outside listener. The
        // same wrapper is attached again whenever a loaded store replaces this one.
        store.setListener(
            new CacheListener() {
                @Override
                public void onStatusChanged(String key, CacheItem.CacheStatus status) {
                    broadcastStatus(key, status);
                    if (listener != null) {
                        listener.onStatusChanged(key, status);
                    }
                }
            }
        );
        if (downloaderReceiver == null) {
            // Downloader replies cover progress, completion, cancellation and failure;
            // FileDownloaderReceiver handles all of them by matching on the action.
            IntentFilter filter = new IntentFilter(
                    "com.zentanex.suara.burung.belibis.budidaya.burung.belibis.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            registerAppReceiver(downloaderReceiver, filter);
        }
        if (saverReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.zentanex.suara.burung.belibis.budidaya.burung.belibis.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            registerAppReceiver(saverReceiver, filter);
            // The in-flight markers are reset together with registration, so no stale name can
            // block a save or load.
            saving = false;
            savingFile = "";
        }
        if (loaderReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.zentanex.suara.burung.belibis.budidaya.burung.belibis.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            registerAppReceiver(loaderReceiver, filter);
            loading = false;
            loadingFile = "";
        }
    }

    /**
     * On Android 13 and later, a dynamically registered receiver must state whether it is
     * exported. RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out, while older versions
     * use the plain registration.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Receivers are unregistered before the final save, so this instance never sees the SAVED
     * reply for that save and no pending load follows it.
     */
    @Override
    public void onDestroy() {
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
        // Runs after savingFile was reset above, so a save already in flight for the same file
        // does not block it. If loadedFile is still empty, nothing is saved.
        saveCache(loadedFile);
        if(store != null) {
            store.setListener(null);
        }
        // Must come after saveCache, which needs a non-null store to build the save intent.
        store = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The action is read without a null check, so every start intent must carry one.
        final String action = intent.getAction();

        // START and SET_ITEM are accepted but do nothing here; START only gets the service
        // running.
        if(action.equals("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.AudioCache.action.START")) {
        } else if (action.equals("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.AudioCache.action.SAVE_CACHE")) {
            String fileName = intent.getStringExtra("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.extra.FILENAME");
            // A missing or empty FILENAME extra falls back to the fixed default cache file name;
            // LOAD_CACHE below uses the same default.
            saveCache(
                fileName != null && fileName.length() != 0?
                fileName:
                "com.zentanex.suara.burung.belibis.budidaya.burung.belibis_cache.dat"
            );
        } else if (action.equals("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.AudioCache.action.LOAD_CACHE")) {
            String fileName = intent.getStringExtra("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.extra.FILENAME");
            loadCache(
                fileName != null && fileName.length() != 0 ?
                        fileName :
                        "com.zentanex.suara.burung.belibis.budidaya.burung.belibis_cache.dat"
            );
        } else if (action.equals("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.AudioCache.action.SET_ITEM")) {

        } else if (action.equals("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.AudioCache.action.DOWNLOAD")) {
            // The DOWNLOAD extras map onto download's forceDownload and autoPlay, both false when
            // absent, and the boolean result is dropped.
            download(
                intent.getStringExtra("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.extra.FROM_URI"),
                intent.getBooleanExtra("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.extra.OVERWRITE", false),
                intent.getBooleanExtra("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.extra.AUTOPLAY", false)
            );
        } else if (action.equals("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.AudioCache.action.DELETE")) {
            deleteCachedFile(
                    intent.getStringExtra("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.extra.FROM_URI")
            );
        }
        // START_NOT_STICKY, so the service is not restarted with a null intent after being killed.
        return START_NOT_STICKY;
    }

    /**
     * Starts AudioCacheSaver with the whole store and the target name; the saver's reply arrives
     * in AudioCacheSaverReceiver. Example: while savingFile is "a.dat", a second call for "a.dat"
     * does nothing until a reply clears savingFile. A call for "b.dat" starts another save and
     * replaces savingFile.
     */
    private void saveCache(String fileName) {
        if (fileName != null && fileName.length() > 0
                && store != null && !fileName.equals(savingFile)) {

            Intent intent = new Intent(this, AudioCacheSaver.class);

            // The store is cast to AudioCacheMap so it can travel as a parcelable extra, so it has
            // to be that class here.
            intent.putExtra("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.extra.AUDIO_CACHE", (AudioCacheMap)store);
            intent.putExtra("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.extra.FILENAME", fileName);
            saving = true;
            savingFile = fileName;
            startService(intent);
        }
    }

    /**
     * Starts AudioCacheLoader for the named file. The store is only replaced when the LOADED reply
     * for the same name arrives, so until then reads still see the old entries.
     */
    final void loadCache(String fileName) {
        if (fileName != null && fileName.length() > 0
                && store != null && !fileName.equals(loadingFile)) {
            Intent intent = new Intent(this, AudioCacheLoader.class);

            intent.putExtra("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.extra.FILENAME", fileName);
            loading = true;
            loadingFile = fileName;
            startService(intent);
            // Clearing pendingFile here stops the saver reply from starting the same load a second
            // time.
            if (fileName.equals(pendingFile)) {
                pendingFile = "";
            }
        }
    }

    /**
     * Loads the given cache file; if another cache is loaded, it is saved first
     * and the requested file is loaded once saving has finished.
     */
    public final void request(String fileName) {
        // fileName must not be null, since its length is read directly; an empty name is ignored.
        if (fileName.length() <= 0) return;
        // Example: with nothing loaded, request("a.dat") loads at once. With "a.dat" loaded,
        // request("b.dat") sets pendingFile to "b.dat" and saves "a.dat", and the SAVED, CANCELLED
        // or ERROR reply for "a.dat" then calls loadCache("b.dat"). Calling request("a.dat") again
        // only clears any pending file.
        if (loadedFile == null || loadedFile.length() == 0) {
            loadCache(fileName);
        } else if (!fileName.equals(loadedFile)) {
            pendingFile = fileName;
            saveCache(loadedFile);
        } else {
            pendingFile = "";
        }
    }

    /**
     * The CacheStore methods below forward to store. Once onDestroy has nulled it, they return an
     * empty item, NONE, false or an empty string, or do nothing.
     */
    @Override
    public final CacheItem getItem(String key) {
        return store != null ? store.getItem(key) : CacheItem.empty();
    }

    @Override
    public final void setQueuePosition(String key, int persistentQueuePosition) {
        if (store != null) {
            store.setQueuePosition(key, persistentQueuePosition);
        }
    }

    @Override
    public final void setQueuePositionAndStatus(String key,
                  int persistentQueuePosition,
                  CacheItem.CacheStatus status) {
        if (store != null) {
            store.setQueuePositionAndStatus(key, persistentQueuePosition, status);
        }
    }

    @Override
    public final void setStatus(String key, CacheItem.CacheStatus status) {
        if (store != null) {
            store.setStatus(key, status);
        }
    }

    @Override
    public final boolean contains(String key) {
        return store != null && store.contains(key);
    }

    @Override
    public final boolean isCached(String key) {
        return store != null && store.isCached(key);
    }

    /**
     * Keeps only the outside listener; it is not passed to the store, whose own wrapper calls it.
     */
    @Override
    public final void setListener(CacheStore.CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public final CacheItem.CacheStatus getStatus(String key) {
        return store != null ?
            store.getStatus(key) :
            CacheItem.CacheStatus.NONE
        ;
    }

    @Override
    public final void setCached(String key, boolean cached) {
        if (store != null) {
            store.setCached(key, cached);
        }
    }

    @Override
    public final void setCacheFile(String key, String cacheFile) {
        if (store != null) {
            store.setCacheFile(key, cacheFile);
        }
    }

    @Override
    public final String getCacheFile(String key) {
        return store != null ?  store.getCacheFile(key) : "";
    }

    @Override
    public final String getFileName(String key) {
        return store != null ?  store.getFileName(key) : "";
    }

    @Override
    public final String generateCacheFile(String key) {
        return store != null ? store.generateCacheFile(key) : "";
    }

    @Override
    public final String getCacheDirPath() {
        return store != null ? store.getCacheDirPath() : "";
    }

    /**
     * Returns true when the file is already cached on disk or a download was started, and false
     * for a null store, a null or empty URI, or no network. Example: if the call is not forced and
     * the URI is cached with its file present, the status becomes READY and an ALREADY_IN_CACHE
     * broadcast carries the path and autoplay flag, with no network needed.
     */
    public final boolean download(
        String fileUri,
        boolean forceDownload,
        boolean autoPlay) {

        if(store == null
            || fileUri == null
            || fileUri.length() <= 0) return false;

        if(!forceDownload
                && store.isCached(fileUri)) {
            String toPath = store.getCacheFile(fileUri);
            // A cached entry whose file has gone from disk falls through and is downloaded again
            // into a newly generated path.
            if(new File(toPath).exists()) {
                store.setStatus(fileUri, CacheItem.CacheStatus.READY);
                Intent intent = new Intent();
                intent.setAction("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.AudioCache.broadcast.ALREADY_IN_CACHE");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.extra.FROM_URI", fileUri);
                intent.putExtra("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.extra.TO_PATH", toPath);
                intent.putExtra("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.extra.AUTOPLAY", autoPlay);
                sendBroadcast(intent);
                return true;
            }
        }

        if(NetworkUtils.isAvailable()) {

            // QUEUED is set before the downloader starts; the downloader's DOWNLOADING reply moves
            // the entry on.
            store.setStatus(fileUri, CacheItem.CacheStatus.QUEUED);

            // The cache directory is created first so the downloader can write to the generated
            // path.
            new File(store.getCacheDirPath()).mkdirs();

            // The new path is recorded in the entry before the intent is built, and the TO_PATH
            // extra is read back from the entry.
            String toPath = store.generateCacheFile(fileUri);
            store.setCacheFile(fileUri, toPath);

            Intent intent = new Intent(AudioCacheService.this,
                    FileDownloader.class);
            intent.putExtra("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.extra.FROM_URI", fileUri);
            intent.putExtra("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.extra.TO_PATH", store.getCacheFile(fileUri));
            // The downloader is asked for audio content, told not to overwrite, and given
            // text/html as a type to refuse.
            intent.putExtra("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.extra.ACCEPT_HEADER", "audio/*");
            intent.putExtra("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.extra.AUTOPLAY", autoPlay);
            intent.putExtra("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.extra.OVERWRITE", false);
            ArrayList<String> badTypes = new ArrayList<String>();
            badTypes.add("text/html");
            intent.putStringArrayListExtra("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.extra.UNACCEPTABLE_MIME_TYPES", badTypes);
            startService(intent);
            return true;
        }
        // Without network, nothing in the store changes.
        return false;
    }

    /**
     * Only an entry whose status is DOWNLOADING gets a CANCEL sent to FileDownloader; QUEUED and
     * other statuses are left as they are. The outcome arrives later as a downloader CANCELLED
     * broadcast.
     */
    public final void cancelDownload(String fileUri) {
        if(store == null
                || fileUri == null
                || fileUri.length() <= 0) return;
        CacheItem.CacheStatus status = store.getStatus(fileUri);
        if(status != CacheItem.CacheStatus.QUEUED && status == CacheItem.CacheStatus.DOWNLOADING){
            Intent intent = new Intent("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.FileDownloader.action.CANCEL", null,
                    getApplicationContext(), FileDownloader.class);
            intent.putExtra("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.extra.FROM_URI", fileUri);
            this.startService(intent);
        }
    }

    /**
     * Returns false and changes nothing unless the store exists, the URI is non-empty, the network
     * is available and the entry is marked cached. Otherwise it returns true at once, while an
     * existing file is deleted in the background and the result is reported later as DELETED or
     * ERROR.
     */
    public final boolean deleteCachedFile(final String fileUri) {
        if(store == null
                || fileUri == null
                || fileUri.length() <= 0
                || !NetworkUtils.isAvailable()
                || !store.isCached(fileUri)
                ) return false;

        final String path = store.getCacheFile(fileUri);

        // A cached entry with no recorded path counts as done and is left unchanged.
        if(path == null || path.length() <= 0) return true;

        if(new File(path).exists()) {
            FileDeleteTask task = new FileDeleteTask(
                new FileDeleteTask.FileDeleteListener() {
                    @Override
                    public void onDeleted(boolean status) {
                        if(status) {
                            // On success the entry is marked not cached and READY, and DELETED
                            // carries both the URI and the removed path. The service's own setters
                            // do nothing once onDestroy has dropped the store.
                            setCached(fileUri, false);
                            setStatus(fileUri, CacheItem.CacheStatus.READY);
                            broadcastDeleted(fileUri, path);
                        } else {
                            // On failure the entry is left as it was, and an ERROR broadcast
                            // carries the URI and a message naming the path.
                            broadcastError(
                                fileUri,
                                getString(
                                    R.string.unable_to_delete_file,
                                    path
                                )
                            );
                        }
                    }
                }
            );

            task.execute(path);

        } else {
            // When the file is already gone there is nothing to delete, so the entry is marked not
            // cached and READY at once, with no DELETED broadcast.
            store.setCached(fileUri, false);
            store.setStatus(fileUri, CacheItem.CacheStatus.READY);
        }

        return true;
    }

    /**
     * Handles AudioCacheSaver replies. SAVED, CANCELLED and ERROR each rebroadcast an AudioCache
     * event, clear the in-flight save and then load any pending file, so a failed or cancelled
     * save still moves on to the requested file.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {

            String action = intent.getAction();

            if ("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                final String fileName = intent
                        .getStringExtra("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.extra.FILENAME");
                // Replies for any name other than savingFile, such as one from a save that was
                // later replaced, are ignored.
                if (fileName != null && fileName.equals(savingFile)) {
                    broadcastSaved(fileName);
                    saving = false;
                    savingFile = "";
                    if (pendingFile != null && pendingFile.length() > 0) {
                        loadCache(pendingFile);
                        pendingFile = "";
                    }
                }
            } else if ("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                final String fileName = intent
                        .getStringExtra("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.extra.FILENAME");
                if (fileName != null && fileName.equals(savingFile)) {
                    broadcastCancelled(fileName);
                    saving = false;
                    savingFile = "";
                    if (pendingFile != null && pendingFile.length() > 0) {
                        loadCache(pendingFile);
                        pendingFile = "";
                    }
                }
            } else if ("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                final String fileName = intent
                        .getStringExtra("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.extra.FILENAME");
                if (fileName != null && fileName.equals(savingFile)) {
                    broadcastError();
                    saving = false;
                    savingFile = "";
                    if (pendingFile != null && pendingFile.length() > 0) {
                        loadCache(pendingFile);
                        pendingFile = "";
                    }
                }
            }
        }
    }

    /**
     * Handles AudioCacheLoader replies for the file named in loadingFile. Only LOADED changes the
     * store; CANCELLED and ERROR leave the current store and loadedFile in place.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {

            String action = intent.getAction();

            if ("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                final String fileName = intent
                        .getStringExtra("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.extra.FILENAME");
                if (fileName != null && fileName.equals(loadingFile)) {
                    loadedFile = fileName;
                    // The loaded map becomes the store, and all previous entries are dropped.
                    store = (AudioCacheMap) intent.getParcelableExtra("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.extra.AUDIO_CACHE");
                    if (fileName.equals(pendingFile)) {
                        pendingFile = "";
                    }
                    // The new map has no listener of its own, so the broadcasting wrapper is
                    // attached again; without it, status changes would no longer be broadcast or
                    // forwarded.
                    store.setListener(
                        new CacheListener() {
                            @Override
                            public void onStatusChanged(String key, CacheItem.CacheStatus status) {
                                broadcastStatus(key, status);
                                if (listener != null) {
                                    listener.onStatusChanged(key, status);
                                }
                            }
                        }
                    );
                    broadcastLoaded(fileName);
                    loading = false;
                    loadingFile = "";
                }
            } else if ("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                final String fileName = intent
                        .getStringExtra("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.extra.FILENAME");
                if (fileName != null && fileName.equals(loadingFile)) {
                    broadcastCancelled(fileName);
                    loading = false;
                    loadingFile = "";
                }
            } else if ("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                final String fileName = intent
                        .getStringExtra("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.extra.FILENAME");
                if (fileName != null && fileName.equals(loadingFile)) {
                    broadcastError();
                    loading = false;
                    loadingFile = "";
                }
            }
        }
    }

    /**
     * Maps FileDownloader replies onto the entry for FROM_URI and ignores replies for URIs missing
     * from the store. Status changes reach clients through the store listener as STATUS_CHANGE
     * broadcasts, and DOWNLOADING and DOWNLOADED also send their own AudioCache events with the
     * target path.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                final String fromUri = intent
                        .getStringExtra("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.extra.FROM_URI");
                if(fromUri == null
                        || fromUri.length() <= 0
                        || !store.contains(fromUri)) return;
                final String toPath = intent.getStringExtra("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.extra.TO_PATH");
                store.setStatus(fromUri, CacheItem.CacheStatus.DOWNLOADING);
                broadcastDownloading(fromUri, toPath);
            }
            if ("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                final String fromUri = intent
                        .getStringExtra("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.extra.FROM_URI");
                if(fromUri == null
                        || fromUri.length() <= 0
                        || !store.contains(fromUri)) return;
                final String toPath = intent.getStringExtra("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.extra.TO_PATH");
                // The entry is marked cached before the status change, so a listener reacting to
                // DOWNLOADED already sees isCached return true.
                store.setCached(fromUri, true);
                store.setStatus(fromUri, CacheItem.CacheStatus.DOWNLOADED);
                boolean autoPlay = intent.getBooleanExtra("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.extra.AUTOPLAY", false);
                broadcastDownloaded(fromUri, toPath, autoPlay);
            } else if ("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.FileDownloader.broadcast.CANCELLED".equals(action)) {
                final String fromUri = intent
                        .getStringExtra("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.extra.FROM_URI");
                if(fromUri == null
                        || fromUri.length() <= 0
                        || !store.contains(fromUri)) return;
                // Cancellation only updates the status; the recorded path and the cached flag stay
                // as they were.
                store.setStatus(fromUri, CacheItem.CacheStatus.CANCELLED);
            } else if ("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.FileDownloader.broadcast.ERROR".equals(action)) {
                final String fromUri = intent
                        .getStringExtra("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.extra.FROM_URI");
                if(fromUri == null
                        || fromUri.length() <= 0
                        || !store.contains(fromUri)) return;
                store.setStatus(fromUri, CacheItem.CacheStatus.ERROR);
                String errorMessage = intent.getStringExtra("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.extra.ERROR_MESSAGE");
                // Without a message, the generic ERROR is sent with an empty FILE extra; otherwise
                // the downloader's message is rebroadcast.
                if(errorMessage == null || errorMessage.length() <= 0) {
                    broadcastError();
                } else {
                    Intent errorIntent = new Intent();
                    errorIntent.setAction("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.AudioCache.broadcast.ERROR");
                    errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    errorIntent.putExtra("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.extra.FILE", errorMessage);
                    sendBroadcast(errorIntent);
                }

            }
        }
    }

    /**
     * Sends ERROR with both a message and the file or URI it concerns; used when a delete fails.
     */
    private void broadcastError(String path, String errorMessage) {
        Intent intent = new Intent();
        intent.setAction("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.extra.ERROR_MESSAGE", errorMessage);
        intent.putExtra("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.extra.FILE", path);
        sendBroadcast(intent);
    }

    /**
     * Sends ERROR with no message and an empty FILE extra, for failures that name no file.
     */
    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.extra.FILE", "");
        sendBroadcast(intent);
    }

    /**
     * Sends the status as its enum name string, so receivers have to turn it back with
     * CacheStatus.valueOf. It is called for every change the store listener reports.
     */
    final void broadcastStatus(String key, CacheItem.CacheStatus status) {
            Intent intent = new Intent();
            intent.setAction("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.AudioCache.broadcast.STATUS_CHANGE");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.extra.STATUS", status.name());
            intent.putExtra("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.extra.FILE", key);
            sendBroadcast(intent);
    }

    /**
     * Carries the source URI in FROM_URI and the deleted local path in TO_PATH.
     */
    private void broadcastDeleted(String fromPath, String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.extra.FROM_URI", fromPath);
        intent.putExtra("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.extra.TO_PATH", toPath);
        sendBroadcast(intent);
    }

    private void broadcastDownloading(String fromPath, String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.extra.FROM_URI", fromPath);
        intent.putExtra("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.extra.TO_PATH", toPath);
        sendBroadcast(intent);
    }

    /**
     * Passes on the autoplay flag that download gave to FileDownloader and that the downloader
     * echoed back.
     */
    private void broadcastDownloaded(String fromPath, String toPath,
                             boolean autoPlay) {
        Intent intent = new Intent();
        intent.setAction("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.extra.FROM_URI", fromPath);
        intent.putExtra("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.extra.TO_PATH", toPath);
        intent.putExtra("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.extra.AUTOPLAY", autoPlay);
        sendBroadcast(intent);
    }

    /**
     * Sent once the loaded map has become the store and its listener is attached.
     */
    private void broadcastLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.extra.FILENAME", filename);
        sendBroadcast(intent);
    }

    /**
     * Sent before the pending load is started, so it comes before any LOADED for the next file.
     */
    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.extra.FILENAME", filename);
        sendBroadcast(intent);
    }

    /**
     * Shared by save and load replies; the FILENAME extra alone does not tell which operation was
     * cancelled.
     */
    final void broadcastCancelled(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.extra.FILENAME", filename);
        sendBroadcast(intent);
    }
}
