/*
 * Reads a cache file whose name comes in the FILENAME extra and reports the result by broadcast. A
 * missing file yields a new, empty AudioCacheMap. An existing file is read as a HashMap of
 * CacheItem and wrapped. A read or cast failure, or a missing file name, yields ERROR. The reply
 * always echoes the file name, and only LOADED carries the map.
 */
package com.zentanex.suara.burung.belibis.budidaya.burung.belibis;

import android.app.IntentService;
import android.content.Intent;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.HashMap;

/**
 * Reads the map in FILENAME from internal storage and broadcasts LOADED with it as AUDIO_CACHE
 * (an empty map when the file does not exist yet), or ERROR.
 */
public class AudioCacheLoader extends IntentService {
    private static final String PACKAGE = "com.zentanex.suara.burung.belibis.budidaya.burung.belibis";
    static final String BROADCAST_LOADED = PACKAGE + ".AudioCacheLoader.broadcast.LOADED";
    static final String BROADCAST_ERROR = PACKAGE + ".AudioCacheLoader.broadcast.ERROR";

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Nothing is broadcast for a null intent.
        if (intent == null) {
            return;
        }
        String fileName = intent.getStringExtra(AudioCacheSaver.EXTRA_FILENAME);
        AudioCacheMap cache = null;
        // Checked first so that a file never saved yet counts as an empty cache rather than as an
        // error.
        if (fileName != null && !getFileStreamPath(fileName).exists()) {
            cache = new AudioCacheMap();
        } else if (fileName != null) {
            try (ObjectInputStream in = new ObjectInputStream(openFileInput(fileName))) {
                @SuppressWarnings("unchecked")
                HashMap<String, CacheItem> items = (HashMap<String, CacheItem>) in.readObject();
                cache = new AudioCacheMap(items);
            } catch (IOException | ClassNotFoundException | ClassCastException e) {
                e.printStackTrace();
            }
        }
        Intent broadcastIntent = new Intent(cache != null ? BROADCAST_LOADED : BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(AudioCacheSaver.EXTRA_FILENAME, fileName);
        if (cache != null) {
            // The map goes as a Parcelable, and AudioCacheMap writes only its entries into the
            // parcel.
            broadcastIntent.putExtra(AudioCacheSaver.EXTRA_AUDIO_CACHE, cache);
        }
        sendBroadcast(broadcastIntent);
    }
}
