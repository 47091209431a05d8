package mobi.raltator.framework.resourceloader.cache.disc;

import java.io.File;

/**
 * Disk cache keyed by string; callers must handle a null File from get.
 */
public interface DiscCacheAware {

    /**
     * Returns {@link File} of cached image
     *
     * @param key
     *            Key for image URI
     * @return {@link File} of cached image or null if image wasn't cached
     */
    File get(String key);

    /**
     * 将文件按key存入缓存
     */
    void put(String key, File file);

    /**
     * Clears disk cache
     */
    void clear();
}
