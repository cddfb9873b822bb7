/*
 * Loads, expands and saves a single playlist held in a static cache, handling one intent at a time
 * on the IntentService worker thread. Each action records its progress through setStatus, which
 * keeps an in-memory field and a copy in shared preferences, so other components can query it with
 * the static getStatus helpers even when the service is not running. Outcomes are reported as
 * broadcasts that carry the file name, the playlist id or the status. LOAD, or a call to
 * setCachedPlaylist, must fill the cache before EXPAND or SAVE, because both of those actions fail
 * when the cache is null. CANCEL is caught in onStartCommand on the main thread, where it sets
 * flags that the worker checks between steps.
 */
package com.zentanex.suara.burung.belibis.budidaya.burung.belibis;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio183470_PlaylistManager extends IntentService {

    /**
     * The name passed to super names the worker thread. The status starts as UNKNOWN only in
     * memory, and the persisted value stays untouched until the first setStatus call.
     */
    public Audio183470_PlaylistManager() {
        super("Audio183470_PlaylistManager");
        status = PlaylistStatus.UNKNOWN;
    }

    /**
     * The cache is static and so is shared by every instance. It stays null until a load or expand
     * succeeds or setCachedPlaylist is called.
     */
    static Playlist getCachedPlaylist() {
        return cachedPlaylist;
    }

    /**
     * Returns null when the file is stale, missing, unreadable, cancelled or failed, and sets the
     * status to match. A cancelled loader leaves the status as the caller set it.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
        Playlist playlist = null;
        // The loader is kept in a field so that onStartCommand and onDestroy can switch it to
        // CANCEL while a load is running on the worker thread.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before the load, so time spent reading the file does not count
                // toward the playlist's age.
                long now = System.currentTimeMillis();
                loader.load(this, fileName);
                if (!loader.isCancelled() && !loader.hasError()) {
                    // For example, with maxAgeMillis 86400000 and a file stamped 90000000 ms
                    // before now, age is 90000000, which is more than 86400000, so the result is
                    // STALE. A maxAgeMillis of zero or less turns the check off.
                    long age = now - loader.lastModified;
                    // Stale when older than the allowed age or stamped in the future
                    if (maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.read(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (loader.hasError()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fileNotFoundException) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioException) {
                ioException.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the persisted status, so it works from any context. It returns UNKNOWN when the key is
     * absent, and a stored string that matches no constant makes valueOf throw.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus;
        playlistStatus = PlaylistStatus.UNKNOWN;
        // This preference file name and the "STATUS" key must stay equal to the ones setStatus
        // writes.
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.Audio183470.PlaylistManager", Context.MODE_PRIVATE);
        if(sharedPreferences != null && sharedPreferences.contains("STATUS"))
            playlistStatus = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        return playlistStatus;
    }

    /**
     * Lets other code seed the cache, for example before sending EXPAND or SAVE without a prior
     * LOAD.
     */
    static void setCachedPlaylist(Playlist playlist) {
        cachedPlaylist = playlist;
    }

    /**
     * A null playlist, or a null or empty file name, skips straight to ERROR_SAVING and the error
     * broadcast.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if(playlist != null && fileName != null && !"".equals(fileName)) {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                // On success the method returns early, so the error steps at the bottom run only
                // for rejected input or an IOException.
                loader.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                Intent intent = new Intent();
                intent.setAction(BROADCAST_PLAYLIST_SAVED);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.PlaylistManager.extra.FILENAME", fileName);
                sendBroadcast(intent);
                return;
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    /**
     * commit writes synchronously, so a getStatus call made right after this returns already sees
     * the new value.
     */
    private void setStatus(PlaylistStatus playlistStatus) {
        status = playlistStatus;
        SharedPreferences sharedPreferences = getSharedPreferences("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.Audio183470.PlaylistManager", Context.MODE_PRIVATE);
        if(sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if(editor != null) {
                editor.putString("STATUS", playlistStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * The STATUS extra reads the status field, so callers set the final status before calling
     * this.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.PlaylistManager.extra.STATUS", status.name());
        if(fileName != null)
            intent.putExtra("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.PlaylistManager.extra.FILENAME", fileName);
        if(playlistId != null)
            intent.putExtra("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        sendBroadcast(intent);
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * Each of these helpers compares a single read of the persisted status, which may lag behind
     * the field if another instance wrote last.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = getStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = getStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A loader is left running while the status is SAVING, so a save in progress can finish.
        // Loads and expansions are cancelled.
        if(status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning()))
            loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCEL;
        if(expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent != null) {
            String action = intent.getAction();
            if("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.Audio183470.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String fileName = intent.getStringExtra("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.PlaylistManager.extra.FILENAME");
                // When the extra is absent, the maximum age defaults to 86400000 ms, which is 24
                // hours.
                long maxAgeMillis = intent.getLongExtra("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if(fileName != null && !"".equals(fileName)) {
                    Playlist playlist = loadPlaylist(fileName, maxAgeMillis);
                    // A cancel can come from the CANCEL flag, the loader or the expander. Any one
                    // of these turns the result into CANCELLED_LOADING, even when a playlist was
                    // read.
                    if(!cancelled && (loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled())) {
                        if(playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            setCachedPlaylist(playlist);
                            broadcastIntent.putExtra("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.PlaylistManager.extra.FILENAME", fileName);
                            sendBroadcast(broadcastIntent);
                        } else {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status here is the one loadPlaylist left: STALE, NOT_FOUND or
                            // ERROR_LOADING.
                            broadcastIntent.putExtra("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.PlaylistManager.extra.STATUS", status.name());
                            broadcastIntent.putExtra("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.PlaylistManager.extra.FILENAME", fileName);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // The cancellation error broadcast reports the file name but no playlist
                        // id.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }
            } else
            if("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.Audio183470.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion builds on the cached playlist. With no cache the service reports
                // ERROR_EXPANDING with neither a file name nor an id.
                Playlist current = getCachedPlaylist();
                if(current != null) {
                    boolean saveAfterExpanding = false;
                    String playlistId = current.id;
                    int filesResId = intent.getIntExtra("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String saveFileName = intent.getStringExtra("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.PlaylistManager.extra.FILENAME");
                    Playlist expanded;
                    String files[];
                    String titles[];
                    String descriptions[];
                    String trackTypes[];
                    // Saves only when a file name is given.
                    if(saveFileName != null && !"".equals(saveFileName) && intent.getBooleanExtra("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false))
                        saveAfterExpanding = true;
                    expanded = null;
                    // A CANCEL that arrived before the build started ends the action here, before
                    // any resources are read.
                    if(cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, current.id);
                        return;
                    } else
                    if(current != null) {
                        Resources resources = getResources();
                        if(resources != null) {
                            // The builder starts from the cached id and title. The lines below
                            // copy the remaining metadata, so the expanded playlist keeps them.
                            expander = new Playlist.PlaylistBuilder(current.id, current.title);
                            if(expander != null) {
                                files = resources.getStringArray(filesResId);
                                titles = resources.getStringArray(titlesResId);
                                descriptions = resources.getStringArray(descriptionsResId);
                                trackTypes = resources.getStringArray(trackTypesResId);
                                expander.description = current.description;
                                expander.info = current.info;
                                expander.creator = current.creator;
                                expander.image = current.image;
                                // The four resource arrays are passed in the order files, titles,
                                // descriptions, track types. Their ids come from the intent
                                // extras, which default to 0.
                                expanded = expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // Cancellation is checked before the result, so a build that is cancelled but
                    // still returns a playlist is reported as CANCELLED_EXPANDING.
                    if(expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else
                    if(expanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if(expanded != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The cache is replaced before the broadcast is sent, so receivers
                            // that call getCachedPlaylist see the expanded playlist.
                            setCachedPlaylist(expanded);
                            broadcastIntent.putExtra("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
                            sendBroadcast(broadcastIntent);
                        }
                        // savePlaylist moves the status on to SAVING, then SAVED or ERROR_SAVING,
                        // which overwrites EXPANDED.
                        if(saveAfterExpanding)
                            savePlaylist(expanded, saveFileName);
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else
            if("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.Audio183470.PlaylistManager.action.SAVE".equals(action)) {
                // SAVE writes whatever playlist is cached. A null cache ends in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String fileName = intent.getStringExtra("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.PlaylistManager.extra.FILENAME");
                savePlaylist(getCachedPlaylist(), fileName);
            } else
            if("com.zentanex.suara.burung.belibis.budidaya.burung.belibis.Audio183470.PlaylistManager.action.CANCEL".equals(action));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread as soon as the intent arrives, unlike onHandleIntent. That
        // lets it flag the intent the worker is running now, which a queued CANCEL could not do.
        if(intent != null && "com.zentanex.suara.burung.belibis.budidaya.burung.belibis.Audio183470.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelled = true;
            if(loader != null)
                loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCEL;
            if(expander != null)
                expander.cancel();
            stopSelf();
        }
        // The super call still queues the CANCEL intent, and onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Broadcast actions sent with CATEGORY_DEFAULT. Receivers read the FILENAME, PLAYLIST_ID and
     * STATUS extras.
     */
    private static final String BROADCAST_ERROR = "com.zentanex.suara.burung.belibis.budidaya.burung.belibis.Audio183470.PlaylistManager.broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.zentanex.suara.burung.belibis.budidaya.burung.belibis.Audio183470.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_LOADED = "com.zentanex.suara.burung.belibis.budidaya.burung.belibis.Audio183470.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.zentanex.suara.burung.belibis.budidaya.burung.belibis.Audio183470.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.zentanex.suara.burung.belibis.budidaya.burung.belibis.Audio183470.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static Playlist cachedPlaylist = null;
    /**
     * Volatile because onStartCommand writes it on the main thread while the worker thread reads
     * it.
     */
    private volatile boolean cancelled;
    /**
     * Holds the builder of the latest expansion so it can be cancelled from another thread. It
     * stays set after the build finishes.
     */
    private volatile Playlist.PlaylistBuilder expander;
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Mirrors the last value passed to setStatus. broadcastError and the NOT_LOADED broadcast read
     * it.
     */
    private volatile PlaylistStatus status;

}
