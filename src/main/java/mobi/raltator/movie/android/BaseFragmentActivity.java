/*
 * The FragmentActivity version of the base activity. It has the same quit-broadcast receiver,
 * Umeng reporting and lazily built loading view, and it also calls CommonUtils.checkNetwork on
 * every resume before reporting to analytics.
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

import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockFragmentActivity;
import com.umeng.analytics.MobclickAgent;

import mobi.raltator.movie.android.ui.widget.LoadingView;
import mobi.raltator.movie.android.utils.CommonUtils;

/**
 * 增加监听系统广播的Activity类
 */
public class BaseFragmentActivity extends RoboSherlockFragmentActivity {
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
		// Runs on every return to the foreground, before MobclickAgent is told about the resume.
		CommonUtils.checkNetwork(this);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * The null check keeps a second call from adding another receiver.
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
	 * Can be called when nothing is registered; afterwards the field is null so a later enable
	 * registers again.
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
			// A missing "from" extra gives null, so equalsIgnoreCase returns false and the process
			// is killed.
			if (!"logout".equalsIgnoreCase(from)) {
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isActivityStoped = true;
		// Runs after super.onDestroy, so quit broadcasts no longer reach a destroyed activity.
		disableSystemReceiver();
	}

	/**
	 * 显示加载动画
	 */
	protected void showLoadingView(ViewGroup mRootView) {
		// A null root on the first call shows nothing. Once the view exists, the argument no
		// longer matters.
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
