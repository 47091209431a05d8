package mobi.raltator.framework.resourceloader;

/**
 * 资源加载回调，在主线程调用
 */
public interface HdResourceCallback<R, Progress> {
    /**
     * resource is null when the load failed.
     */
    void onResourceLoaded(String source, R resource);

    void onProgress(String source, Progress progress);
}
