/*
 * Pairs an audio item with where its bytes live; play turns that into a started MediaPlayer and
 * writes the measured duration back into the item.
 */
package com.zentanex.suara.burung.belibis.budidaya.burung.belibis;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;
import java.util.Locale;

/**
 * A track ready to play: its item, and the asset name or the file path to play it from.
 */
public class ResolvedTrack {
	public final AudioItem item;
	public final String source;
	public final boolean asset;

	ResolvedTrack(AudioItem item, String source, boolean asset) {
		this.item = item;
		this.source = source;
		this.asset = asset;
	}

	/**
	 * Prepares and starts a player for the track, an asset through its file descriptor, and sets
	 * the item's duration, e.g. "0:42".
	 */
	MediaPlayer play(Context context) throws IOException {
		MediaPlayer player = new MediaPlayer();
		boolean prepared = false;
		try {
			if (asset) {
				AssetFileDescriptor afd = context.getAssets().openFd(source);
				try {
					player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				} finally {
					afd.close();
				}
			} else {
				player.setDataSource(source);
			}
			player.prepare();
			prepared = true;
		} finally {
			// If setDataSource or prepare throws, the player is released before the exception
			// leaves, so no native player is left behind.
			if (!prepared) {
				player.release();
			}
		}
		// Milliseconds are cut to whole seconds, e.g. 125400 becomes 125 and the text 2:05, while
		// a duration of -1 for an unknown length gives 0:00.
		int seconds = player.getDuration() / 1000;
		item.duration = String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60);
		player.start();
		return player;
	}
}
