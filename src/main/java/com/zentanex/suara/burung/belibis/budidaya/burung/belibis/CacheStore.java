/*
 * Per-URI cache state, keyed by the URI string; AudioCacheMap implements it.
 */
package com.zentanex.suara.burung.belibis.budidaya.burung.belibis;

/**
 * A store of cache entries, one per URI.
 */
public interface CacheStore {

    /**
     * In AudioCacheMap, this is called on every setStatus and on no other setter.
     */
    interface CacheListener {
        void onStatusChanged(String key, CacheItem.CacheStatus status);
    }

    CacheItem getItem(String key);

    void setQueuePosition(String key, int persistentQueuePosition);

    void setQueuePositionAndStatus(String key, int persistentQueuePosition, CacheItem.CacheStatus status);

    void setStatus(String key, CacheItem.CacheStatus status);

    boolean contains(String key);

    boolean isCached(String key);

    void setListener(CacheListener listener);

    CacheItem.CacheStatus getStatus(String key);

    void setCached(String key, boolean cached);

    void setCacheFile(String key, String cacheFile);

    String getCacheFile(String key);

    String getFileName(String key);

    /**
     * In AudioCacheMap, this returns a new unique path in the cache folder that keeps the URI's
     * file extension.
     */
    String generateCacheFile(String key);

    String getCacheDirPath();
}
