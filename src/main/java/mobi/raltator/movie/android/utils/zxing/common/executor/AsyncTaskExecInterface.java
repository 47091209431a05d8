package mobi.raltator.movie.android.utils.zxing.common.executor;

import android.os.AsyncTask;

/**
 * Inter for exec AsyncTask.
 */
public interface AsyncTaskExecInterface {

    <T> void execute(AsyncTask<T, ?, ?> task, T... args);
}
