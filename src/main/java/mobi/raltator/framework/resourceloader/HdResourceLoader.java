/*
 * Declares the contract for resource loaders: loading by source string, optionally with a progress
 * callback and extra info, and cancelling loads by source, tag or callback.
 */
package mobi.raltator.framework.resourceloader;

/**
 * 资源加载器
 * 所有资源加载器需要实现该接口
 */
public interface HdResourceLoader<R,Progress> {
    public R loadResource(final String source);
    public R loadResource(final String source,final HdResourceCallback<R,Progress> callback);
    public R loadResource(final String source,final HdResourceCallback<R,Progress> callback,final HdResourceLoaderExtraInfo extraInfo);
    public void cancel(final String source,final String tag,final HdResourceCallback<R,Progress> progressHdResourceCallback);
    public void cancel(final String source,final String tag);
    public void cancelAll(String tag);
}
