/*
 * Serializes the map of the AudioCacheMap in the AUDIO_CACHE extra into the private file named by
 * FILENAME, replacing what it held. It broadcasts SAVED on success, and ERROR when either extra is
 * missing or writing fails; both echo the file name. AudioCacheLoader reads the same file and uses
 * the same extra names.
 */
package com.zentanex.suara.burung.belibis.budidaya.burung.belibis;

import android.app.IntentService;
import android.content.Intent;

import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Writes the AUDIO_CACHE map to FILENAME in internal storage and broadcasts SAVED, or ERROR.
 */
public class AudioCacheSaver extends IntentService {
    private static final String PACKAGE = "com.zentanex.suara.burung.belibis.budidaya.burung.belibis";
    static final String BROADCAST_SAVED = PACKAGE + ".AudioCacheSaver.broadcast.SAVED";
    static final String BROADCAST_ERROR = PACKAGE + ".AudioCacheSaver.broadcast.ERROR";
    /**
     * Also read by AudioCacheLoader, which echoes it in its own replies.
     */
    static final String EXTRA_FILENAME = PACKAGE + ".extra.FILENAME";
    static final String EXTRA_AUDIO_CACHE = PACKAGE + ".extra.AUDIO_CACHE";

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String fileName = intent.getStringExtra(EXTRA_FILENAME);
        AudioCacheMap cache = intent.getParcelableExtra(EXTRA_AUDIO_CACHE);
        String result = BROADCAST_ERROR;
        if (fileName != null && cache != null) {
            try (ObjectOutputStream out = new ObjectOutputStream(openFileOutput(fileName, MODE_PRIVATE))) {
                // Writes only the HashMap, the form AudioCacheLoader casts back on reading.
                out.writeObject(cache.items());
                result = BROADCAST_SAVED;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Intent broadcastIntent = new Intent(result);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
        sendBroadcast(broadcastIntent);
    }
}
