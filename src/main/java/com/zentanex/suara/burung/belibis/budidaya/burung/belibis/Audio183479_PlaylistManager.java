package com.zentanex.suara.burung.belibis.budidaya.burung.belibis;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Provides access to some commonly used playlist operations (loading,
 * expanding, and saving).
 * <p>
 * An <tt>IntentService</tt> that manages playlists in the background and
 * reports the results to other components through broadcasts.
 */
public class Audio183479_PlaylistManager extends IntentService {

   /**
    * The active {@link Playlist}.
    */
   private static Playlist currentPlaylist;

   /**
    * Playlist loader -- responsible for loading playlists from files stored on
    * internal storage, and for saving them.
    */
   private volatile Playlist.PlaylistLoader loader;

   /**
    * Playlist expander -- responsible for expanding a playlist.
    */
   private volatile Playlist.PlaylistBuilder expander;

   /**
    * Set once a <tt>CANCEL</tt> command has been received.
    */
   private volatile boolean cancelled;

   /**
    * The status of the playlist maintained by this manager.
    */
   private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

   /**
    * Creates a new playlist manager.
    */
   public Audio183479_PlaylistManager() {
      // The name is used for the IntentService worker thread.
      super("Audio183479_PlaylistManager");
   }

   /**
    * @return the active {@link Playlist}.
    */
   static Playlist getCurrentPlaylist() {
      return currentPlaylist;
   }

   /**
    * Loads and returns a {@link Playlist} from internal storage.
    * <p>
    * If <tt>maxAge</tt> is positive and the <tt>Playlist</tt> found on disk is
    * older than it, the playlist is considered STALE and is not returned.
    *
    * @param filename the name of the <tt>Playlist</tt> file
    * @param maxAge   the maximum age in milliseconds the <tt>Playlist</tt> can
    *                 be and still be considered fresh
    * @return the <tt>Playlist</tt> loaded from the given file;
    * <tt>null</tt> if it could not be loaded or is stale
    */
   private Playlist loadPlaylist(String filename, long maxAge) {
      Playlist playlist = null;
      loader = new Playlist.PlaylistLoader();
      if (loader != null) {
         try {
            // The time is read before loading, so the time spent reading the file does not add to
            // the playlist's age.
            long now = System.currentTimeMillis();
            loader.load(this, filename);
            // If the loader reports a cancel without throwing, no status is set here; the caller
            // reports it. An error reported without throwing is ERROR_LOADING.
            if (!loader.isCancelled() && !loader.hasError()) {
               long age = now - loader.lastModified;
               // A maxAge of zero or less turns the age check off. A negative age means the stored
               // timestamp is later than now, and that counts as STALE. For example, with the
               // default one-day limit of 86400000 ms, a file saved 90000000 ms ago is STALE.
               if (maxAge <= 0L || (age >= 0L && age <= maxAge)) {
                  playlist = loader.read(this);
                  setStatus(PlaylistStatus.FRESH);
               } else {
                  setStatus(PlaylistStatus.STALE);
               }
            } else if (loader.hasError()) {
               setStatus(PlaylistStatus.ERROR_LOADING);
            }
         } catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
         } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
         }
      }
      return playlist;
   }

   /**
    * Reads the playlist status last stored in the shared preferences.
    *
    * @param   c the Context
    * @return  the stored status, or <tt>UNKNOWN</tt> if none is stored
    */
   static PlaylistStatus readStatus(ContextWrapper c) {
      PlaylistStatus status = PlaylistStatus.UNKNOWN;
      // The file name and the "STATUS" key must match the ones used in setStatus().
      SharedPreferences p = c.getSharedPreferences("com.example.suara.burung.belibis.budidaya.burung.belibis.Audio183479.PlaylistManager", Context.MODE_PRIVATE);
      if (p != null) {
         if (p.contains("STATUS")) {
            // Enum.valueOf() throws IllegalArgumentException if the stored name is no longer a
            // PlaylistStatus constant.
            status = PlaylistStatus.valueOf(p.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
         }
      }
      return status;
   }

   /**
    * Sets the active {@link Playlist} to <tt>newPlaylist</tt>.
    *
    * @param newPlaylist the new <tt>Playlist</tt>
    */
   static void setCurrentPlaylist(Playlist newPlaylist) {
      currentPlaylist = newPlaylist;
   }

   /**
    * Saves a {@link Playlist} to internal storage. On success a
    * <tt>PLAYLIST_SAVED</tt> intent is broadcast; otherwise an error is
    * broadcast.
    *
    * @param p the playlist to save
    * @param f the name of the file where <tt>Playlist</tt> should be saved
    */
   private void savePlaylist(Playlist p, String f) {
      if (p != null && f != null && !"".equals(f)) {
         // SAVING is set here as well because EXPAND with auto-save calls this method directly,
         // without going through the SAVE action.
         setStatus(PlaylistStatus.SAVING);
         loader = new Playlist.PlaylistLoader(p);
         if (loader == null) {
            return;
         }
         try {
            loader.save(this, f);
            setStatus(PlaylistStatus.SAVED);
            // Let listeners know the playlist has been saved.
            Intent intent = new Intent();
            intent.setAction("com.example.suara.burung.belibis.budidaya.burung.belibis.Audio183479.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("com.example.suara.burung.belibis.budidaya.burung.belibis.PlaylistManager.extra.FILENAME", f);
            sendBroadcast(intent);
            return;
         } catch (IOException e) {
            e.printStackTrace();
         }
      }
      // This is reached for a null playlist, a null or empty file name, or an IOException. A
      // successful save returns earlier.
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(f, null);
   }

   /**
    * Updates the <tt>status</tt> variable and stores it in the shared
    * preferences so that it can be read with {@link #readStatus(ContextWrapper)}.
    *
    * @param s the new <tt>status</tt>
    */
   private void setStatus(PlaylistStatus s) {
      status = s;
      SharedPreferences p = getSharedPreferences("com.example.suara.burung.belibis.budidaya.burung.belibis.Audio183479.PlaylistManager", Context.MODE_PRIVATE);
      if (p != null) {
         SharedPreferences.Editor editor = p.edit();
         if (editor != null) {
            editor.putString("STATUS", status.name());
            // commit() writes synchronously, so readStatus() calls from other components see the
            // new value as soon as this returns.
            editor.commit();
         }
      }
   }

   /**
    * Broadcasts an <tt>ERROR</tt> intent carrying the current status and,
    * when given, the file name and the playlist ID.
    *
    * @param filename   the playlist file name, or <tt>null</tt>
    * @param playlistId the playlist ID, or <tt>null</tt>
    */
   private void broadcastError(String filename, String playlistId) {
      Intent intent = new Intent();
      intent.setAction("com.example.suara.burung.belibis.budidaya.burung.belibis.Audio183479.PlaylistManager.broadcast.ERROR");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra("com.example.suara.burung.belibis.budidaya.burung.belibis.PlaylistManager.extra.STATUS", status.name());
      if (filename != null) {
         intent.putExtra("com.example.suara.burung.belibis.budidaya.burung.belibis.PlaylistManager.extra.FILENAME", filename);
      }
      if (playlistId != null) {
         intent.putExtra("com.example.suara.burung.belibis.budidaya.burung.belibis.PlaylistManager.extra.PLAYLIST_ID", playlistId);
      }
      sendBroadcast(intent);
   }

   /**
    * @param c the {@link android.content.Context}
    * @return    <tt>true</tt> if the stored status is
    * {@link PlaylistStatus#EXPANDING}
    */
   static boolean isExpanding(ContextWrapper c) {
      return (readStatus(c) == PlaylistStatus.EXPANDING);
   }

   /**
    * @param c the {@link android.content.Context}
    * @return    <tt>true</tt> if the stored status is
    * {@link PlaylistStatus#LOADING} or {@link PlaylistStatus#EXPANDING}
    */
   static boolean isLoadingOrExpanding(ContextWrapper c) {
      PlaylistStatus status = readStatus(c);
      return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
   }

   /**
    * @param c the {@link android.content.Context}
    * @return <tt>true</tt> if the stored status is {@link PlaylistStatus#SAVING}
    * or {@link PlaylistStatus#EXPANDING}
    */
   static boolean isSavingOrExpanding(ContextWrapper c) {
      PlaylistStatus status = readStatus(c);
      return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
   }

   @Override
   public void onCreate() {
      super.onCreate();
   }

   @Override
   public void onDestroy() {
      // Cancel any loading or expanding that is still in progress.
      if (status != PlaylistStatus.SAVING) {
         if (loader != null && (loader.isPending() || loader.isRunning())) {
            loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCEL;
         }
      }
      if (expander != null && (expander.isPending() || expander.isRunning())) {
         expander.cancel();
      }
      super.onDestroy();
   }

   @Override
   protected void onHandleIntent(Intent intent) {
      if (intent != null) {
         final String action = intent.getAction();
         if ("com.example.suara.burung.belibis.budidaya.burung.belibis.Audio183479.PlaylistManager.action.LOAD".equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra("com.example.suara.burung.belibis.budidaya.burung.belibis.PlaylistManager.extra.FILENAME");
            // The default maximum age is one day (24 × 60 × 60 × 1000 ms).
            long maxAge = intent.getLongExtra("com.example.suara.burung.belibis.budidaya.burung.belibis.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
            if (filename != null && !"".equals(filename)) {
               Playlist playlist = loadPlaylist(filename, maxAge);
               // Cancellation is checked before the result. A load that was cancelled is reported
               // as CANCELLED_LOADING even if a playlist was read.
               if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                  setStatus(PlaylistStatus.CANCELLED_LOADING);
                  broadcastError(filename, null);
               } else if (playlist != null) {
                  if (playlist != null) {
                     Intent i = new Intent();
                     i.setAction("com.example.suara.burung.belibis.budidaya.burung.belibis.Audio183479.PlaylistManager.broadcast.PLAYLIST_LOADED");
                     i.addCategory(Intent.CATEGORY_DEFAULT);
                     // The shared playlist is replaced before the broadcast is sent, so receivers
                     // calling getCurrentPlaylist() see the new one.
                     currentPlaylist = playlist;
                     i.putExtra("com.example.suara.burung.belibis.budidaya.burung.belibis.PlaylistManager.extra.FILENAME", filename);
                     sendBroadcast(i);
                  }
               } else {
                  Intent i = new Intent();
                  i.setAction("com.example.suara.burung.belibis.budidaya.burung.belibis.Audio183479.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                  i.addCategory(Intent.CATEGORY_DEFAULT);
                  // The status sent here is the one left by loadPlaylist(), such as NOT_FOUND,
                  // STALE or ERROR_LOADING.
                  i.putExtra("com.example.suara.burung.belibis.budidaya.burung.belibis.PlaylistManager.extra.STATUS", status.name());
                  i.putExtra("com.example.suara.burung.belibis.budidaya.burung.belibis.PlaylistManager.extra.FILENAME", filename);
                  sendBroadcast(i);
               }
            } else {
               setStatus(PlaylistStatus.ERROR_LOADING);
               broadcastError(filename, null);
            }
         } else if ("com.example.suara.burung.belibis.budidaya.burung.belibis.Audio183479.PlaylistManager.action.EXPAND".equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            Playlist p = currentPlaylist;
            if (p != null) {
               // The ID is kept in a local so error broadcasts name the playlist that was being
               // expanded, even if the shared playlist changes.
               String playlistId = p.id; // For use with broadcastError().
               // All four array IDs must be supplied. 0 is never a valid resource ID, so
               // getStringArray() would throw Resources.NotFoundException.
               final int filesResId = intent.getIntExtra("com.example.suara.burung.belibis.budidaya.burung.belibis.PlaylistManager.extra.FILES_RES_ID", 0);
               final int titlesResId = intent.getIntExtra("com.example.suara.burung.belibis.budidaya.burung.belibis.PlaylistManager.extra.TITLES_RES_ID", 0);
               final int descriptionsResId = intent.getIntExtra("com.example.suara.burung.belibis.budidaya.burung.belibis.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
               final int trackTypesResId = intent.getIntExtra("com.example.suara.burung.belibis.budidaya.burung.belibis.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
               String filename = intent.getStringExtra("com.example.suara.burung.belibis.budidaya.burung.belibis.PlaylistManager.extra.FILENAME");
               // Auto-save needs both the flag and a non-empty file name.
               boolean willAutoSave = (filename != null && !"".equals(filename) && intent.getBooleanExtra("com.example.suara.burung.belibis.budidaya.burung.belibis.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
               Playlist pExpanded = null;
               if (cancelled) {
                  setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  broadcastError(null, p.id);
                  return;
               } else if (p != null) {
                  Resources r = getResources();
                  if (r != null) {
                     expander = new Playlist.PlaylistBuilder(p.id, p.title);
                     if (expander != null) {
                        String[] files = r.getStringArray(filesResId);
                        String[] titles = r.getStringArray(titlesResId);
                        String[] descriptions = r.getStringArray(descriptionsResId);
                        String[] trackTypes = r.getStringArray(trackTypesResId);
                        expander.creator = p.creator;
                        expander.description = p.description;
                        expander.info = p.info;
                        expander.image = p.image;
                        pExpanded = expander.addTracks(files, titles, descriptions, trackTypes).build();
                     }
                  }
               }
               // Expander was cancelled
               if (expander != null && expander.isCancelled()) {
                  setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  broadcastError(null, playlistId);
               }
               // Expander failed
               else if (pExpanded == null) {
                  setStatus(PlaylistStatus.ERROR_EXPANDING);
                  broadcastError(null, playlistId);
               }
               // Expander completed. Broadcast the results.
               else {
                  setStatus(PlaylistStatus.EXPANDED);
                  if (pExpanded != null) {
                     Intent i = new Intent();
                     i.setAction("com.example.suara.burung.belibis.budidaya.burung.belibis.Audio183479.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                     i.addCategory(Intent.CATEGORY_DEFAULT);
                     // The shared playlist is set before broadcasting, for the same reason as
                     // after a load.
                     currentPlaylist = pExpanded;
                     i.putExtra("com.example.suara.burung.belibis.budidaya.burung.belibis.PlaylistManager.extra.PLAYLIST_ID", pExpanded.id);
                     sendBroadcast(i);
                  }
                  // Save the expanded playlist if requested.
                  if (willAutoSave) {
                     savePlaylist(pExpanded, filename);
                  }
               }
            } else {
               setStatus(PlaylistStatus.ERROR_EXPANDING);
               broadcastError(null, null);
            }
         } else if ("com.example.suara.burung.belibis.budidaya.burung.belibis.Audio183479.PlaylistManager.action.SAVE".equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            String filename = intent.getStringExtra("com.example.suara.burung.belibis.budidaya.burung.belibis.PlaylistManager.extra.FILENAME");
            savePlaylist(currentPlaylist, filename);
         } else if ("com.example.suara.burung.belibis.budidaya.burung.belibis.Audio183479.PlaylistManager.action.CANCEL".equals(action)) {
            // CANCEL is handled in onStartCommand().
         }
      }
   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      if (intent != null) {
         String action = intent.getAction();
         // CANCEL is handled right away instead of waiting in the
         // onHandleIntent() queue.
         if ("com.example.suara.burung.belibis.budidaya.burung.belibis.Audio183479.PlaylistManager.action.CANCEL".equals(action)) {
            // This runs on the main thread while onHandleIntent() may be busy on the worker
            // thread, so the flag is volatile. Once it is set, later LOAD and EXPAND intents
            // handled by this instance report cancellation.
            cancelled = true;
            if (loader != null) {
               loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCEL;
            }
            if (expander != null) {
               expander.cancel();
            }
            stopSelf();
         }
      }
      // The CANCEL intent is still queued by IntentService, and onHandleIntent() ignores it when
      // it arrives.
      return super.onStartCommand(intent, flags, startId);
   }
}
