/*
 * Static pass-through to ApkUtils, giving the installed package's version code and version name
 * for the supplied Context.
 */
package mobi.raltator.widget.update.util;

import android.content.Context;

import mobi.raltator.framwork.utils.ApkUtils;

/**
 * 当前安装包的版本信息
 */
public class ApkInfoHelper {

    public static int getVersionCode(Context context) {
        return ApkUtils.getVersionCode(context);
    }

    public static String getVersionName(Context context) {
        return ApkUtils.getVersionName(context);
    }
}
