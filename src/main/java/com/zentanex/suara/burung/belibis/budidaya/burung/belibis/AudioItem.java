/*
 * One playlist track. Every field except duration is fixed when the item is built.
 */
package com.zentanex.suara.burung.belibis.budidaya.burung.belibis;

/**
 * One track of a playlist.
 */
public class AudioItem {
	static final String TYPE_ASSET = "asset";

	// Asset name, or http(s) URL
	public final String path;
	public final String title;
	public final String description;
	// "asset" or "url"
	public final String type;
	// "" until the track has been prepared once, then e.g. "0:42"
	public String duration;

	AudioItem(String path, String title, String description, String type, String duration) {
		this.path = path;
		this.title = title;
		this.description = description;
		this.type = type;
		this.duration = duration;
	}

	boolean isAsset() {
		// Any type other than exactly "asset", null included, counts as not an asset.
		return TYPE_ASSET.equals(type);
	}
}
