/*
 * Disk cache contract keyed by URL; saving takes an untyped extra argument alongside the data.
 */
package mobi.raltator.framework.resourceloader.utils;

/**
 * hard disk缓存接口
 */
public interface HdLocalCache<T> {
    public void saveLocal(String url,T data,Object extra);
    public T getLocal(String url);
    public void removeLocal(String url);
    public void removeAll();
}
