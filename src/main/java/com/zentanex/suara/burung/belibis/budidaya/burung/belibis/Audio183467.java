/*
 * Audio screen: it asks its playlist manager service to load a saved playlist file and, when none
 * exists, to expand one from the app's resource arrays, then lists the tracks. Tapping a row
 * resolves that track through TrackListenerHost and plays it; the menu stops it, shows its info,
 * or deletes a cached copy. Track info comes back through one of three nested handlers. The first
 * two write the track fields, call applyTrackInfo and swap the waiting dialog 3 for the info
 * dialog 2. The static helpers let those handlers reach the activity's private members.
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
public class Audio183467 extends ActionBarListActivity {
	/**
	 * Prefix for this manager's action and broadcast names; EXTRAS, by contrast, does not include
	 * the screen's name.
	 */
	private static final String MANAGER = "com.zentanex.suara.burung.belibis.budidaya.burung.belibis.Audio183467.PlaylistManager.";
	private static final String EXTRAS = "com.zentanex.suara.burung.belibis.budidaya.burung.belibis.PlaylistManager.extra.";
	/**
	 * LOAD and EXPAND both name this file, and EXPAND also sets SAVE_AFTER_EXPANDING.
	 */
	private static final String PLAYLIST_FILE = "Audio183467_playlist.json";

	// Set by the resolve listener, shown when it reports an error
	String errorMessage;

	// The track info shown by dialog 2
	String trackTitle = "";
	String trackArtist = "";
	String trackAlbum = "";
	String trackYear = "";
	String trackComment = "";
	String trackDescription = "";
	/**
	 * False while a request is pending; onCreateDialog refuses to build dialog 2 until it is true.
	 */
	boolean trackInfoLoaded;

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
			// NOT_LOADED starts an EXPAND from this screen's four resource arrays; ERROR shows a
			// status text; every other matched action means a playlist is ready.
			if ((MANAGER + "broadcast.PLAYLIST_NOT_LOADED").equals(intent.getAction())) {
				startService(expandIntent(Audio183467_PlaylistManager.class, MANAGER + "action.EXPAND", EXTRAS, PLAYLIST_FILE,
						new int[] {R.array.audio183467_files, R.array.audio183467_titles,
								R.array.audio183467_descriptions, R.array.audio183467_track_types}));
			} else if ((MANAGER + "broadcast.ERROR").equals(intent.getAction())) {
				status.setText(R.string.unable_to_load_playlist);
			} else {
				// Both LOADED and EXPANDED land here; the playlist comes from the manager's static
				// holder, not from the intent.
				playlist = Audio183467_PlaylistManager.getCurrentPlaylist();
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
		// The callback shows errorMessage as TrackResolveListener last stored it, which is null
		// until a -3 or -1 error.
		trackListenerHost = new TrackListenerHost(this, () -> status.setText(errorMessage));
		// Registered before LOAD is sent, so the reply to that load reaches this receiver.
		registerAppReceiver(playlistReceiver, playlistFilter(MANAGER + "broadcast."));

		// The placeholder, holding only the playlist id and title, is set only when the manager
		// holds none, so a playlist kept from an earlier visit is reused.
		if (Audio183467_PlaylistManager.getCurrentPlaylist() == null) {
			Audio183467_PlaylistManager.setCurrentPlaylist(new Playlist.PlaylistBuilder(
					getString(R.string.audio183467_playlist_id), getString(R.string.audio183467_title)).build());
		}
		startService(playlistIntent(Audio183467_PlaylistManager.class, MANAGER + "action.LOAD", EXTRAS, PLAYLIST_FILE));
		status.setText(R.string.loading_playlist);
	}

	@Override
	protected void onDestroy() {
		// CANCEL is sent only while the manager reports a load in progress; the receiver is
		// unregistered and the host released in either case.
		if (Audio183467_PlaylistManager.isLoading(this)) {
			startService(new Intent(this, Audio183467_PlaylistManager.class).setAction(MANAGER + "action.CANCEL"));
		}
		unregisterReceiver(playlistReceiver);
		trackListenerHost.release();
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list has no rows until the first LOADED or EXPANDED broadcast sets playlist, so a
		// tap cannot reach this line while playlist is null.
		currentItem = playlist.tracks.get(position);
		status.setText(getString(R.string.loading_track, currentItem.title));
		// A new listener for each tap carries its own item, so a result that arrives later is
		// reported against the row that was tapped.
		trackListenerHost.resolve(currentItem, new TrackResolveListener(this, currentItem));
	}

	// Plays the resolved track
	static void onTrackResolved(Audio183467 audio, AudioItem item, ResolvedTrack track) {
		try {
			// play can throw IOException; the status then names the track that could not be
			// played.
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
		// Track info needs a selected item; Delete shows only when the host reports the selected
		// item cached.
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
		// Cleared before dialog 3 is shown, so any request for dialog 2 in the meantime gets null
		// from onCreateDialog.
		trackInfoLoaded = false;
		showDialog(3);
		// Each handler gets the item chosen now: TrackInfoCallbackImpl takes fetched info,
		// TrackRefreshTask fills from the item alone, TrackInfoFailureTask reports failure.
		trackListenerHost.requestTrackInfo(currentItem, new TrackInfoCallbackImpl(this, currentItem),
				new TrackRefreshTask(this, currentItem), new TrackInfoFailureTask(this));
	}

	// Puts the track info into dialog 2
	static void applyTrackInfo(Audio183467 audio) {
		// Labels and values are paired by index, so both lists must keep the same six-field order.
		audio.trackInfo = audio.describeTrack(new int[] {R.string.label_title, R.string.label_artist, R.string.label_album,
						R.string.label_year, R.string.label_comment, R.string.label_description},
				audio.trackTitle, audio.trackArtist, audio.trackAlbum, audio.trackYear, audio.trackComment,
				audio.trackDescription);
		// Null until dialog 2 is first built. Activity.showDialog then reuses the cached dialog
		// without calling onCreateDialog, so its text must be refreshed here.
		if (audio.trackInfoDialog != null) {
			audio.trackInfoDialog.setMessage(audio.trackInfo);
		}
	}

	// Stops waiting for the track info
	static void cancelTrackInfoTimeout(Audio183467 audio) {
		audio.trackListenerHost.stopTrackInfoTimeout();
	}

	// Forgets the finished track-info request
	static void resetTrackInfoRequest(Audio183467 audio) {
		audio.trackListenerHost.forgetTrackInfoRequest();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Returning null here keeps an empty info dialog from being built and cached before the
		// info arrives.
		if (id == 2 && !trackInfoLoaded) {
			return null;
		}
		Dialog dialog = createTrackInfoDialog(id, trackInfo);
		if (id == 2) {
			// Kept so that applyTrackInfo can update the text of the cached dialog.
			trackInfoDialog = (AlertDialog) dialog;
		}
		// Ids other than 2 and 3 fall back to the superclass.
		return dialog != null ? dialog : super.onCreateDialog(id);
	}

	/**
	 * Resolve callback for one item. Only error codes -3 and -1 store the message on the outer object;
	 * others are ignored.
	 */
	static final class TrackResolveListener implements TrackListenerHost.ResolveListener {
		final Audio183467 outer;
		final AudioItem item;

		TrackResolveListener(final Audio183467 audio, final AudioItem audioItem) {
			this.outer = audio;
			this.item = audioItem;
		}

		@Override
		public final void onResolved(ResolvedTrack track) {
			Audio183467.onTrackResolved(this.outer, this.item, track);
		}

		@Override
		public final void onError(String errorMessage, int errorCode) {
			switch (errorCode) {
				case -3:
				case -1:
					this.outer.errorMessage = errorMessage;
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Handler for fetched info on one item: artist, album and year come from the info, title and
	 * description from the item.
	 */
	static final class TrackInfoCallbackImpl implements TrackInfoCallback {
		final Audio183467 outer;
		final AudioItem item;

		TrackInfoCallbackImpl(final Audio183467 audio, final AudioItem audioItem) {
			this.outer = audio;
			this.item = audioItem;
		}

		@Override
		public final void onTrackInfo(final TrackInfo trackInfo) {
			// Dialog 3 is removed before the fields are filled and dialog 2 is shown last.
			this.outer.removeDialog(3);
			// Stops the request's timeout now that a result has come in.
			Audio183467.cancelTrackInfoTimeout(this.outer);
			this.outer.trackTitle = this.item.title;
			// Null info blanks artist, album and year, so no earlier track's values remain.
			if (trackInfo != null) {
				this.outer.trackArtist = trackInfo.artist;
				this.outer.trackAlbum = trackInfo.album;
				this.outer.trackYear = trackInfo.year;
			} else {
				this.outer.trackArtist = "";
				this.outer.trackAlbum = "";
				this.outer.trackYear = "";
			}
			// The comment line is always blank; TrackInfo supplies no value for it here.
			this.outer.trackComment = "";
			this.outer.trackDescription = this.item.description;
			Audio183467.applyTrackInfo(this.outer);
			// trackInfoLoaded is set before showDialog(2), so the dialog sees the loaded state.
			this.outer.trackInfoLoaded = true;
			Audio183467.resetTrackInfoRequest(this.outer);
			this.outer.showDialog(2);
		}
	}

	/**
	 * Handler for the path without fetched info. It ends in the same state as a null TrackInfo,
	 * except that the request is forgotten before the fields are filled.
	 */
	static final class TrackRefreshTask implements Runnable {
		final Audio183467 outer;
		final AudioItem item;

		TrackRefreshTask(final Audio183467 audio, final AudioItem audioItem) {
			this.outer = audio;
			this.item = audioItem;
		}

		@Override
		public final void run() {
			// Path without fetched info: only the title and description come from the item, and the
			// other fields are blanked.
			this.outer.removeDialog(3);
			Audio183467.cancelTrackInfoTimeout(this.outer);
			Audio183467.resetTrackInfoRequest(this.outer);
			this.outer.trackTitle = this.item.title;
			this.outer.trackArtist = "";
			this.outer.trackAlbum = "";
			this.outer.trackYear = "";
			this.outer.trackComment = "";
			this.outer.trackDescription = this.item.description;
			Audio183467.applyTrackInfo(this.outer);
			this.outer.trackInfoLoaded = true;
			this.outer.showDialog(2);
		}
	}

	/**
	 * Failure handler; trackInfoLoaded stays false, so dialog 2 cannot be built until a later
	 * request succeeds.
	 */
	static final class TrackInfoFailureTask implements Runnable {
		final Audio183467 outer;

		TrackInfoFailureTask(final Audio183467 audio) {
			this.outer = audio;
		}

		@Override
		public final void run() {
			this.outer.removeDialog(3);
			// Removes dialog 3 and shows a long toast; track fields are left unchanged.
			Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
		}
	}
}
