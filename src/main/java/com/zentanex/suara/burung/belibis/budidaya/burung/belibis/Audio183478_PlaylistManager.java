/*
 * Runs playlist jobs in the background: it loads a playlist file, expands the current playlist
 * with tracks from resource arrays, or saves it, and reports each outcome by broadcast. Intents
 * are handled one at a time on the IntentService worker thread. LOAD goes through PlaylistLoader
 * and rejects files older than a maximum age. EXPAND rebuilds the current playlist through
 * PlaylistBuilder and can chain into a save. Every step records a PlaylistStatus both in a field
 * and in private SharedPreferences, so other components can query progress through the static
 * helpers. CANCEL is intercepted on the main thread in onStartCommand, which flags the worker and
 * stops the service.
 */
package com.zentanex.suara.burung.belibis.budidaya.burung.belibis;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.zentanex.suara.burung.belibis.budidaya.burung.belibis.Playlist.PlaylistBuilder;
import com.zentanex.suara.burung.belibis.budidaya.burung.belibis.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio183478_PlaylistManager extends IntentService {

    /**
     * Prefix for the action names, the broadcast names and the preferences file name; the extras
     * use their own literal prefix instead.
     */
    private static final String THIS_PCK = "com.zentanex.suara.burung.belibis.budidaya.burung.belibis.Audio183478";

    final static String ACTION_LOAD = THIS_PCK + ".PlaylistManager.action.LOAD";
    final static String ACTION_EXPAND = THIS_PCK + ".PlaylistManager.action.EXPAND";
    final static String ACTION_SAVE = THIS_PCK + ".PlaylistManager.action.SAVE";
    final static String ACTION_CANCEL = THIS_PCK + ".PlaylistManager.action.CANCEL";

    final static String EXTRA_MAX_AGE = "com.zentanex.suara.burung.belibis.budidaya.burung.belibis.PlaylistManager.extra.MAX_AGE_MILLISECS";
    final static String EXTRA_SAVE_AFTER_EXPANDING = "com.zentanex.suara.burung.belibis.budidaya.burung.belibis.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    final static String EXTRA_FILENAME = "com.zentanex.suara.burung.belibis.budidaya.burung.belibis.PlaylistManager.extra.FILENAME";
    final static String EXTRA_STATUS = "com.zentanex.suara.burung.belibis.budidaya.burung.belibis.PlaylistManager.extra.STATUS";
    final static String EXTRA_PLAYLIST_ID = "com.zentanex.suara.burung.belibis.budidaya.burung.belibis.PlaylistManager.extra.PLAYLIST_ID";
    final static String EXTRA_FILES_RES_ID = "com.zentanex.suara.burung.belibis.budidaya.burung.belibis.PlaylistManager.extra.FILES_RES_ID";
    final static String EXTRA_TITLES_RES_ID = "com.zentanex.suara.burung.belibis.budidaya.burung.belibis.PlaylistManager.extra.TITLES_RES_ID";
    final static String EXTRA_DESCRIPTIONS_RES_ID = "com.zentanex.suara.burung.belibis.budidaya.burung.belibis.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    final static String EXTRA_TRACK_TYPES_RES_ID = "com.zentanex.suara.burung.belibis.budidaya.burung.belibis.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    final static String BROADCAST_PLAYLIST_LOADED = THIS_PCK + ".PlaylistManager.broadcast.PLAYLIST_LOADED";
    final static String BROADCAST_PLAYLIST_NOT_LOADED = THIS_PCK + ".PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    final static String BROADCAST_PLAYLIST_EXPANDED = THIS_PCK + ".PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    final static String BROADCAST_PLAYLIST_SAVED = THIS_PCK + ".PlaylistManager.broadcast.PLAYLIST_SAVED";
    final static String BROADCAST_ERROR = THIS_PCK + ".PlaylistManager.broadcast.ERROR";

    private static final String KEY_STATUS = "STATUS";

    /**
     * Static, so it outlives each service instance. LOAD and EXPAND replace it only on success,
     * while EXPAND and SAVE read it as their input.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Volatile because onStartCommand and onDestroy run on the main thread and touch these objects
     * while the worker thread is using them.
     */
    private volatile PlaylistLoader loader;
    private volatile PlaylistBuilder builder;
    /**
     * Only ever set to true, never cleared, so a CANCEL affects every LOAD or EXPAND still handled
     * by this service instance.
     */
    private volatile boolean cancelled;

    /**
     * Mirrors the last value passed to setStatus; the error and NOT_LOADED broadcasts send its
     * name, so it must be set before they are sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    static Playlist getCurrentPlaylist() {
        return Audio183478_PlaylistManager.currentPlaylist;
    }

    /**
     * Returns a playlist only when the file loads without error and is fresh enough; otherwise it
     * returns null with the reason left in status. For example, with maxAgeMillis of 86,400,000
     * and a file modified 25 hours ago, age is 90,000,000, which exceeds the limit, so the result
     * is STALE. A lastModified in the future gives a negative age, which is also STALE, and a
     * maxAgeMillis of 0 or less turns the age check off. A load cancelled without error leaves
     * status unchanged.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
        Playlist result = null;

        // Kept in the field so that a CANCEL or onDestroy on the main thread can switch this
        // loader's cancel mode.
        loader = new PlaylistLoader();
        if (loader != null) {
            try {
                // Captured before loading, so the time spent loading does not count toward the
                // file's age.
                final long now = System.currentTimeMillis();
                loader.load(this, filename);

                if (!loader.isCancelled() && !loader.hasError()) {
                    final long age = now - loader.lastModified;
                    if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        result = loader.read(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (loader.hasError()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (final FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (final IOException e) {
		e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    /**
     * Reads the status that setStatus persisted, so callers need no reference to the running
     * service. It returns UNKNOWN when nothing has been stored yet. valueOf expects the stored
     * string to be an exact PlaylistStatus constant name.
     */
    static PlaylistStatus readStatus(final ContextWrapper cw) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        final SharedPreferences preferences = cw.getSharedPreferences(THIS_PCK + ".PlaylistManager",
                Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains(KEY_STATUS)) {
            final String value = preferences.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name());
            result = PlaylistStatus.valueOf(value);
        }

        return result;
    }

    static void setCurrentPlaylist(final Playlist playlist) {
        Audio183478_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * A null playlist, or a null or empty filename, ends in ERROR_SAVING and an error broadcast.
     * Otherwise it saves through a new loader wrapping the playlist and announces the filename on
     * success. Status stays SAVING while the write runs, which is what makes onDestroy leave this
     * loader alone.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);

            loader = new PlaylistLoader(playlist);
            if (loader == null) return;

            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);

                final Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(broadcastIntent);
            } catch (final IOException e) {
		e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);

                broadcastError(filename, null);
            }
        }
    }

    /**
     * commit writes synchronously, so a readStatus issued right after this returns already sees
     * the new value.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;

        final SharedPreferences preferences = getSharedPreferences(THIS_PCK + ".PlaylistManager",
                Context.MODE_PRIVATE);
        if (preferences != null) {
            final SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(KEY_STATUS, this.status.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends the current status name, so each caller sets the failure status first. The filename
     * and id extras are added only when they are present.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null) broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);

        sendBroadcast(broadcastIntent);
    }

    static boolean isExpanding(final ContextWrapper cw) {
        return readStatus(cw) == PlaylistStatus.EXPANDING;
    }

    /**
     * Like the other helpers here, this reads the persisted status rather than the field, so it
     * works from any context without binding to the service.
     */
    static boolean isLoadingOrExpanding(final ContextWrapper cw) {
        final PlaylistStatus status = readStatus(cw);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(final ContextWrapper cw) {
        final PlaylistStatus status = readStatus(cw);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    public Audio183478_PlaylistManager() {
        // The name passed to IntentService is used for its worker thread.
        super(Audio183478_PlaylistManager.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public void onDestroy() {
        // A save in progress is allowed to finish so that the file is not left half written. A
        // pending or running load is switched to CANCEL mode, and a builder is cancelled in every
        // state.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isPending() || loader.isRunning()))
                loader.cancelMode = PlaylistLoader.CancelMode.CANCEL;
        }

        if (builder != null && (builder.isRunning() || builder.isPending())) builder.cancel();

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            boolean saveAfterExpanding = false;

            Playlist playlist = null;

            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // When the extra is absent, the default age is 24 h × 60 min × 60 s × 1000 ms =
                // 86,400,000 ms, which is one day.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE, 24 * 60 * 60 * 1000);

                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    playlist = loadPlaylist(filename, maxAge);

                    // A cancellation seen through the flag, the loader or a builder left from an
                    // earlier EXPAND is reported as CANCELLED_LOADING, and this check takes
                    // precedence over a playlist that did load.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (loader != null && loader.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (builder != null && builder.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        final Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Set before the broadcast is sent, so receivers that call
                        // getCurrentPlaylist see the new playlist. The status stays FRESH, as
                        // loadPlaylist left it.
                        currentPlaylist = playlist;
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(broadcastIntent);
                    } else {
                        final Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries the reason from loadPlaylist, such as STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(broadcastIntent);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                final Playlist oldPlaylist = currentPlaylist;
                String playlistId = null;
                if (oldPlaylist != null) {
                    playlistId = oldPlaylist.id;

                    // The four resource ids default to 0 when their extras are missing.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int tracksTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Only a filename that is neither null nor empty is saved to.
                    if (filename != null && !"".equals(filename)) {
                        // A save is only requested when there is a usable filename, so the later
                        // savePlaylist call will not reject it for lacking one.
                        saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }

                    // A CANCEL already received stops the expansion before any building starts,
                    // and nothing is saved.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldPlaylist.id);
                        return;
                    } else if (oldPlaylist != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            // The new playlist keeps the old id and title, copies its description,
                            // image, creator and info, and adds tracks built from the four
                            // resource arrays.
                            builder = new PlaylistBuilder(oldPlaylist.id, oldPlaylist.title);
                            if (builder != null) {
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] types = resources.getStringArray(tracksTypesResId);

                                builder.description = oldPlaylist.description;
                                builder.image = oldPlaylist.image;
                                builder.creator = oldPlaylist.creator;
                                builder.info = oldPlaylist.info;
                                playlist = builder.addTracks(files, titles, descriptions, types).build();
                            }
                        }
                    }

                    // A builder cancelled during build is reported as CANCELLED_EXPANDING even if
                    // build returned a playlist.
                    if (builder != null && builder.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (playlist != null) {
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            sendBroadcast(broadcastIntent);
                        }

                        // Runs after the EXPANDED broadcast, so receivers learn of the expansion
                        // first. The status then moves on to SAVING and then SAVED or
                        // ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // With no current playlist there is nothing to expand, so the error broadcast
                    // carries a null id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever playlist is current, which is null if no LOAD or EXPAND has
                // succeeded yet.
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Runs on the main thread before the intent is queued, so a CANCEL takes effect while the
        // worker is busy. stopSelf leads to onDestroy, which cancels the loader and builder again.
        // The CANCEL intent is still passed to super and queued, and onHandleIntent then ignores
        // it.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;

                if (loader != null) loader.cancelMode = PlaylistLoader.CancelMode.CANCEL;
                if (builder != null) builder.cancel();

                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
