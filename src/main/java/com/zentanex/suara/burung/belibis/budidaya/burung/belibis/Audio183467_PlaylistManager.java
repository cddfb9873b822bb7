/*
 * Background service that loads a playlist from a local file, expands the current playlist with
 * tracks taken from string-array resources, and saves a playlist to a file, reporting each outcome
 * by broadcast. Work runs one intent at a time on the IntentService worker thread. Cancel requests
 * are caught on the main thread in onStartCommand and reach the running loader or builder through
 * volatile fields. Progress is written both to an instance field and to a private preferences
 * file, so static helpers can report the status to other components. The static current playlist
 * links the steps: a successful load or expand replaces it, and expand and save read it, so one of
 * those must come first.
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

public class Audio183467_PlaylistManager extends IntentService {
	// Preferences file
	private static final String PREFERENCES_FILE = "com.zentanex.suara.burung.belibis.budidaya.burung.belibis.Audio183467.PlaylistManager";

	// These are the Intent actions
	private static final String ACTION_LOAD = "com.zentanex.suara.burung.belibis.budidaya.burung.belibis.Audio183467.PlaylistManager.action.LOAD";
	private static final String ACTION_SAVE = "com.zentanex.suara.burung.belibis.budidaya.burung.belibis.Audio183467.PlaylistManager.action.SAVE";
	private static final String ACTION_EXPAND = "com.zentanex.suara.burung.belibis.budidaya.burung.belibis.Audio183467.PlaylistManager.action.EXPAND";
	/**
	 * Acted on in onStartCommand as soon as it arrives, not when its turn comes in the work queue.
	 */
	private static final String ACTION_CANCEL = "com.zentanex.suara.burung.belibis.budidaya.burung.belibis.Audio183467.PlaylistManager.action.CANCEL";

	// These are the Intent extras
	public static final String EXTRA_FILENAME = "com.zentanex.suara.burung.belibis.budidaya.burung.belibis.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_PLAYLIST_ID = "com.zentanex.suara.burung.belibis.budidaya.burung.belibis.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.zentanex.suara.burung.belibis.budidaya.burung.belibis.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = "com.zentanex.suara.burung.belibis.budidaya.burung.belibis.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.zentanex.suara.burung.belibis.budidaya.burung.belibis.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.zentanex.suara.burung.belibis.budidaya.burung.belibis.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.zentanex.suara.burung.belibis.budidaya.burung.belibis.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/**
	 * Honoured only when EXTRA_FILENAME is also present and non-empty; the save then reuses that
	 * filename.
	 */
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.zentanex.suara.burung.belibis.budidaya.burung.belibis.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * Carries the status name on not-loaded and error broadcasts, so receivers can tell, for
	 * example, NOT_FOUND from STALE.
	 */
	public static final String EXTRA_STATUS = "com.zentanex.suara.burung.belibis.budidaya.burung.belibis.PlaylistManager.extra.STATUS";

	// These are the Intent broadcasts
	public static final String BROADCAST_PLAYLIST_LOADED = "com.zentanex.suara.burung.belibis.budidaya.burung.belibis.Audio183467.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.zentanex.suara.burung.belibis.budidaya.burung.belibis.Audio183467.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.zentanex.suara.burung.belibis.budidaya.burung.belibis.Audio183467.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.zentanex.suara.burung.belibis.budidaya.burung.belibis.Audio183467.PlaylistManager.broadcast.PLAYLIST_SAVED";
	/**
	 * Sent for failures and cancellations alike; EXTRA_STATUS tells them apart.
	 */
	public static final String BROADCAST_ERROR = "com.zentanex.suara.burung.belibis.budidaya.burung.belibis.Audio183467.PlaylistManager.broadcast.ERROR";

	// Keep track of the active playlist
	private static Playlist currentPlaylist;

	// Flag to indicate whether we have been cancelled
	private volatile boolean cancelled = false;

	/**
	 * Latest status of this instance, mirrored into preferences by setStatus; onDestroy reads it
	 * and broadcasts include it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Returns UNKNOWN when no status is stored; setStatus stores name(), which valueOf maps back
	 * to the constant.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		// Retrieve playlist status
		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
		if ((prefs != null) && (prefs.contains("STATUS")))
			playlistStatus = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		return playlistStatus;
	}
	/**
	 * commit() writes synchronously on the worker thread, so a getStatus call made after this
	 * returns sees the new value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = this.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
		        editor.putString("STATUS", status.name());
		        editor.commit();
			}
		}
	}

	static boolean isExpanding(ContextWrapper context) { return (getStatus(context) == PlaylistStatus.EXPANDING); }
	/**
	 * EXPANDING counts as both loading and saving, since an expand may end in an automatic save.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}

	static Playlist getCurrentPlaylist() { return currentPlaylist; }
	/**
	 * Static, so the playlist outlives each service instance and is shared with the components
	 * that call these methods.
	 */
	static void setCurrentPlaylist(Playlist playlist) {	currentPlaylist = playlist; }

	public Audio183467_PlaylistManager() {
		// Name given to the worker thread.
		super("Audio183467_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * A loader that is still running or pending is told to cancel unless a save is in progress, so
	 * teardown does not cut a save short; a running or pending expander is cancelled in every
	 * case.
	 */
	@Override
	public void onDestroy() {
		// Notify playlist loader to cancel if we're still running
		if ((this.status != PlaylistStatus.SAVING) && (loader != null) && (loader.isRunning() || loader.isPending())) {
			// Cancel and don't wait for service to die
			loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCEL;
		}

		// Notify playlist expander to cancel if we're still running
		if ((expander != null) && (expander.isRunning() || expander.isPending())) {
			// Cancel and don't wait for service to die
			expander.cancel();
		}

		super.onDestroy();
	}

	/**
	 * Runs on the main thread before the intent is queued, so a cancel reaches the task already
	 * running on the worker thread. The cancel intent is still handed to super and later reaches
	 * onHandleIntent, where it does nothing.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// Flag the running task as cancelled
				this.cancelled = true;

				// Notify playlist loader to cancel
				if (loader != null) {
					loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCEL;
				}
				// Notify playlist expander to cancel
				if (expander != null) {
					expander.cancel();
				}

				// Try to cancel as quickly as possible
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Volatile because the worker thread replaces it while onStartCommand and onDestroy read it on
	 * the main thread.
	 */
	private volatile Playlist.PlaylistLoader loader;

	/**
	 * Handles the load, expand and save actions on the worker thread.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// Intents arrive here one at a time on the single worker thread, in the order they were
		// started.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Change status
				setStatus(PlaylistStatus.LOADING);

				Playlist playlist = null;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The default maximum age is 86400000 ms, i.e. 24 hours; zero or a negative value
				// turns off the age check in loadPlaylist.
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				// A missing or empty filename fails at once with ERROR_LOADING and an error
				// broadcast that carries no filename.
				if ((filename == null) || ("".equals(filename))) {
					// Change status
					setStatus(PlaylistStatus.ERROR_LOADING);

					// Broadcast error message
					broadcastError(filename, null);
				}
				else {
					// Load local playlist JSON file
					playlist = loadPlaylist(filename, maxAgeMillisecs);

					// Check if original intent was cancelled
					if ((this.cancelled) || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						// Change status
						setStatus(PlaylistStatus.CANCELLED_LOADING);

						// Broadcast error message
						broadcastError(filename, null);
					}
					else if (playlist != null) {
						// Notify listener that playlist is loaded
						if (playlist != null) {
							// The playlist is stored before broadcasting so receivers can fetch it
							// with getCurrentPlaylist; the FRESH status set by loadPlaylist is
							// left as is.
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist(playlist);
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(broadcastIntent);
						}
					}
					else {
						// Notify listener that playlist was not loaded
						Intent broadcastIntent = new Intent();
						// The status here comes from loadPlaylist, for example STALE, NOT_FOUND or
						// ERROR_LOADING, and travels in EXTRA_STATUS.
						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(broadcastIntent);
					}
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				// Change status
				setStatus(PlaylistStatus.EXPANDING);

				Playlist retVal = null;
				// Expanding works on a snapshot of the static playlist, so a load or
				// setCurrentPlaylist must come first.
				final Playlist playlist = currentPlaylist;
				if (playlist == null) {
					// Change status
					setStatus(PlaylistStatus.ERROR_EXPANDING);

					// Broadcast error message
					broadcastError(null, null);
				}
				else {
					final String playlistId = playlist.id;
					// Each id defaults to 0; all four must name string arrays, because
					// getStringArray throws Resources.NotFoundException for an unknown id.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String saveFilename = intent.getStringExtra(EXTRA_FILENAME);
					// Saves only when requested and the filename is neither null nor empty.
					final boolean saveAfterExpanding = ((saveFilename != null) && ("".equals(saveFilename) == false) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

					// A cancel that arrived before this point stops the expand before any resource
					// is read.
					if (this.cancelled) {
						// Change status
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);

						// Broadcast error message
						broadcastError(null, playlist.id);
						return;
					}
					else if (playlist != null) {
						// Expand the playlist
						Resources resources = this.getResources();
						if (resources == null) {
							retVal = null;
						} else {
							// Kept in a field so onStartCommand and onDestroy can cancel it while
							// tracks are being added.
							expander = new Playlist.PlaylistBuilder(playlist.id, playlist.title);
							if (expander == null)
								retVal = null;
							else {
								String[] trackFiles = resources.getStringArray(filesResId);
								String[] trackTitles = resources.getStringArray(titlesResId);
								String[] trackDescriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								expander.description = playlist.description;
								expander.image = playlist.image;
								expander.creator = playlist.creator;
								expander.info = playlist.info;
								// The new playlist keeps the current one's id, title, description,
								// image, creator and info, with tracks built from the four arrays.
								retVal = expander.addTracks(trackFiles, trackTitles, trackDescriptions, trackTypes).build();
							}
						}
					}
					// Cancellation is checked first, so a cancelled build is reported as cancelled
					// even if it produced a playlist.
					if ((expander != null) && (expander.isCancelled())) {
						// Change status
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);

						// Broadcast error message
						broadcastError(null, playlistId);
					}
					else if (retVal == null) {
						// Change status
						setStatus(PlaylistStatus.ERROR_EXPANDING);

						// Broadcast error message
						broadcastError(null, playlistId);
					}
					else {
						// Change status
						setStatus(PlaylistStatus.EXPANDED);

						// Notify listener that playlist is expanded
						if (retVal != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist replaces the current one before receivers are
							// told.
							setCurrentPlaylist(retVal);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, retVal.id);
							sendBroadcast(broadcastIntent);
						}

						// Automatically save the playlist after expanding if that flag is set
						if (saveAfterExpanding) {
							// Runs straight away on the same thread, so the status moves on from
							// EXPANDED to SAVED or ERROR_SAVING.
							savePlaylist(retVal, saveFilename);
						}
					}
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever playlist is current; savePlaylist checks it and the filename.
				final Playlist playlist = currentPlaylist;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			}
			else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand()
			}
		}
	}

	// BEGIN PLAYLIST LOADING/SAVING
	private volatile Playlist.PlaylistBuilder expander;

	/**
	 * Loads through a new loader stored in the shared field so that a cancel can reach it. Each
	 * path that is not cancelled sets a final status of FRESH, STALE, NOT_FOUND or ERROR_LOADING,
	 * and a playlist comes back only on the FRESH path.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist retVal;

		// Load the playlist
		loader = new Playlist.PlaylistLoader();
		if (loader == null) {
			retVal = null;
		}
		else {
			try {
				// Check if playlist is outdated
				long now = System.currentTimeMillis();
				// The current time is taken before loading, so time spent reading the file does
				// not count toward its age.
				loader.load(this, filename);
				long fileModifiedTimestamp = loader.lastModified;
				// A cancelled load returns null without changing the status; a failed one reports
				// ERROR_LOADING.
				if (loader.isCancelled() || this.loader.hasError()) {
					if (this.loader.hasError())
						setStatus(PlaylistStatus.ERROR_LOADING);
					retVal = null;
				}
				else {
					// Calculate the age (in milliseconds) of the data file
					long age = now - fileModifiedTimestamp;
					// A non-positive maximum skips the check, and a negative age, from a timestamp
					// in the future, counts as stale. E.g. a maximum of 86400000 and a file
					// written 90000000 ms ago give STALE and null.
					if ((maxAgeMillisecs > 0) && (age < 0 || age > maxAgeMillisecs)) {
						// It's too old so don't bother loading it
						setStatus(PlaylistStatus.STALE);
						retVal = null;
					}
					else {
						retVal = loader.read(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			}
			catch (FileNotFoundException fileNotFoundException) {
				// FileNotFoundException is a subclass of IOException, so its catch must come
				// first; a missing file reports NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
				retVal = null;
			}
			catch (IOException ioException) {
				ioException.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
				retVal = null;
			}
		}

		// Return the playlist
		return retVal;
	}

	/**
	 * Rejects a null playlist or a null or empty filename with ERROR_SAVING and an error
	 * broadcast. Otherwise it writes through a new loader wrapping the playlist, which replaces
	 * the shared loader field, and then broadcasts SAVED with the filename.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		if ((playlist == null) || (filename == null) ||("".equals(filename))) {
			setStatus(PlaylistStatus.ERROR_SAVING);

			// Broadcast error message
			broadcastError(filename, null);
		}
		else {
			// Change status
			setStatus(PlaylistStatus.SAVING);

			// Save playlist to a file
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			else {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);

					// Notify listener that playlist is saved
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(broadcastIntent);
				}
				catch (IOException ioException) {
					ioException.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);

					// Broadcast error message
					broadcastError(filename, null);
				}
			}
		}
	}
	// END PLAYLIST LOADING/SAVING

	// Broadcast generic error intent
	private void broadcastError(String filename, String playlistId) {
		// The status is read when the broadcast is built, so callers set it first; the filename
		// and playlist id extras are added only when they are not null.
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(broadcastIntent);
	}

}
