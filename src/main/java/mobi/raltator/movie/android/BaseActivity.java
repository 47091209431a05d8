/*
 * A base activity that, from onCreate to onDestroy, registers a receiver for the app's quit action
 * with the in-process LocalBroadcastManager. It also reports resume and pause to the Umeng
 * analytics agent and can show a centred loading view. On a quit broadcast the activity finishes,
 * and the whole process is also killed unless the "from" extra is "logout".
 */
package mobi.raltator.movie.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockActivity;
import com.umeng.analytics.MobclickAgent;

import mobi.raltator.movie.android.ui.widget.LoadingView;

public class BaseActivity extends RoboSherlockActivity {
    /**
     * 记录Activity是否已经停止工作
     */
    protected boolean isActivityStoped;

    private BroadcastReceiver systemReceiver;

    // 加载实例
    private LoadingView mLoadingView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        enableSystemReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Registers at most one receiver per activity, so calling this again while it is enabled does
     * nothing.
     */
    public void enableSystemReceiver() {
        if (systemReceiver == null) {
            systemReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    doSystemReceive(intent);
                }
            };

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(AppConstants.QUITAPP_ACTION);
            // Local to this app's process, so no other app can send the quit broadcast.
            LocalBroadcastManager.getInstance(this).registerReceiver(systemReceiver, intentFilter);
        }
    }

    /**
     * Clearing the field lets a later enableSystemReceiver call register a new receiver.
     */
    public void disableSystemReceiver() {
        if (systemReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(systemReceiver);
        }
        systemReceiver = null;
    }

    /**
     * 系统广播处理，主要处理退出程序的动作
     * 
     * @param intent
     */
    protected void doSystemReceive(Intent intent) {
        String action = intent.getAction();
        if (action.equals(AppConstants.QUITAPP_ACTION)) {
            String from = intent.getStringExtra("from");
            finish();
            // The "logout" match ignores case. Any other value, including a missing extra, kills
            // the process; with "logout" each listening activity only finishes itself.
            if (!"logout".equalsIgnoreCase(from)) {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isActivityStoped = true;
        // Unregisters so that a destroyed activity no longer reacts to quit broadcasts.
        disableSystemReceiver();
    }

    /**
     * 显示加载动画
     */
    protected void showLoadingView(ViewGroup mRootView) {
        // Only the first call builds the view and attaches it to mRootView, and it does nothing if
        // that root is null. Later calls ignore mRootView and show the existing view again.
        if (mLoadingView == null) {
            if (mRootView == null) {
                return;
            }
            mLoadingView = new LoadingView(this);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            ViewGroup parentView = (ViewGroup) mLoadingView.getParent();
            if (parentView != null) {
                /**
                 * 如果View已经被父Parent占有，必须要先从parentView中删除掉
                 **/
                parentView.removeView(mLoadingView);
            }

            mRootView.addView(mLoadingView, layoutParams);
        }
        mLoadingView.show();
    }

    /**
     * 隐藏等待动画
     */
    protected void hideLoadingView() {
        if (mLoadingView != null) {
            mLoadingView.dismiss();
        }
    }
}
