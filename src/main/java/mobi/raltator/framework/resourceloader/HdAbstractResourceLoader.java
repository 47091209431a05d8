/*
 * Looks a resource up in memory, then in local storage, and falls back to a remote load that the
 * subclass supplies. Asynchronous loads become tasks that are kept in a pending list and run one
 * at a time on a single worker thread. Each task posts its results and progress to the main
 * thread, and it removes itself from the list there. Cancelling marks matching pending tasks and
 * drops them. A task that hasn't started then never loads, its callbacks are suppressed, and
 * loadResourceFromRemote can stop early by polling isCancelled.
 */
package mobi.raltator.framework.resourceloader;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 资源加载器基类：先查内存，再查本地，最后从远程加载。
 * Without a callback the remote load runs on the calling thread and its result is returned; with a
 * callback it runs on a worker thread, null is returned, and the callback hears the result.
 */
public abstract class HdAbstractResourceLoader<R, Progress> implements HdResourceLoader<R, Progress> {

    /**
     * One thread, so remote loads queue up and run in submission order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Guarded by its own monitor because the calling thread, the main thread and cancel calls all
     * change it.
     */
    private final List<HdResourceLoaderTask> pending = new ArrayList<HdResourceLoaderTask>();

    protected abstract R loadResourceFromMemory(String resourceId);

    protected abstract R loadResourceFromLocal(String resourceId);

    protected abstract R loadResourceFromRemote(String resourceId, HdResourceLoaderTask task);

    @Override
    public R loadResource(String source) {
        return loadResource(source, null, null);
    }

    @Override
    public R loadResource(String source, HdResourceCallback<R, Progress> callback) {
        return loadResource(source, callback, null);
    }

    @Override
    public R loadResource(String source, HdResourceCallback<R, Progress> callback, HdResourceLoaderExtraInfo extraInfo) {
        R resource = loadResourceFromMemory(source);
        if (resource == null) {
            resource = loadResourceFromLocal(source);
        }
        // Made even for synchronous loads so the remote loader always gets a task; such a task
        // never enters the pending list, so no cancel can reach it.
        HdResourceLoaderTask task = new HdResourceLoaderTask(source, extraInfo == null ? null : extraInfo.tag, callback);
        if (resource != null || callback == null) {
            if (resource == null) {
                resource = loadResourceFromRemote(source, task);
            }
            if (callback != null) {
                // A hit in memory or local storage is reported at once, on the calling thread,
                // before this method returns.
                callback.onResourceLoaded(source, resource);
            }
            return resource;
        }
        synchronized (pending) {
            pending.add(task);
        }
        executor.execute(task);
        return null;
    }

    @Override
    public void cancel(String source, String tag, HdResourceCallback<R, Progress> callback) {
        cancelMatching(source, tag, callback, true);
    }

    @Override
    public void cancel(String source, String tag) {
        cancelMatching(source, tag, null, false);
    }

    @Override
    public void cancelAll(String tag) {
        cancelMatching(null, tag, null, false);
    }

    private void cancelMatching(String source, String tag, HdResourceCallback<R, Progress> callback, boolean byCallback) {
        synchronized (pending) {
            // Iterates over a copy so that entries can be removed from pending inside the loop.
            for (HdResourceLoaderTask task : new ArrayList<HdResourceLoaderTask>(pending)) {
                // A null source matches every source, and a null tag matches only untagged tasks.
                // A callback must be the same object. Example: cancelAll("list") drops every
                // pending task tagged "list" and none without a tag.
                if ((source == null || source.equals(task.source)) && TextUtils.equals(tag, task.tag)
                        && (!byCallback || task.callback == callback)) {
                    task.cancelled = true;
                    pending.remove(task);
                }
            }
        }
    }

    /**
     * 一次异步加载
     */
    public class HdResourceLoaderTask implements Runnable {
        final String source;
        final String tag;
        final HdResourceCallback<R, Progress> callback;
        volatile boolean cancelled;

        HdResourceLoaderTask(String source, String tag, HdResourceCallback<R, Progress> callback) {
            this.source = source;
            this.tag = tag;
            this.callback = callback;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public void publishProgress(final Progress progress) {
            if (callback == null) {
                return;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!cancelled) {
                        callback.onProgress(source, progress);
                    }
                }
            });
        }

        @Override
        public void run() {
            // A task cancelled while it waits in the queue never loads.
            if (cancelled) {
                return;
            }
            final R resource = loadResourceFromRemote(source, this);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Also runs for cancelled tasks, whose earlier removal makes this a no-op.
                    synchronized (pending) {
                        pending.remove(HdResourceLoaderTask.this);
                    }
                    if (!cancelled) {
                        callback.onResourceLoaded(source, resource);
                    }
                }
            });
        }
    }
}
