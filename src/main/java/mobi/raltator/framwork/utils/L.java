/*
 * Sends debug and error messages to Android's log under one shared tag.
 */
package mobi.raltator.framwork.utils;

import android.util.Log;

/**
 * 日志工具，统一TAG
 */
public class L {
    private static final String TAG = "movie";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(Throwable e) {
        // A throwable with no message logs the text "null" alongside its stack trace.
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}
