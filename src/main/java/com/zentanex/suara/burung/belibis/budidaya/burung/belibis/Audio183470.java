/*
 * Audio screen: it asks its playlist manager service to LOAD a saved playlist file, or to EXPAND
 * one from resource arrays on a NOT_LOADED broadcast, then lists the tracks. Tapping a row
 * resolves and plays that track through TrackListenerHost; the menu stops it, deletes a cached
 * copy, or shows its info. The nested handlers write the info* fields and call applyTrackInfo,
 * which rebuilds trackInfo and updates dialog 2. trackInfoReady decides when onCreateDialog may
 * build that dialog, and the static helpers give the handlers access to the private host.
 */
package com.zentanex.suara.burung.belibis.budidaya.burung.belibis;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

/**
 * Audio screen: lists its playlist, plays the track chosen and shows its info.
 */
public class Audio183470 extends ActionBarListActivity {
	/**
	 * Prefix for this manager's action and broadcast names; EXTRAS does not include the screen's
	 * name.
	 */
	private static final String MANAGER = "com.zentanex.suara.burung.belibis.budidaya.burung.belibis.Audio183470.PlaylistManager.";
	private static final String EXTRAS = "com.zentanex.suara.burung.belibis.budidaya.burung.belibis.PlaylistManager.extra.";
	/**
	 * The same file is named for LOAD and for EXPAND, and EXPAND also asks for a save afterwards.
	 */
	private static final String PLAYLIST_FILE = "Audio183470_playlist.json";

	// Set by the resolve listener, shown when it reports an error
	String statusMessage;

	// The track info shown by dialog 2
	String infoTitle = "";
	String infoArtist = "";
	String infoAlbum = "";
	String infoYear = "";
	String infoComment = "";
	String infoDescription = "";
	/**
	 * Cleared by showTrackInfo and set by the two success handlers; onCreateDialog reads it.
	 */
	boolean trackInfoReady;

	private TrackListenerHost trackListenerHost;
	private ListView list;
	private TextView status;
	private Playlist playlist;
	private AudioItem currentItem;
	/**
	 * Starts empty, so dialog 2 never receives a null message.
	 */
	private CharSequence trackInfo = "";
	private AlertDialog trackInfoDialog;

	private final BroadcastReceiver playlistReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing playlist file leads to an EXPAND from this screen's four resource arrays,
			// in the order expandIntent expects.
			if ((MANAGER + "broadcast.PLAYLIST_NOT_LOADED").equals(intent.getAction())) {
				startService(expandIntent(Audio183470_PlaylistManager.class, MANAGER + "action.EXPAND", EXTRAS, PLAYLIST_FILE,
						new int[] {R.array.audio183470_files, R.array.audio183470_titles,
								R.array.audio183470_descriptions, R.array.audio183470_track_types}));
			} else if ((MANAGER + "broadcast.ERROR").equals(intent.getAction())) {
				status.setText(R.string.unable_to_load_playlist);
			} else {
				// LOADED and EXPANDED both end here, reading the playlist from the manager's
				// static cache rather than from the intent.
				playlist = Audio183470_PlaylistManager.getCachedPlaylist();
				list.setAdapter(tracksAdapter(playlist));
				status.setText("");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_layout);
		list = (ListView) findViewById(R.id.list);
		status = (TextView) findViewById(R.id.status);
		list.setOnItemClickListener(this);
		// The callback shows statusMessage as last stored by TrackResolveListener; it is null
		// until a -3 or -1 error.
		trackListenerHost = new TrackListenerHost(this, () -> status.setText(statusMessage));
		// Registered before LOAD is sent, so this receiver gets the reply to that load.
		registerAppReceiver(playlistReceiver, playlistFilter(MANAGER + "broadcast."));

		// A title-only placeholder is set only when the cache is empty, so a playlist kept from an
		// earlier visit is reused.
		if (Audio183470_PlaylistManager.getCachedPlaylist() == null) {
			Audio183470_PlaylistManager.setCachedPlaylist(new Playlist.PlaylistBuilder(
					getString(R.string.audio183470_playlist_id), getString(R.string.audio183470_title)).build());
		}
		startService(playlistIntent(Audio183470_PlaylistManager.class, MANAGER + "action.LOAD", EXTRAS, PLAYLIST_FILE));
		status.setText(R.string.loading_playlist);
	}

	@Override
	protected void onDestroy() {
		// CANCEL is sent only while a load or expand is running; unregistering and releasing
		// happen in every case.
		if (Audio183470_PlaylistManager.isLoadingOrExpanding(this)) {
			startService(new Intent(this, Audio183470_PlaylistManager.class).setAction(MANAGER + "action.CANCEL"));
		}
		unregisterReceiver(playlistReceiver);
		trackListenerHost.release();
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows exist only after playlist is set by a LOADED or EXPANDED broadcast, so a tap cannot
		// reach this line while playlist is null.
		currentItem = playlist.tracks.get(position);
		status.setText(getString(R.string.loading_track, currentItem.title));
		// Each tap gets its own listener bound to its item, so a late result is reported against
		// the row tapped.
		trackListenerHost.resolve(currentItem, new TrackResolveListener(this, currentItem));
	}

	// Plays the resolved track
	static void onTrackResolved(Audio183470 audio, AudioItem item, ResolvedTrack track) {
		try {
			// An IOException from play turns into the unable-to-play status for this item.
			audio.trackListenerHost.play(track);
			audio.status.setText(audio.getString(R.string.now_playing, item.title));
		} catch (IOException e) {
			audio.status.setText(audio.getString(R.string.unable_to_play_track, item.title));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.audio_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Info needs a selected item; Delete also needs the host to report that item cached.
		menu.findItem(R.id.menu_track_info).setEnabled(currentItem != null);
		menu.findItem(R.id.menu_delete_download).setVisible(currentItem != null && trackListenerHost.isCached(currentItem));
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_stop:
				trackListenerHost.stop(currentItem);
				status.setText("");
				return true;
			case R.id.menu_track_info:
				showTrackInfo();
				return true;
			case R.id.menu_delete_download:
				trackListenerHost.delete(currentItem);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void showTrackInfo() {
		// Cleared before dialog 3 appears, so dialog 2 cannot be built while this request is
		// pending.
		trackInfoReady = false;
		showDialog(3);
		// All three handlers are bound to the item chosen now, not to whatever is selected when
		// the result arrives.
		trackListenerHost.requestTrackInfo(currentItem, new TrackInfoCallbackImpl(this, currentItem),
				new TrackRefreshTask(this, currentItem), new TrackInfoFailureTask(this));
	}

	// Puts the track info into dialog 2
	static void applyTrackInfo(Audio183470 audio) {
		// describeTrack pairs labels and values by index, so both lists keep the same six-field
		// order.
		audio.trackInfo = audio.describeTrack(new int[] {R.string.label_title, R.string.label_artist, R.string.label_album,
						R.string.label_year, R.string.label_comment, R.string.label_description},
				audio.infoTitle, audio.infoArtist, audio.infoAlbum, audio.infoYear, audio.infoComment, audio.infoDescription);
		// Activity.showDialog reuses a dialog once built, so the text of an existing dialog 2 is
		// updated here instead.
		if (audio.trackInfoDialog != null) {
			audio.trackInfoDialog.setMessage(audio.trackInfo);
		}
	}

	// Stops waiting for the track info
	static void cancelTrackInfoTimeout(Audio183470 audio) {
		audio.trackListenerHost.stopTrackInfoTimeout();
	}

	// Forgets the finished track-info request
	static void resetTrackInfoRequest(Audio183470 audio) {
		audio.trackListenerHost.forgetTrackInfoRequest();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Before the info is ready, dialog 2 is refused rather than built and cached with old
		// text.
		if (id == 2 && !trackInfoReady) {
			return null;
		}
		Dialog dialog = createTrackInfoDialog(id, trackInfo);
		if (id == 2) {
			// Kept so applyTrackInfo can reach the cached dialog.
			trackInfoDialog = (AlertDialog) dialog;
		}
		// Ids other than 2 and 3 go to the superclass.
		return dialog != null ? dialog : super.onCreateDialog(id);
	}

	/**
	 * Passes track resolution on to the activity. Status messages are kept only for codes -3 and -1;
	 * every other code is ignored.
	 */
	static final class TrackResolveListener implements TrackListenerHost.ResolveListener {
		TrackResolveListener(Audio183470 activity, AudioItem audioItem) {
			audio = activity;
			item = audioItem;
		}

		@Override
		public final void onResolved(ResolvedTrack resolvedTrack) {
			Audio183470.onTrackResolved(audio, item, resolvedTrack);
		}

		@Override
		public final void onError(String message, int code) {
			switch (code) {
				case -3:
				case -1:
					audio.statusMessage = message;
					break;
				default:
					break;
			}
		}

		/**
		 * The activity that receives the result; the reference is held for as long as the host
		 * keeps this listener.
		 */
		final Audio183470 audio;
		final AudioItem item;
	}

	/**
	 * Fills the activity's info fields from fetched track info, then swaps dialog 3 for dialog 2.
	 */
	static final class TrackInfoCallbackImpl implements TrackInfoCallback {
		TrackInfoCallbackImpl(Audio183470 activity, AudioItem audioItem) {
			audio = activity;
			item = audioItem;
		}

		@Override
		public final void onTrackInfo(TrackInfo trackInfo) {
			// Dialog 3 is removed first, so it is gone before dialog 2 appears.
			audio.removeDialog(3);
			Audio183470.cancelTrackInfoTimeout(audio);
			audio.infoTitle = item.title;
			// A null result leaves the three info texts empty rather than null. Title and description
			// always come from the item, and the comment is always cleared.
			if (trackInfo != null) {
				audio.infoArtist = trackInfo.artist;
				audio.infoAlbum = trackInfo.album;
				audio.infoYear = trackInfo.year;
			} else {
				audio.infoArtist = "";
				audio.infoAlbum = "";
				audio.infoYear = "";
			}
			audio.infoComment = "";
			audio.infoDescription = item.description;
			Audio183470.applyTrackInfo(audio);
			// Set before showDialog(2), otherwise onCreateDialog would return null for it.
			audio.trackInfoReady = true;
			Audio183470.resetTrackInfoRequest(audio);
			audio.showDialog(2);
		}

		final Audio183470 audio;
		final AudioItem item;
	}

	/**
	 * Gives the same result as the track-info callback with null info, except that
	 * resetTrackInfoRequest runs before the fields are filled rather than after.
	 */
	static final class TrackRefreshTask implements Runnable {
		TrackRefreshTask(Audio183470 activity, AudioItem audioItem) {
			audio = activity;
			item = audioItem;
		}

		@Override
		public final void run() {
			audio.removeDialog(3);
			Audio183470.cancelTrackInfoTimeout(audio);
			// Here the request is forgotten before the fields are written; the fetched-info
			// handler does it after applyTrackInfo.
			Audio183470.resetTrackInfoRequest(audio);
			audio.infoTitle = item.title;
			audio.infoArtist = "";
			audio.infoAlbum = "";
			audio.infoYear = "";
			audio.infoComment = "";
			audio.infoDescription = item.description;
			Audio183470.applyTrackInfo(audio);
			// Set before showDialog(2) for the same reason as in the fetched-info handler.
			audio.trackInfoReady = true;
			audio.showDialog(2);
		}

		final Audio183470 audio;
		final AudioItem item;
	}

	/**
	 * When track info cannot be fetched, closes dialog 3 and shows a long toast.
	 */
	static final class TrackInfoFailureTask implements Runnable {
		TrackInfoFailureTask(Audio183470 activity) {
			audio = activity;
		}

		@Override
		public final void run() {
			// trackInfoReady stays false and the info fields keep their earlier values.
			audio.removeDialog(3);
			Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
		}

		final Audio183470 audio;
	}
}
