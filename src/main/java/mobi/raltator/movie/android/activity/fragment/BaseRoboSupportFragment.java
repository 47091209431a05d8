/*
 * Gives fragments a lazily created, centred loading view and a flag that is set once the fragment
 * is destroyed, so late background results can be ignored.
 */
package mobi.raltator.movie.android.activity.fragment;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;

import mobi.raltator.movie.android.ui.widget.LoadingView;

/**
 * Fragment基类：与BaseActivity一样提供加载动画和isActivityStoped标记
 */
public class BaseRoboSupportFragment extends RoboSherlockFragment {
    /**
     * 记录Fragment是否已经停止工作；set on destroy so late task results are dropped
     */
    protected boolean isActivityStoped;

    // 加载实例
    private LoadingView mLoadingView;

    @Override
    public void onDestroy() {
        super.onDestroy();
        isActivityStoped = true;
    }

    /**
     * 显示加载动画，created once on the first non-null root and centred in it
     */
    protected void showLoadingView(ViewGroup mRootView) {
        if (mLoadingView == null) {
            if (mRootView == null) {
                return;
            }
            mLoadingView = new LoadingView(getSherlockActivity());
            // The centring rule only takes effect when the root is a RelativeLayout. Later calls
            // reuse this view even if they pass a different root.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            mRootView.addView(mLoadingView, layoutParams);
        }
        mLoadingView.show();
    }

    /**
     * 隐藏等待动画
     */
    protected void hideLoadingView() {
        // Does nothing if the loading view was never shown.
        if (mLoadingView != null) {
            mLoadingView.dismiss();
        }
    }
}
