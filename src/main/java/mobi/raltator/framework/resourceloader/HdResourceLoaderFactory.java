/*
 * Returns a resource loader, as a raw type, for an integer type.
 */
package mobi.raltator.framework.resourceloader;

/**
 * 通过type 获取 xxxxResourceLoader
 */
public interface HdResourceLoaderFactory {
    public HdResourceLoader getLoader(int type);
}
