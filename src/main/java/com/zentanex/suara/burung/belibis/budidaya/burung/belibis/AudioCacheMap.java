/*
 * Backs CacheStore with a HashMap from URI string to CacheItem. Setters go through entry, which
 * creates an entry on first write. Getters return a new CacheItem.empty() for unknown keys and add
 * nothing, so contains turns true only after a write. Parceling writes just the map, so the
 * listener is not carried across. File helpers take names from the URI's last path segment and
 * place new cache files in "audio_cache" under the app's files folder.
 */
package com.zentanex.suara.burung.belibis.budidaya.burung.belibis;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

/**
 * The audio cache: one CacheItem per URI. It travels to and from AudioCacheSaver and
 * AudioCacheLoader as a Parcelable, and they store its entries as a serialized map.
 */
public class AudioCacheMap implements CacheStore, Parcelable {

    static final AudioCacheMap EMPTY = new AudioCacheMap();

    public static final Creator<AudioCacheMap> CREATOR = new Creator<AudioCacheMap>() {
        @Override
        @SuppressWarnings("unchecked")
        public AudioCacheMap createFromParcel(Parcel source) {
            // The map is read back as it was written; the new instance starts with no listener.
            return new AudioCacheMap((HashMap<String, CacheItem>) source.readSerializable());
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };

    private final HashMap<String, CacheItem> items;
    private CacheListener listener;

    public AudioCacheMap() {
        this(new HashMap<String, CacheItem>());
    }

    /**
     * The given map is kept, not copied, so changes through this store show up in it.
     */
    AudioCacheMap(HashMap<String, CacheItem> items) {
        this.items = items;
    }

    /**
     * Returns the live map, which AudioCacheSaver serializes whole.
     */
    HashMap<String, CacheItem> items() {
        return items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(items);
    }

    // The entry of the key, added when missing
    private CacheItem entry(String key) {
        CacheItem item = items.get(key);
        if (item == null) {
            item = new CacheItem();
            items.put(key, item);
        }
        return item;
    }

    @Override
    public CacheItem getItem(String key) {
        CacheItem item = items.get(key);
        // Unknown keys get a new empty item on each call, so setting fields on that item stores
        // nothing.
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public void setQueuePosition(String key, int persistentQueuePosition) {
        entry(key).queuePosition = persistentQueuePosition;
    }

    @Override
    public void setQueuePositionAndStatus(String key, int persistentQueuePosition, CacheItem.CacheStatus status) {
        // The position is set before the status, so a listener that reads the entry already sees
        // the new position.
        setQueuePosition(key, persistentQueuePosition);
        setStatus(key, status);
    }

    @Override
    public void setStatus(String key, CacheItem.CacheStatus status) {
        entry(key).status = status;
        // Only status changes reach the listener; queue position, cached flag and file changes are
        // silent.
        if (listener != null) {
            listener.onStatusChanged(key, status);
        }
    }

    @Override
    public boolean contains(String key) {
        return items.containsKey(key);
    }

    @Override
    public boolean isCached(String key) {
        // False for unknown keys, since the empty item's cached flag is false.
        return getItem(key).cached;
    }

    @Override
    public void setListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public CacheItem.CacheStatus getStatus(String key) {
        return getItem(key).status;
    }

    @Override
    public void setCached(String key, boolean cached) {
        entry(key).cached = cached;
    }

    @Override
    public void setCacheFile(String key, String cacheFile) {
        entry(key).cacheFile = cacheFile;
    }

    @Override
    public String getCacheFile(String key) {
        return getItem(key).cacheFile;
    }

    /**
     * The last segment of the URI, e.g. "b.wav" for http://host/a/b.wav?x=1.
     */
    @Override
    public String getFileName(String key) {
        // getLastPathSegment gives null when the URI has no path segment, which becomes "".
        String name = Uri.parse(key).getLastPathSegment();
        return name != null ? name : "";
    }

    /**
     * A new, unique path in the cache folder that keeps the extension of the URI's file.
     */
    @Override
    public String generateCacheFile(String key) {
        String name = getFileName(key);
        int dot = name.lastIndexOf('.');
        return new File(getCacheDirPath(), UUID.randomUUID() + (dot >= 0 ? name.substring(dot) : "")).getPath();
    }

    @Override
    public String getCacheDirPath() {
        // This only builds the path; the folder is not created here.
        return new File(AndromoApplication.getAppContext().getFilesDir(), "audio_cache").getPath();
    }
}
