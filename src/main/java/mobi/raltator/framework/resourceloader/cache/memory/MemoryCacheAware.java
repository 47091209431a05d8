/*
 * Key-value memory cache contract where put reports success as a boolean and keys lists the stored
 * keys.
 */
package mobi.raltator.framework.resourceloader.cache.memory;

import java.util.Collection;

/**
 * 内存缓存接口
 */
@SuppressWarnings("unused")
public interface MemoryCacheAware<K, V> {

    boolean put(K id, V value);

    V get(K id);

    void remove(K id);

    Collection<K> keys();

    void clear();
}
