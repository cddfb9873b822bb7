/*
 * Reads title, artist, album, year and genre from a resolved track off the main thread and returns
 * them through a TrackInfoCallback. read starts an AsyncTask whose background step calls readTags,
 * and onPostExecute delivers the result on the main thread.
 */
package com.zentanex.suara.burung.belibis.budidaya.burung.belibis;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * The tags of a track, read with MediaMetadataRetriever.
 */
public class TrackInfo {
	// How long a screen waits for the info before it gives up
	static final long TIMEOUT_MILLIS = 10000;

	public final String title;
	public final String artist;
	public final String album;
	public final String year;
	public final String genre;

	TrackInfo(String title, String artist, String album, String year, String genre) {
		this.title = title;
		this.artist = artist;
		this.album = album;
		this.year = year;
		this.genre = genre;
	}

	/**
	 * Reads the track's tags in the background and hands them to the callback on the main
	 * thread, null when none could be read.
	 */
	static AsyncTask<Void, Void, TrackInfo> read(final Context context, final ResolvedTrack track,
			final TrackInfoCallback callback) {
		// Cancelling the returned task keeps onPostExecute, and with it the callback, from
		// running.
		return new AsyncTask<Void, Void, TrackInfo>() {
			@Override
			protected TrackInfo doInBackground(Void... none) {
				return readTags(context, track);
			}

			@Override
			protected void onPostExecute(TrackInfo info) {
				callback.onTrackInfo(info);
			}
		}.execute();
	}

	private static TrackInfo readTags(Context context, ResolvedTrack track) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			if (track.asset) {
				// An asset is read through its descriptor with a start offset and a length,
				// because it sits inside the package file and has no path of its own.
				AssetFileDescriptor afd = context.getAssets().openFd(track.source);
				try {
					retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				} finally {
					afd.close();
				}
			} else {
				retriever.setDataSource(track.source);
			}
			TrackInfo info = new TrackInfo(tag(retriever, MediaMetadataRetriever.METADATA_KEY_TITLE),
					tag(retriever, MediaMetadataRetriever.METADATA_KEY_ARTIST),
					tag(retriever, MediaMetadataRetriever.METADATA_KEY_ALBUM),
					tag(retriever, MediaMetadataRetriever.METADATA_KEY_YEAR),
					tag(retriever, MediaMetadataRetriever.METADATA_KEY_GENRE));
			// When every tag is missing, the joined text is empty and null is returned, which is
			// the same answer a read that throws gives.
			boolean empty = (info.title + info.artist + info.album + info.year + info.genre).isEmpty();
			return empty ? null : info;
		} catch (IOException | RuntimeException e) {
			return null;
		} finally {
			try {
				// Releasing in finally frees the retriever on success and on failure alike.
				retriever.release();
			} catch (IOException e) {
				// nothing left to release
			}
		}
	}

	private static String tag(MediaMetadataRetriever retriever, int key) {
		String value = retriever.extractMetadata(key);
		// Missing tags become empty strings, so TrackInfo fields are never null.
		return value != null ? value : "";
	}
}
