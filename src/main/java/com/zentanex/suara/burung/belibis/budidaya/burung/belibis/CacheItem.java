/*
 * The serializable cache state of one URI, held by AudioCacheMap and written to disk inside its
 * HashMap.
 */
package com.zentanex.suara.burung.belibis.budidaya.burung.belibis;

import java.io.Serializable;

/**
 * The cache entry of one URI: its status, whether its file is cached, the file, and its place
 * in the download queue.
 */
public class CacheItem implements Serializable {
    /**
     * Saved maps stay readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    public enum CacheStatus { NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR }

    CacheStatus status = CacheStatus.NONE;
    boolean cached;
    String cacheFile = "";
    /**
     * -1 until a position is set.
     */
    int queuePosition = -1;

    /**
     * An entry for a URI the store does not hold.
     */
    static CacheItem empty() {
        return new CacheItem();
    }
}
