/*
 * Runs doInBackground on a shared pool of daemon worker threads and delivers results and progress
 * on the main thread through one main-looper Handler. execute calls onPreExecute on the caller's
 * thread before the work is queued. The worker then runs doInBackground at the task's priority and
 * posts onPostExecute, and each publishProgress call posts its own onProgressUpdate.
 */
package mobi.raltator.framework.asynctask;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 后台任务：doInBackground在工作线程执行，其余回调在主线程执行
 */
public abstract class HdAsyncTask<Params, Progress, Result> {

    /**
     * Cached pool: a thread is started only when none is idle, and finished threads are reused, so
     * the priority one task sets has to be put back before the next task runs.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "HdAsyncTask");
            t.setDaemon(true);
            return t;
        }
    });

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private int priority = Thread.NORM_PRIORITY;

    /**
     * Java thread priority (1 to 10) of the worker while it runs this task.
     */
    public void setPriority(int priority) {
        // Clamped into 1..10, so 15 becomes 10 and 0 becomes 1.
        this.priority = Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, priority));
    }

    public final HdAsyncTask<Params, Progress, Result> execute(final Params... params) {
        onPreExecute();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setPriority(priority);
                final Result result = doInBackground(params);
                Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
        return this;
    }

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    protected void onProgressUpdate(Progress... values) {
    }

    protected final void publishProgress(final Progress... values) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                onProgressUpdate(values);
            }
        });
    }
}
