/*
 * Base activity for every screen here: once a layout is set, it makes the layout's toolbar the
 * action bar, and it holds the helpers the audio screens share. An audio screen builds its
 * playlist manager's requests with playlistIntent and expandIntent, and listens for the replies
 * through playlistFilter and registerAppReceiver. It turns the loaded Playlist into rows with
 * tracksAdapter and builds its dialogs 2 and 3 with createTrackInfoDialog, using text from
 * describeTrack. The helpers keep no state; toolbar is the only field.
 */
package com.zentanex.suara.burung.belibis.budidaya.burung.belibis;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListAdapter;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the app's screens: the layout's toolbar is the action bar and shows the screen's title,
 * and Home closes the screen.
 */
public abstract class AndromoActivity extends AppCompatActivity {

	/**
	 * Null when the layout has no R.id.toolbar view; it is looked up again on every setContentView
	 * call.
	 */
	protected Toolbar toolbar;

	@Override
	public void setContentView(int layoutResID) {
		// The toolbar can only be found after the layout is inflated, so the super call must come
		// first.
		super.setContentView(layoutResID);

		// Set up toolbar
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}
		// This step runs even without a toolbar, so an action bar supplied some other way still
		// gets the title and the Up arrow.
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(getTitle());
			// The first screen of the task has nothing to go up to.
			actionBar.setDisplayHomeAsUpEnabled(!isTaskRoot());
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returning true marks the Home press as handled; any other item goes to the superclass.
		if (item.getItemId() == android.R.id.home) {
			// Pressing Home button closes this activity
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Registers a receiver for the app's own broadcasts; from TIRAMISU on it is not exported.
	 */
	void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// RECEIVER_NOT_EXPORTED and the three-argument call exist only from API 33, so older
		// versions take the two-argument call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	// The audio screens' shared parts

	/**
	 * A playlist manager's action on a playlist file; extras is the prefix of its extras' names.
	 */
	Intent playlistIntent(Class<?> manager, String action, String extras, String fileName) {
		// Example: extras "p.extra." and file "a.json" give an extra named "p.extra.FILENAME"
		// holding "a.json"; the action string is set exactly as passed.
		return new Intent(this, manager).setAction(action).putExtra(extras + "FILENAME", fileName);
	}

	/**
	 * The manager's EXPAND from the arrays {files, titles, descriptions, track types}, saved to
	 * the file afterwards.
	 */
	Intent expandIntent(Class<?> manager, String action, String extras, String fileName, int[] arrays) {
		// arrays must hold at least four resource ids in the fixed order files, titles,
		// descriptions, track types; a shorter array throws ArrayIndexOutOfBoundsException before
		// the intent is returned.
		return playlistIntent(manager, action, extras, fileName)
				.putExtra(extras + "FILES_RES_ID", arrays[0])
				.putExtra(extras + "TITLES_RES_ID", arrays[1])
				.putExtra(extras + "DESCRIPTIONS_RES_ID", arrays[2])
				.putExtra(extras + "TRACK_TYPES_RES_ID", arrays[3])
				.putExtra(extras + "SAVE_AFTER_EXPANDING", true);
	}

	/**
	 * The manager's LOADED, NOT_LOADED, EXPANDED and ERROR broadcasts; broadcasts is the prefix
	 * of their names.
	 */
	IntentFilter playlistFilter(String broadcasts) {
		// With prefix "m.broadcast." the filter matches m.broadcast.PLAYLIST_LOADED,
		// PLAYLIST_NOT_LOADED and PLAYLIST_EXPANDED, but the error action is m.broadcast.ERROR,
		// without the PLAYLIST_ part.
		IntentFilter filter = new IntentFilter(broadcasts + "PLAYLIST_LOADED");
		filter.addAction(broadcasts + "PLAYLIST_NOT_LOADED");
		filter.addAction(broadcasts + "PLAYLIST_EXPANDED");
		filter.addAction(broadcasts + "ERROR");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		return filter;
	}

	/**
	 * The rows of a playlist: each track's title and description.
	 */
	ListAdapter tracksAdapter(Playlist playlist) {
		// One map per track in playlist order, so list position i is tracks index i; the screens'
		// onItemClick depend on this.
		List<Map<String, String>> rows = new ArrayList<>();
		for (AudioItem item : playlist.tracks) {
			Map<String, String> row = new HashMap<>();
			row.put("title", item.title);
			row.put("description", item.description);
			rows.add(row);
		}
		// The keys "title" and "description" fill text1 and text2 of the platform's two-line row.
		return new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[] {"title", "description"}, new int[] {android.R.id.text1, android.R.id.text2});
	}

	/**
	 * Dialog 3 tells that the track info is being read, dialog 2 shows it.
	 */
	Dialog createTrackInfoDialog(int id, CharSequence info) {
		// Any id other than 2 or 3 gives null, which the caller hands on to the superclass.
		if (id == 3) {
			ProgressDialog progress = new ProgressDialog(this);
			progress.setIndeterminate(true);
			progress.setMessage(getString(R.string.getting_track_info));
			return progress;
		}
		if (id == 2) {
			// info is read once when the dialog is built; after that, only AlertDialog.setMessage
			// changes the text shown.
			return new AlertDialog.Builder(this)
					.setTitle(R.string.track_info)
					.setMessage(info)
					.setPositiveButton(android.R.string.ok, null)
					.create();
		}
		return null;
	}

	/**
	 * One line for each field: its label, then its value.
	 */
	CharSequence describeTrack(int[] labels, String... values) {
		StringBuilder text = new StringBuilder();
		// labels drives the loop, so values needs at least as many entries, and a null value
		// prints as empty. Example: labels for Title and Year with values "Duck", null give
		// "Title: Duck\nYear: ".
		for (int i = 0; i < labels.length; i++) {
			text.append(i > 0 ? "\n" : "").append(getString(labels[i])).append(": ").append(values[i] != null ? values[i] : "");
		}
		// The builder itself is returned as the CharSequence.
		return text;
	}
}
