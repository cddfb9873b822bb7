/*
 * Loads its playlist through Audio183479_PlaylistManager and lists the tracks. When the manager
 * reports PLAYLIST_NOT_LOADED, the playlist is built from four resource arrays. A tap resolves the
 * track through the TrackListenerHost, and TrackResolveListener passes the result to
 * handleResolved, which plays it. For error codes -3 and -1 the listener stores the message as
 * errorMessage instead. showTrackInfo clears infoLoaded, shows dialog 3 and hands the host three
 * objects: TrackInfoCallbackImpl fills the six fields from a TrackInfo, TrackRefreshTask fills
 * them from the item alone, and TrackInfoFailureTask shows a toast. The first two rebuild the text
 * with updateTrackViews, set infoLoaded and open dialog 2, which onCreateDialog builds only once
 * infoLoaded is true.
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
public class Audio183479 extends ActionBarListActivity {
	/**
	 * Prefix for both the actions sent to the manager service and the broadcasts it sends back;
	 * the receiver compares full action strings built from it.
	 */
	private static final String MANAGER = "com.example.suara.burung.belibis.budidaya.burung.belibis.Audio183479.PlaylistManager.";
	private static final String EXTRAS = "com.example.suara.burung.belibis.budidaya.burung.belibis.PlaylistManager.extra.";
	/**
	 * The same file name goes with both the LOAD and the EXPAND request.
	 */
	private static final String PLAYLIST_FILE = "Audio183479_playlist.json";

	// Set by the resolve listener, shown when it reports an error
	String errorMessage;

	// The track info shown by dialog 2
	String trackUrl = "";
	String trackTitle = "";
	String trackArtist = "";
	String trackAlbum = "";
	String trackGenre = "";
	String trackName = "";
	/**
	 * Gate for dialog 2: showTrackInfo clears it, the info tasks set it, and onCreateDialog
	 * returns null for id 2 while it is false.
	 */
	boolean infoLoaded;

	private TrackListenerHost trackListenerHost;
	private ListView list;
	private TextView status;
	private Playlist playlist;
	private AudioItem currentItem;
	/**
	 * The message text of dialog 2, rebuilt by updateTrackViews.
	 */
	private CharSequence trackInfo = "";
	/**
	 * Kept so that updateTrackViews can update a dialog 2 that already exists in place.
	 */
	private AlertDialog trackInfoDialog;

	private final BroadcastReceiver playlistReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ((MANAGER + "broadcast.PLAYLIST_NOT_LOADED").equals(intent.getAction())) {
				// The four arrays (files, titles, descriptions, track types) go with the EXPAND
				// action only after PLAYLIST_NOT_LOADED.
				startService(expandIntent(Audio183479_PlaylistManager.class, MANAGER + "action.EXPAND", EXTRAS, PLAYLIST_FILE,
						new int[] {R.array.audio183479_files, R.array.audio183479_titles,
								R.array.audio183479_descriptions, R.array.audio183479_track_types}));
			} else if ((MANAGER + "broadcast.ERROR").equals(intent.getAction())) {
				status.setText(R.string.unable_to_load_playlist);
			} else {
				// Any other action counts as a finished load: the manager's playlist replaces the
				// adapter and the loading text is cleared.
				playlist = Audio183479_PlaylistManager.getCurrentPlaylist();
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
		// The runnable reads errorMessage when it runs, so it shows the message
		// TrackResolveListener stored last for code -3 or -1.
		trackListenerHost = new TrackListenerHost(this, () -> status.setText(errorMessage));
		// Registered before LOAD is started below, so replies to that request can reach the
		// receiver.
		registerAppReceiver(playlistReceiver, playlistFilter(MANAGER + "broadcast."));

		// Seeds the manager with a playlist built only from the id and title strings when it has
		// none yet.
		if (Audio183479_PlaylistManager.getCurrentPlaylist() == null) {
			Audio183479_PlaylistManager.setCurrentPlaylist(new Playlist.PlaylistBuilder(
					getString(R.string.audio183479_playlist_id), getString(R.string.audio183479_title)).build());
		}
		startService(playlistIntent(Audio183479_PlaylistManager.class, MANAGER + "action.LOAD", EXTRAS, PLAYLIST_FILE));
		status.setText(R.string.loading_playlist);
	}

	@Override
	protected void onDestroy() {
		// Cancels a running load or expand, since its reply would arrive after the receiver is
		// unregistered.
		if (Audio183479_PlaylistManager.isLoadingOrExpanding(this)) {
			startService(new Intent(this, Audio183479_PlaylistManager.class).setAction(MANAGER + "action.CANCEL"));
		}
		unregisterReceiver(playlistReceiver);
		trackListenerHost.release();
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes playlist.tracks directly, so the adapter rows must keep the tracks'
		// order.
		currentItem = playlist.tracks.get(position);
		status.setText(getString(R.string.loading_track, currentItem.title));
		trackListenerHost.resolve(currentItem, new TrackResolveListener(this, currentItem));
	}

	// Plays the resolved track
	static void handleResolved(Audio183479 audio, AudioItem item, ResolvedTrack track) {
		try {
			audio.trackListenerHost.play(track);
			// The item passed in, not currentItem, supplies the title, so the status names the
			// track that was resolved.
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
		// Both entries need a tapped track; delete is shown only while the host reports that item
		// as cached.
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
		// infoLoaded is cleared first so that dialog 2 cannot be built from old fields while
		// dialog 3 is up.
		infoLoaded = false;
		showDialog(3);
		trackListenerHost.requestTrackInfo(currentItem, new TrackInfoCallbackImpl(this, currentItem),
				new TrackRefreshTask(this, currentItem), new TrackInfoFailureTask(this));
	}

	// Puts the track info into dialog 2
	static void updateTrackViews(Audio183479 audio) {
		// Labels and values pair by position: url, title, artist, album, genre and name, so adding
		// a field means adding to both lists.
		audio.trackInfo = audio.describeTrack(new int[] {R.string.label_url, R.string.label_title, R.string.label_artist,
						R.string.label_album, R.string.label_genre, R.string.label_name},
				audio.trackUrl, audio.trackTitle, audio.trackArtist, audio.trackAlbum, audio.trackGenre, audio.trackName);
		// This stays null until onCreateDialog builds dialog 2; the text is kept in trackInfo for
		// when that happens.
		if (audio.trackInfoDialog != null) {
			audio.trackInfoDialog.setMessage(audio.trackInfo);
		}
	}

	// Stops waiting for the track info and clears the info of the track before
	static void resetTrackInfo(Audio183479 audio) {
		// Both info tasks call this first, so each one starts filling the six fields from blanks.
		audio.trackListenerHost.stopTrackInfoTimeout();
		audio.trackUrl = "";
		audio.trackTitle = "";
		audio.trackArtist = "";
		audio.trackAlbum = "";
		audio.trackGenre = "";
		audio.trackName = "";
	}

	// Forgets the finished track-info request; the menu shows the track's state anew
	static void refreshInfoViews(Audio183479 audio) {
		audio.trackListenerHost.forgetTrackInfoRequest();
		// invalidateOptionsMenu makes onPrepareOptionsMenu run again, so the delete entry follows
		// the host's current cached state.
		audio.invalidateOptionsMenu();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Returning null for dialog 2 before the info has loaded means no dialog is created.
		if (id == 2 && !infoLoaded) {
			return null;
		}
		// createTrackInfoDialog picks the dialog by id; a null result falls back to the
		// framework's handling.
		Dialog dialog = createTrackInfoDialog(id, trackInfo);
		if (id == 2) {
			trackInfoDialog = (AlertDialog) dialog;
		}
		return dialog != null ? dialog : super.onCreateDialog(id);
	}

	/**
	 * Holds the activity and the item the resolve was started for, so handleResolved names that
	 * item even if another row was tapped later.
	 */
	static final class TrackResolveListener implements TrackListenerHost.ResolveListener {

		/**
		 * Forwards a resolved track to the activity together with the item it was requested for.
		 */
		TrackResolveListener(final Audio183479 audio, final AudioItem item) {
			this.audio = audio;
			this.item = item;
		}

		@Override
		public final void onResolved(final ResolvedTrack track) {
			Audio183479.handleResolved(audio, item, track);
		}

		@Override
		public final void onError(final String message, final int code) {
			// Only codes -3 and -1 store the message. Any other code leaves errorMessage
			// unchanged.
			switch (code) {
				case -3:
				case -1:
					// The message is only stored here; the runnable given to the host in onCreate
					// puts it in the status line.
					audio.errorMessage = message;
					break;

				default:
					break;
			}
		}

		private final Audio183479 audio;
		private final AudioItem item;
	}

	/**
	 * Bound to the item at request time, so trackUrl and trackName come from that item rather than
	 * from whatever currentItem is later.
	 */
	static final class TrackInfoCallbackImpl implements TrackInfoCallback {

		TrackInfoCallbackImpl(final Audio183479 audio, final AudioItem item) {
			this.audio = audio;
			this.item = item;
		}

		@Override
		public final void onTrackInfo(final TrackInfo trackInfo) {
			// Dismisses dialog 3 and clears old info before filling the new values. A null trackInfo
			// gives empty title, artist and album. Genre is always empty.
			audio.removeDialog(3);
			Audio183479.resetTrackInfo(audio);

			// Under the URL label, an asset-type item shows its asset name, since path holds
			// either an asset name or a URL.
			audio.trackUrl = item.path;
			if (trackInfo != null) {
				audio.trackTitle = trackInfo.title;
				audio.trackArtist = trackInfo.artist;
				audio.trackAlbum = trackInfo.album;
			} else {
				audio.trackTitle = "";
				audio.trackArtist = "";
				audio.trackAlbum = "";
			}
			audio.trackGenre = "";
			// trackName is the playlist title of the item, while trackTitle comes from the fetched
			// info, so the two can differ.
			audio.trackName = item.title;

			Audio183479.updateTrackViews(audio);
			// Set after the track views are updated and before the info views are refreshed; dialog 2
			// opens last.
			audio.infoLoaded = true;

			Audio183479.refreshInfoViews(audio);
			// infoLoaded is already true, so onCreateDialog now builds dialog 2 instead of
			// returning null.
			audio.showDialog(2);
		}

		private final Audio183479 audio;
		private final AudioItem item;
	}

	/**
	 * Fills the info from the item alone: the path and the playlist title, with every metadata
	 * field empty.
	 */
	static final class TrackRefreshTask implements Runnable {

		TrackRefreshTask(final Audio183479 audio, final AudioItem item) {
			this.audio = audio;
			this.item = item;
		}

		@Override
		public final void run() {
			// Fallback when no track info is available. The info views are refreshed before the fields
			// are filled, and every metadata field is set empty.
			audio.removeDialog(3);
			Audio183479.resetTrackInfo(audio);

			Audio183479.refreshInfoViews(audio);
			audio.trackUrl = item.path;
			audio.trackTitle = "";
			audio.trackArtist = "";
			audio.trackAlbum = "";
			audio.trackGenre = "";
			audio.trackName = item.title;

			Audio183479.updateTrackViews(audio);
			// Set before showDialog(2) so that onCreateDialog builds the dialog instead of
			// returning null.
			audio.infoLoaded = true;

			audio.showDialog(2);
		}

		private final Audio183479 audio;
		private final AudioItem item;
	}

	/**
	 * Leaves the fields and infoLoaded untouched and never opens dialog 2; the user gets only the
	 * toast.
	 */
	static final class TrackInfoFailureTask implements Runnable {

		TrackInfoFailureTask(final Audio183479 audio) {
			this.audio = audio;
		}

		@Override
		public final void run() {
			// Dismisses dialog 3 first so the failure toast is not shown under it.
			audio.removeDialog(3);

			Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
		}

		private final Audio183479 audio;
	}
}
