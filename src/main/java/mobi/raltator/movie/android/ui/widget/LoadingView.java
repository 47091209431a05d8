/*
 * A FrameLayout holding a single ProgressBar, added when it is built, which callers reveal with
 * show() and take out of layout with dismiss() by setting GONE.
 */
package mobi.raltator.movie.android.ui.widget;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 加载中的转圈动画
 */
public class LoadingView extends FrameLayout {

    public LoadingView(Context context) {
        super(context);
        addView(new ProgressBar(context));
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void dismiss() {
        setVisibility(GONE);
    }
}
