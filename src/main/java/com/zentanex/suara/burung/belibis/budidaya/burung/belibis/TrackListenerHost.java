/*
 * Turns audio items into playable tracks for one screen and plays them. resolve answers an asset
 * at once. A url item is parked in pending and handed to the bound AudioCacheService, whose
 * broadcasts come back to receiver; receiver matches them to pending by URI and answers the
 * listener. service stays null until onServiceConnected, so url work asked for before the binding
 * completes fails. stop removes an item from pending, and that is how a later broadcast for it
 * gets ignored.
 */
package com.zentanex.suara.burung.belibis.budidaya.burung.belibis;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Pair;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * A screen's way to its tracks: an asset track resolves at once, a url track through the audio
 * cache (AudioCacheService, bound while the screen lives), which downloads it when it is not
 * cached yet. It plays the resolved track and reads a track's info. The screen creates it in
 * onCreate and releases it in onDestroy.
 */
final class TrackListenerHost {
	private static final String PACKAGE = "com.zentanex.suara.burung.belibis.budidaya.burung.belibis";
	private static final String CACHE_FILE = PACKAGE + "_cache.dat";
	private static final String BROADCAST_ALREADY_IN_CACHE = PACKAGE + ".AudioCache.broadcast.ALREADY_IN_CACHE";
	private static final String BROADCAST_DOWNLOADED = PACKAGE + ".AudioCache.broadcast.DOWNLOADED";
	private static final String BROADCAST_STATUS_CHANGE = PACKAGE + ".AudioCache.broadcast.STATUS_CHANGE";

	interface ResolveListener {
		void onResolved(ResolvedTrack track);

		void onError(String message, int code);
	}

	private final AndromoActivity screen;
	private final Runnable onError;
	// The url tracks being downloaded, by URI
	private final Map<String, Pair<AudioItem, ResolveListener>> pending = new HashMap<>();
	private AudioCacheService service;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private MediaPlayer player;
	private Runnable trackInfoTimeout;
	private AsyncTask<?, ?, ?> trackInfoRequest;

	private final ServiceConnection connection = new ServiceConnection() {
		@Override
		@SuppressWarnings("unchecked")
		public void onServiceConnected(ComponentName name, IBinder binder) {
			service = ((CacheBinder<AudioCacheService>) binder).getService();
			// The cache's data file is requested as soon as the binding completes.
			service.request(CACHE_FILE);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			service = null;
		}
	};

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (BROADCAST_STATUS_CHANGE.equals(intent.getAction())) {
				// Only an ERROR status ends a pending request; other status changes leave it
				// waiting for its download broadcast.
				Pair<AudioItem, ResolveListener> request = pending.get(intent.getStringExtra(PACKAGE + ".extra.FILE"));
				if (request != null && CacheItem.CacheStatus.ERROR.name().equals(intent.getStringExtra(PACKAGE + ".extra.STATUS"))) {
					pending.remove(request.first.path);
					fail(request.second, screen.getString(R.string.unable_to_download_track, request.first.title), -1);
				}
			} else {
				// ALREADY_IN_CACHE and DOWNLOADED both arrive here. A URI that is no longer
				// pending, such as one that was stopped, is ignored, and TO_PATH becomes the file
				// source.
				Pair<AudioItem, ResolveListener> request = pending.remove(intent.getStringExtra(PACKAGE + ".extra.FROM_URI"));
				if (request != null) {
					request.second.onResolved(new ResolvedTrack(request.first, intent.getStringExtra(PACKAGE + ".extra.TO_PATH"), false));
				}
			}
		}
	};

	/**
	 * @param onError run after a listener has been told of an error
	 */
	TrackListenerHost(AndromoActivity screen, Runnable onError) {
		this.screen = screen;
		this.onError = onError;
		// Binding and registering here must be undone by release, or the screen keeps holding the
		// connection and the receiver.
		screen.bindService(new Intent(screen, AudioCacheService.class), connection, Context.BIND_AUTO_CREATE);
		IntentFilter filter = new IntentFilter(BROADCAST_ALREADY_IN_CACHE);
		filter.addAction(BROADCAST_DOWNLOADED);
		filter.addAction(BROADCAST_STATUS_CHANGE);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		screen.registerAppReceiver(receiver, filter);
	}

	/**
	 * Answers with onResolved once the track can be played: an asset at once, a url track when
	 * it is in the cache. Errors: -1 for a missing track or a failed download, -3 without network.
	 */
	void resolve(AudioItem item, ResolveListener listener) {
		// An empty or null path and an asset that cannot be opened both give -1, and so does a url
		// item while service is still null.
		boolean missing = item.path == null || item.path.isEmpty();
		if (!missing && item.isAsset() && assetExists(item.path)) {
			listener.onResolved(new ResolvedTrack(item, item.path, true));
		} else if (missing || item.isAsset() || service == null) {
			fail(listener, screen.getString(R.string.track_not_found, item.title), -1);
		} else {
			// The entry goes in before download is called, so a broadcast for it already finds it.
			// A second resolve for the same path replaces the first listener, which is then never
			// answered.
			pending.put(item.path, Pair.create(item, listener));
			if (!service.download(item.path, false, true)) {
				pending.remove(item.path);
				fail(listener, screen.getString(R.string.no_network, item.title), -3);
			}
		}
	}

	/**
	 * The track as it can be read now: an asset, or a url track whose file is in the cache;
	 * null for a url track that is not.
	 */
	private ResolvedTrack resolveCached(AudioItem item) {
		if (item.isAsset()) {
			return new ResolvedTrack(item, item.path, true);
		}
		// A url counts as cached only when the service says so and the file is still on disk.
		String file = service != null && service.isCached(item.path) ? service.getCacheFile(item.path) : "";
		return !file.isEmpty() && new File(file).exists() ? new ResolvedTrack(item, file, false) : null;
	}

	boolean isCached(AudioItem item) {
		return !item.isAsset() && resolveCached(item) != null;
	}

	/**
	 * Plays the track in place of the one playing.
	 */
	void play(ResolvedTrack track) throws IOException {
		// stop(null) releases the current player but leaves pending downloads alone.
		stop(null);
		player = track.play(screen);
	}

	/**
	 * Stops playing, and forgets and cancels the item's pending download.
	 */
	void stop(AudioItem item) {
		if (player != null) {
			player.release();
			player = null;
		}
		if (item != null) {
			// Removing the entry turns a DOWNLOADED broadcast that still arrives for this path
			// into a no-op.
			pending.remove(item.path);
			if (service != null) {
				service.cancelDownload(item.path);
			}
		}
	}

	/**
	 * Reads the item's track info in the background for the callback, and runs timeout when it
	 * does not come in time; a url track that is not cached has none to read, and noInfo runs.
	 */
	void requestTrackInfo(AudioItem item, TrackInfoCallback callback, Runnable noInfo, Runnable timeout) {
		ResolvedTrack track = resolveCached(item);
		if (track == null) {
			// noInfo is posted rather than run directly, so it always runs after this call
			// returns.
			handler.post(noInfo);
		} else {
			trackInfoTimeout = timeout;
			// Unless stopTrackInfoTimeout removes it first, timeout runs 10000 ms later.
			handler.postDelayed(timeout, TrackInfo.TIMEOUT_MILLIS);
			trackInfoRequest = TrackInfo.read(screen, track, callback);
		}
	}

	void stopTrackInfoTimeout() {
		handler.removeCallbacks(trackInfoTimeout);
	}

	void forgetTrackInfoRequest() {
		trackInfoRequest = null;
	}

	void delete(AudioItem item) {
		if (service != null) {
			service.deleteCachedFile(item.path);
		}
	}

	void release() {
		// Dropping all callbacks removes any pending noInfo or timeout, and cancelling the task
		// keeps the callback from reaching a destroyed screen.
		handler.removeCallbacksAndMessages(null);
		if (trackInfoRequest != null) {
			trackInfoRequest.cancel(true);
		}
		stop(null);
		pending.clear();
		screen.unregisterReceiver(receiver);
		screen.unbindService(connection);
	}

	private boolean assetExists(String name) {
		try {
			screen.getAssets().openFd(name).close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private void fail(ResolveListener listener, String message, int code) {
		listener.onError(message, code);
		// The listener hears of the error before onError runs.
		onError.run();
	}
}
