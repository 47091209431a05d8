/*
 * Memory cache contract; put and remove return a V value.
 */
package mobi.raltator.framework.resourceloader.utils;

/**
 * 内存缓存接口
 */
public interface HdMemoryCache<K, V> {
    public V put(K key, V value);
    public V remove(K key);
    public V get(K key);
    public void clearAll();
}
