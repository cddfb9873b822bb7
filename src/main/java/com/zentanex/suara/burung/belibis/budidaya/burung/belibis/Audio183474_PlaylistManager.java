package com.zentanex.suara.burung.belibis.budidaya.burung.belibis;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Oversees the loading and storing of playlist files. It also expands a playlist with
 * full details.
 *
 */
public class Audio183474_PlaylistManager extends IntentService {

    /**
     * Broadcast to let listeners know a playlist has just been loaded.
     *
     * <p>
     * Extras:
     *
     * <ul>
     * <li>{@link #EXTRA_FILENAME} as a string (the playlist file)
     * </ul>
     */
    public static final String BROADCAST_PLAYLIST_LOADED =
            "com.zentanex.suara.burung.belibis.budidaya.burung.belibis.Audio183474" +
                    ".PlaylistManager.broadcast.PLAYLIST_LOADED";

    /**
     * Broadcast to let listeners know a playlist has not been loaded.
     *
     * <p>
     * Extras:
     *
     * <ul>
     * <li>{@link #EXTRA_STATUS} as a string (name of a {@link PlaylistStatus})
     * <li>{@link #EXTRA_FILENAME} as a string (the playlist file)
     * </ul>
     */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.zentanex.suara.burung.belibis.budidaya.burung.belibis.Audio183474" +
                    ".PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    /**
     * Broadcast to let listeners know a playlist has just been saved.
     *
     * <p>
     * Extras:
     *
     * <ul>
     * <li>{@link #EXTRA_FILENAME} as a string (the playlist file)
     * </ul>
     */
    public static final String BROADCAST_PLAYLIST_SAVED =
            "com.zentanex.suara.burung.belibis.budidaya.burung.belibis.Audio183474" +
                    ".PlaylistManager.broadcast.PLAYLIST_SAVED";

    /**
     * Broadcast to let listeners know a playlist has just been expanded.
     *
     * <p>
     * Extras:
     *
     * <ul>
     * <li>{@link #EXTRA_PLAYLIST_ID} as a string</li>
     * </ul>
     */
    public static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.zentanex.suara.burung.belibis.budidaya.burung.belibis.Audio183474" +
                    ".PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    /**
     * Broadcast to let listeners know of an error loading/saving/expanding a playlist.
     *
     * <p>
     * Extras:
     *
     * <ul>
     * <li>{@link #EXTRA_STATUS} as a string (name of a {@link PlaylistStatus})
     * <li>{@link #EXTRA_FILENAME} as a string, if an error loading/saving a file
     * <li>{@link #EXTRA_PLAYLIST_ID} as a string, if an error expanding a playlist
     * </ul>
     */
    public static final String BROADCAST_ERROR =
            "com.zentanex.suara.burung.belibis.budidaya.burung.belibis.Audio183474" +
                    ".PlaylistManager.broadcast.ERROR";

    /**
     * Start action to load the specified playlist file.
     *
     * <p>
     * Extras:
     *
     * <ul>
     * <li>{@link #EXTRA_FILENAME} as a string</li>
     * <li>{@link #EXTRA_MAX_AGE_MILLISECS} as a long (maximum age of file before it is considered
     * stale)</li>
     * </ul>
     */
    public static final String ACTION_LOAD =
            "com.zentanex.suara.burung.belibis.budidaya.burung.belibis.Audio183474" +
                    ".PlaylistManager.action.LOAD";

    /**
     * Start action to expand the current playlist to full detail.
     *
     * <p>
     * Extras:
     *
     * <ul>
     * <li>{@link #EXTRA_FILES_RES_ID} as an integer</li>
     * <li>{@link #EXTRA_TITLES_RES_ID} as an integer</li>
     * <li>{@link #EXTRA_DESCRIPTIONS_RES_ID} as an integer</li>
     * <li>{@link #EXTRA_TRACK_TYPES_RES_ID} as an integer</li>
     * <li>{@link #EXTRA_SAVE_AFTER_EXPANDING} as a boolean value </li>
     * <li>{@link #EXTRA_FILENAME} as a string</li>
     * </ul>
     */
    public static final String ACTION_EXPAND =
            "com.zentanex.suara.burung.belibis.budidaya.burung.belibis.Audio183474" +
                    ".PlaylistManager.action.EXPAND";

    /**
     * Start action to cancel any file load/save/expand in progress.
     *
     * <p>
     * No extras.
     */
    public static final String ACTION_CANCEL =
            "com.zentanex.suara.burung.belibis.budidaya.burung.belibis.Audio183474" +
                    ".PlaylistManager.action.CANCEL";

    /**
     * Start action to save the current playlist to the specified playlist file.
     *
     * <p>
     * Extras:
     *
     * <ul>
     * <li>{@link #EXTRA_FILENAME} as a string</li>
     * </ul>
     */
    public static final String ACTION_SAVE =
            "com.zentanex.suara.burung.belibis.budidaya.burung.belibis.Audio183474" +
                    ".PlaylistManager.action.SAVE";

    /**
     * The status code of the previous playlist operation, a string that is the name of a
     * {@link PlaylistStatus}.
     */
    public static final String EXTRA_STATUS =
            "com.zentanex.suara.burung.belibis.budidaya.burung.belibis.PlaylistManager.extra.STATUS";

    /**
     * The name of a playlist file (asset), stored as a string value.
     */
    public static final String EXTRA_FILENAME =
            "com.zentanex.suara.burung.belibis.budidaya.burung.belibis.PlaylistManager.extra.FILENAME";

    /**
     * The max age (in milliseconds) of the playlist file, stored as a long value.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS =
            "com.zentanex.suara.burung.belibis.budidaya.burung.belibis.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * The ID of a playlist, stored as a string value.
     */
    public static final String EXTRA_PLAYLIST_ID =
            "com.zentanex.suara.burung.belibis.budidaya.burung.belibis.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * A resource ID for a string array, stored as an integer value.
     */
    public static final String EXTRA_FILES_RES_ID =
            "com.zentanex.suara.burung.belibis.budidaya.burung.belibis.PlaylistManager.extra.FILES_RES_ID";

    /**
     * A resource ID for a string array, stored as an integer value.
     */
    public static final String EXTRA_TITLES_RES_ID =
            "com.zentanex.suara.burung.belibis.budidaya.burung.belibis.PlaylistManager.extra.TITLES_RES_ID";

    /**
     * A resource ID for a string array, stored as an integer value.
     */
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.zentanex.suara.burung.belibis.budidaya.burung.belibis.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    /**
     * A resource ID for a string array, stored as an integer value.
     */
    public static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.zentanex.suara.burung.belibis.budidaya.burung.belibis.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * The playlist expanded would be saved to the filename specified.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.zentanex.suara.burung.belibis.budidaya.burung.belibis.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // The playlist currently handled.
    private static Playlist currentPlaylist;
    /**
     * Set on the main thread by onStartCommand and read on the worker thread, so it must stay
     * volatile. It is never cleared, so once set every later LOAD or EXPAND on this instance ends
     * as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Written by the worker thread, and cancelled from the main thread in onStartCommand and
     * onDestroy. The same field holds the loader for both loading and saving.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistBuilder expander;
    /**
     * In-memory copy of the last value given to setStatus. Broadcasts read it for EXTRA_STATUS, so
     * setStatus must run before any broadcast.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * PlaylistManager is a service for use on a background thread. It loads, expands and saves
     * playlists.
     */
    public Audio183474_PlaylistManager() {
        // Name of the worker thread that runs onHandleIntent, one intent at a time.
        super("Audio183474_PlaylistManager");
    }

    /**
     * Get the current playlist.
     *
     * @return The current playlist.
     */
    static Playlist getPlaylist() {
        // Process-wide and shared by every service instance, so the playlist outlives the service
        // that loaded it.
        return currentPlaylist;
    }

    /**
     * Set the current playlist.
     *
     * @param playlist The playlist.
     */
    static void setPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Read the playlist manager status from the shared preferences.
     *
     * @param context The application context.
     * @return The playlist manager status.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        // Returned when nothing has been stored yet.
        PlaylistStatus s = PlaylistStatus.UNKNOWN;

        // The preferences name and the "STATUS" key must match setStatus, or readers will never
        // see the stored value.
        SharedPreferences prefs = context.
                getSharedPreferences("com.zentanex.suara.burung.belibis.budidaya.burung.belibis" +
                        ".Audio183474.PlaylistManager", MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            // The stored name must be a PlaylistStatus constant. Renaming a constant makes valueOf
            // throw IllegalArgumentException on an older stored value.
            s = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return s;
    }

    /**
     * Check if the manager is currently busy expanding a playlist.
     * @param context The application context.
     * @return {@code true} if the manager is currently expanding a playlist, {@code false}
     * otherwise.
     */
    static boolean isExpanding(ContextWrapper context) {
        // Reads the persisted status, not the field, so callers need no service instance.
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Check if the manager is currently busy loading or expanding a playlist.
     *
     * @param context The application context.
     * @return {@code true} if the manager is currently loading or expanding a playlist,
     * {@code false} otherwise.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Check if the manager is currently busy saving or expanding a playlist.
     *
     * @param context The application context.
     * @return {@code true} if the manager is currently saving or expanding a playlist,
     * {@code false} otherwise.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Stop it if loading is in progress but not if saving is in progress.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCEL;
        }

        // Stop expanding if in progress.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            // The builder is cancelled whatever the status, unlike the loader above.
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent does nothing and broadcasts nothing.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Set before the extras are checked, so isLoadingOrExpanding is already true while
                // the file is read.
                setStatus(PlaylistStatus.LOADING);

                // Name of the playlist file.
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Max age is an optional extra, one day by default.
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        24 * 3600000L);
                // A missing or empty filename goes straight to ERROR_LOADING. The default max age
                // is 24 × 3,600,000 = 86,400,000 ms.
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // Checked after load returns, so a cancel that arrives mid-load discards a
                    // playlist that was read successfully.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null
                            && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            // Sends a broadcast to notify that the playlist has just been loaded.
                            Intent bi = new Intent();
                            bi.setAction(BROADCAST_PLAYLIST_LOADED);
                            bi.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before sending, so receivers that call getPlaylist see the new
                            // playlist. The status stays FRESH from loadPlaylist.
                            Audio183474_PlaylistManager.setPlaylist(playlist);
                            bi.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(bi);
                        }
                    } else {
                        // EXTRA_STATUS holds what loadPlaylist left: STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        Intent bi = new Intent();
                        bi.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        bi.addCategory(Intent.CATEGORY_DEFAULT);
                        bi.putExtra(EXTRA_STATUS, status.name());
                        bi.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(bi);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                Playlist currentPlaylist = Audio183474_PlaylistManager.getPlaylist();
                if (currentPlaylist != null) {
                    Resources resources;
                    // Kept here so that error broadcasts can still name the playlist.
                    String playlistId = currentPlaylist.id;

                    Playlist playlist = null;
                    // A missing extra gives 0, which is never a valid resource ID, and
                    // getStringArray then throws Resources.NotFoundException.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    // Expand and save in one go?
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Only with a filename that is neither null nor empty.
                    boolean saveAfterExpanding = filename != null && !"".equals(filename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.id);
                        return;
                    } else if ((resources = getResources()) != null && (expander =
                                new Playlist.PlaylistBuilder(currentPlaylist.id, currentPlaylist.title)
                                ) != null) {
                        String[] filenames = resources.getStringArray(filesResId);
                        String[] titles = resources.getStringArray(titlesResId);
                        String[] descriptions = resources.getStringArray(descriptionsResId);
                        String[] types = resources.getStringArray(trackTypesResId);

                        // The builder starts with only the id and name, so the other header fields
                        // are copied across or the expanded playlist loses them.
                        expander.description = currentPlaylist.description;
                        expander.creator = currentPlaylist.creator;
                        expander.image = currentPlaylist.image;
                        expander.info = currentPlaylist.info;
                        playlist = expander
                                .addTracks(filenames, titles, descriptions, types
                                ).build();
                    }

                    // A cancel during the build wins over a playlist that was built.
                    if ((expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (playlist != null) {
                            // Sends a broadcast to notify that the playlist has just been expanded.
                            Intent bi = new Intent();
                            bi.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            bi.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before the broadcast, so receivers see the expanded
                            // playlist.
                            Audio183474_PlaylistManager.setPlaylist(playlist);
                            bi.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            sendBroadcast(bi);
                        }

                        // Runs after the EXPANDED broadcast, so listeners get EXPANDED first and
                        // then SAVED or ERROR.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // There is no current playlist, so the error carries neither a filename nor an
                    // id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves the static playlist as it stands. A null playlist or filename reports
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand.
            }
        }
    }

    /**
     * The {@code onStartCommand} method in this service queues the work for a separate thread.
     * {@code ACTION_CANCEL} ends the work and terminates the service.
     *
     * @param intent The {@link android.content.Intent} specifying the work.
     * @param flags Information about how to start the service.
     * @param startId Unique ID representing this particular request to start.
     * @return The return value indicates what semantics the system should use for the service's
     * current started state.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread, so CANCEL takes effect while the worker is still busy with
        // an earlier intent.
        if (intent != null) {
            if (ACTION_CANCEL.equals(intent.getAction())) {
                cancelled = true;
                if (loader != null) {
                    loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCEL;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Leads to onDestroy, which cancels the loader and builder again.
                stopSelf();
            }
        }
        // The intent is still queued, even CANCEL, which onHandleIntent ignores.
        return super.onStartCommand(intent, flags, startId);
    }

    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;

        // Stored in the field before loading, so onStartCommand and onDestroy can cancel it
        // mid-load.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Taken before loading, so a file modified during the load gives a negative age.
                long now = System.currentTimeMillis();

                // Load the playlist file.
                loader.load(this, filename);

                // If not cancelled and no error occurred, check the age of the file.
                if (loader.isCancelled() || loader.hasError()) {
                    // Already cancelled (the caller reports it) or an error occurred.
                    if (loader.hasError()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                } else {
                    // Look at the file date. If more than max age old, then it is considered
                    // stale.
                    long age = now - loader.lastModified;
                    // A max age of 0 or less turns the staleness check off. A future timestamp
                    // (negative age) counts as stale. For example, with a max age of 86,400,000
                    // and a file 90,000,000 ms old, the result is STALE and null is returned.
                    if ((maxAge <= 0) || (age >= 0 && age <= maxAge)) {
                        playlist = loader.read(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                // Must be caught before IOException, because FileNotFoundException is a subclass
                // of it.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            // Needed when coming from EXPAND, where the status is still EXPANDED, so that
            // isSavingOrExpanding stays true.
            setStatus(PlaylistStatus.SAVING);

            // Get a loader and save the playlist.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    // SAVED is set only if save returns without throwing.
                    loader.save(this, filename);

                    // the content has been saved
                    setStatus(PlaylistStatus.SAVED);

                    // Sends a broadcast to notify that the playlist has just been saved.
                    Intent bi = new Intent();
                    bi.setAction(BROADCAST_PLAYLIST_SAVED);
                    bi.addCategory(Intent.CATEGORY_DEFAULT);
                    bi.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(bi);

                    // Skips the error path below.
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Reached for a null playlist, a null or empty filename, or an IOException.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    private void setStatus(PlaylistStatus s) {
        // The field is updated first, so broadcasts in this instance match what is stored.
        status = s;
        SharedPreferences prefs = getSharedPreferences(
                "com.zentanex.suara.burung.belibis.budidaya.burung.belibis" +
                        ".Audio183474.PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", s.name());
                // commit writes synchronously on the worker thread, so readStatus sees the new
                // value once this returns.
                editor.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistId) {
        // Sends a broadcast to notify that an error has occurred during a load/save
        // or expand operation.
        Intent bi = new Intent();
        bi.setAction(BROADCAST_ERROR);
        bi.addCategory(Intent.CATEGORY_DEFAULT);
        // Reports the current status, so callers must call setStatus first.
        bi.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            bi.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            bi.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(bi);
    }

}
