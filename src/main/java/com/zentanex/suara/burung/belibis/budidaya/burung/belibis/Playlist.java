/*
 * Holds an immutable playlist and the two jobs that produce one. PlaylistBuilder gathers tracks
 * from parallel resource arrays and builds the playlist. PlaylistLoader either reads a JSON file
 * from internal storage with load and turns it into a playlist with read, or writes a given
 * playlist with save. toJson and fromJson fix the file format that both directions share. Both
 * jobs move through PENDING, RUNNING and DONE and can be cancelled from another thread through
 * volatile fields.
 */
package com.zentanex.suara.burung.belibis.budidaya.burung.belibis;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A playlist: its header fields and its tracks. It is stored as JSON in the app's internal
 * storage by PlaylistLoader and made from resource arrays by PlaylistBuilder.
 */
public class Playlist {
	public final String id;
	public final String title;
	public final String description;
	public final String image;
	public final String creator;
	public final String info;
	public final List<AudioItem> tracks;

	Playlist(String id, String title, String description, String image, String creator, String info,
			List<AudioItem> tracks) {
		this.id = id;
		this.title = title;
		this.description = description;
		this.image = image;
		this.creator = creator;
		this.info = info;
		// The tracks are copied and then wrapped, so later additions to the builder's list never
		// reach a playlist that is already built.
		this.tracks = Collections.unmodifiableList(new ArrayList<AudioItem>(tracks));
	}

	// A job is created pending, runs, and is then done
	private enum State { PENDING, RUNNING, DONE }

	/**
	 * Loads a playlist file (load, then read) or saves a playlist to one (save). cancelMode may be
	 * set from another thread; a load that sees it stops reading.
	 */
	public static class PlaylistLoader {
		public enum CancelMode { NONE, CANCEL }

		public volatile CancelMode cancelMode = CancelMode.NONE;
		// Modification time of the file loaded, in milliseconds
		public long lastModified;

		private volatile State state = State.PENDING;
		private volatile boolean error;
		/**
		 * This is either given to the constructor or filled by read from json; once it is set,
		 * read returns it without parsing.
		 */
		private Playlist playlist;
		private String json;

		public PlaylistLoader() {
		}

		public PlaylistLoader(Playlist playlist) {
			this.playlist = playlist;
		}

		/**
		 * Reads the file from internal storage and records its modification time.
		 *
		 * @throws java.io.FileNotFoundException when the file does not exist
		 * @throws IOException when it cannot be read
		 */
		public void load(Context context, String filename) throws IOException {
			state = State.RUNNING;
			try {
				// The time is taken before reading. For a missing file, File.lastModified gives 0,
				// and openFileInput then throws FileNotFoundException.
				lastModified = context.getFileStreamPath(filename).lastModified();
				ByteArrayOutputStream content = new ByteArrayOutputStream();
				InputStream in = context.openFileInput(filename);
				try {
					byte[] buffer = new byte[8192];
					int count;
					while (!isCancelled() && (count = in.read(buffer)) != -1) {
						content.write(buffer, 0, count);
					}
				} finally {
					in.close();
				}
				// A cancelled load leaves json null, so read then returns null instead of a
				// partial playlist.
				json = isCancelled() ? null : content.toString("UTF-8");
			} catch (IOException e) {
				error = true;
				throw e;
			} finally {
				// DONE is set on success, cancel and failure alike, so isRunning turns false in
				// every case.
				state = State.DONE;
			}
		}

		/**
		 * Parses what load read, or returns the playlist this loader was made with.
		 *
		 * @throws IOException when the file is no playlist
		 */
		public Playlist read(Context context) throws IOException {
			// Parsing happens at most once, and later calls return the stored playlist. With no
			// load, or after a cancelled one, read returns null.
			if (playlist == null && json != null) {
				try {
					playlist = fromJson(new JSONObject(json));
				} catch (JSONException e) {
					error = true;
					throw new IOException(e);
				}
			}
			return playlist;
		}

		/**
		 * Writes the playlist as JSON to the file in internal storage.
		 */
		public void save(Context context, String filename) throws IOException {
			state = State.RUNNING;
			try {
				byte[] content = toJson(playlist).toString().getBytes("UTF-8");
				OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
				try {
					out.write(content);
				} finally {
					out.close();
				}
			} catch (IOException | JSONException e) {
				error = true;
				// A JSONException is wrapped so that callers only have to handle one exception
				// type.
				throw e instanceof IOException ? (IOException) e : new IOException(e);
			} finally {
				state = State.DONE;
			}
		}

		public boolean isCancelled() {
			return cancelMode != CancelMode.NONE;
		}

		public boolean hasError() {
			return error;
		}

		public boolean isPending() {
			return state == State.PENDING;
		}

		public boolean isRunning() {
			return state == State.RUNNING;
		}
	}

	/**
	 * Makes a playlist from a header and the tracks' resource arrays. cancel() may be called from
	 * another thread; build() then returns null.
	 */
	public static class PlaylistBuilder {
		private final String id;
		private final String title;
		public String description = "";
		public String image = "";
		public String creator = "";
		public String info = "";

		private final List<AudioItem> tracks = new ArrayList<AudioItem>();
		private volatile State state = State.PENDING;
		private volatile boolean cancelled;

		public PlaylistBuilder(String id, String title) {
			this.id = id;
			this.title = title;
		}

		/**
		 * Adds one track for each index of the arrays.
		 */
		public PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
			state = State.RUNNING;
			// Adding stops as soon as cancel is seen. titles, descriptions and types must each be
			// at least as long as files, or indexing them throws.
			for (int i = 0; i < files.length && !cancelled; i++) {
				// Built tracks start with an empty duration.
				tracks.add(new AudioItem(files[i], titles[i], descriptions[i], types[i], ""));
			}
			return this;
		}

		/**
		 * @return the playlist, or null once cancelled
		 */
		public Playlist build() {
			state = State.DONE;
			return cancelled ? null : new Playlist(id, title, description, image, creator, info, tracks);
		}

		public void cancel() {
			cancelled = true;
		}

		public boolean isCancelled() {
			return cancelled;
		}

		public boolean isPending() {
			return state == State.PENDING;
		}

		public boolean isRunning() {
			return state == State.RUNNING;
		}
	}

	private static JSONObject toJson(Playlist playlist) throws JSONException {
		JSONArray tracks = new JSONArray();
		for (AudioItem item : playlist.tracks) {
			// org.json drops a key whose value is null, so a null field is simply absent from the
			// file.
			tracks.put(new JSONObject()
					.put("path", item.path)
					.put("title", item.title)
					.put("description", item.description)
					.put("type", item.type)
					.put("duration", item.duration));
		}
		return new JSONObject()
				.put("id", playlist.id)
				.put("title", playlist.title)
				.put("description", playlist.description)
				.put("image", playlist.image)
				.put("creator", playlist.creator)
				.put("info", playlist.info)
				.put("tracks", tracks);
	}

	private static Playlist fromJson(JSONObject json) throws JSONException {
		// tracks, id and each track's path are required and throw JSONException when absent. Every
		// other field falls back to an empty string, so a title saved as null reads back empty.
		JSONArray array = json.getJSONArray("tracks");
		List<AudioItem> tracks = new ArrayList<AudioItem>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject track = array.getJSONObject(i);
			tracks.add(new AudioItem(track.getString("path"), track.optString("title"),
					track.optString("description"), track.optString("type"), track.optString("duration")));
		}
		return new Playlist(json.getString("id"), json.optString("title"), json.optString("description"),
				json.optString("image"), json.optString("creator"), json.optString("info"), tracks);
	}
}
