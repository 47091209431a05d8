/*
 * Screen-size helpers using the display metrics of the context's resources.
 */
package mobi.raltator.framwork.utils;

import android.content.Context;

/**
 * 屏幕尺寸换算
 */
public class DisplayUtils {

    public static int dip2px(Context context, float dip) {
        // Rounds to nearest: 3dp at density 1.5 is 4.5, and adding 0.5 gives 5.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
