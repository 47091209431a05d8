/*
 * Stand-in for Umeng analytics (not served by any registry here): the app reports screen resume
 * and pause; this stand-in records nothing and sends nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
