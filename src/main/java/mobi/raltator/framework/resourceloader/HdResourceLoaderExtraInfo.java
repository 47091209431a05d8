/*
 * Immutable holder passed to loadResource; a null tag groups the load with the other untagged
 * loads.
 */
package mobi.raltator.framework.resourceloader;

/**
 * 加载时的附加信息：tag用于按组取消
 */
public class HdResourceLoaderExtraInfo {
    public final String tag;

    public HdResourceLoaderExtraInfo(String tag) {
        this.tag = tag;
    }
}
