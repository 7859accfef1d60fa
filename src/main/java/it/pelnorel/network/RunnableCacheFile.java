package it.pelnorel.network;

/**
 * Called by CacheManager.updateCacheStatus with newly downloaded data. The implementation stores
 * the data and returns true when the data's hash should be kept as the cache status, false to keep
 * the previous one.
 */
public interface RunnableCacheFile {

    boolean onCacheOutOfDate(String data);
}
