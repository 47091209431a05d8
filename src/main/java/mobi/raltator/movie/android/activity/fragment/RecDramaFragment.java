/*
 * Shows the home screen's recommended drama series in a pull-to-refresh list whose footer button
 * opens the full series list. The data comes from HomeDataService through GetDataTask. onResume
 * loads from the server when no home data is cached, and from the cache when the cached version is
 * newer than the one on screen. After a cache load, if the network is up, a background server load
 * follows three seconds later. Pulling down reloads from the server, and the version field records
 * what the list shows, so returning to the screen reloads only when the cache has moved on.
 */
package mobi.raltator.movie.android.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import mobi.raltator.framework.asynctask.HdAsyncTask;
import mobi.raltator.framwork.utils.L;
import mobi.raltator.movie.android.HdMovieAppContext;
import mobi.raltator.movie.android.R;
import mobi.raltator.movie.android.activity.MovieListActivity;
import mobi.raltator.movie.android.activity.MoviePlayerActivity;
import mobi.raltator.movie.android.adapter.HomeDramaAdapter;
import mobi.raltator.movie.android.biz.dataobject.YunyingDramaBean;
import mobi.raltator.movie.android.biz.exception.ServiceException;
import mobi.raltator.movie.android.biz.result.ResultSupport;
import mobi.raltator.movie.android.biz.service.HomeDataService;
import mobi.raltator.movie.android.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectView;

public class RecDramaFragment extends BaseRoboSupportFragment {
	List<YunyingDramaBean> dramas;
	View rootView = null;
	/**
	 * Starts at 0, so the first resume with any cached version above 0 loads the cache.
	 */
	int version = 0;

	@InjectView(R.id.list)
	private PullToRefreshListView mPullRefreshListView;
	@InjectView(R.id.activity_base_layout_main)
	RelativeLayout mRootView;
	private View mFooterView;
	private HomeDramaAdapter adapter;
	HomeDataService homeDataService;

	public static RecDramaFragment newInstance() {
		RecDramaFragment f = new RecDramaFragment();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceSate) {
		super.onCreate(savedInstanceSate);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.fragment_home_dramarec, container,
				false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Created before initListView, because every GetDataTask, whether started from onResume or
		// from a pull, uses it.
		homeDataService = new HomeDataService(getSherlockActivity());
		initListView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// load data
		if (TextUtils.isEmpty(HdMovieAppContext
				.getInstance(getSherlockActivity()).getCacheHomeDatas())) {
			showLoadingView(mRootView);
			GetDataTask task = new GetDataTask(false, false);
			task.setPriority(3);
			task.execute();
		} else {
			// Example: the list shows version 3 and the cache holds 4, so the cache is loaded; a
			// cached version of 3 or lower leaves the list as it is.
			int newVersion = getHomeDataCacheVersion(HdMovieAppContext
					.getInstance(getSherlockActivity()).getCacheHomeDatas());

			if (version < newVersion) {
				showLoadingView(mRootView);

				GetDataTask task = new GetDataTask(true, false);
				task.setPriority(3);
				task.execute();
			}
		}
	}

	/**
	 * Reads data.version from the cached JSON. A missing key gives 0 through optInt, and malformed
	 * JSON is caught and also gives 0.
	 */
	private int getHomeDataCacheVersion(String jsonStr) {
		int optInt;
		try {
			JSONObject obj = new JSONObject(jsonStr);
			optInt = obj.getJSONObject("data").optInt("version");
		} catch (JSONException e) {
			optInt = 0;
			e.printStackTrace();
		}

		return optInt;
	}

	private void initListView() {
		// Only pull-down refresh is enabled, which is why onPullUpToRefresh is empty.
		mPullRefreshListView.setScrollingWhileRefreshingEnabled(true);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Without a network no task starts. The indicator is ended 10 ms later,
						// after this callback has returned.
						if (CommonUtils.checkNetwork(getSherlockActivity())) {
							new GetDataTask(false, false).execute();
						} else {
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									mPullRefreshListView.onRefreshComplete();
								}
							}, 10);
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}
				});
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {
				// List positions run one ahead of adapter indices, hence i - 1.
				YunyingDramaBean bean = adapter.getItem(i - 1);
				if (bean != null) {
					List<String> dramas = bean.getDramas();
					if (dramas != null && dramas.size() > 0) {
						// The series opens at its first episode, using that id as the bean's pid;
						// a series with no episodes opens nothing.
						String dramaid = dramas.get(0);
						bean.setPid(dramaid);
						Intent intent = new Intent(getSherlockActivity(),
								MoviePlayerActivity.class);
						intent.putExtra("movie", bean);
						intent.putExtra("from", 2);
						startActivity(intent);
					}

				}
			}

		});
		ListView listView = mPullRefreshListView.getRefreshableView();

		mFooterView = LayoutInflater.from(getSherlockActivity()).inflate(
				R.layout.item_home_footer_more, null);
		// Stays invisible until a load succeeds, so the more button does not appear under an empty
		// list.
		mFooterView.setVisibility(View.INVISIBLE);
		Button button = (Button) mFooterView.findViewById(R.id.more);
		button.setText("更多精彩同志电视剧");
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getSherlockActivity(),
						MovieListActivity.class);
				intent.putExtra("movie_type", 1);
				startActivity(intent);
			}
		});
		listView.addFooterView(mFooterView);
		adapter = new HomeDramaAdapter(getSherlockActivity());
		mPullRefreshListView.setAdapter(adapter);
	}

	private class GetDataTask extends
			HdAsyncTask<Boolean, Integer, ResultSupport> {
		/**
		 * isFromCache picks the cache or the server as the source. isBackground marks the delayed
		 * refresh, whose success leaves the list untouched.
		 */
		boolean isFromCache;
		boolean isBackground;

		public GetDataTask(boolean isFromCache, boolean isBackground) {
			this.isFromCache = isFromCache;
			this.isBackground = isBackground;
		}

		@Override
		protected ResultSupport doInBackground(Boolean... params) {
			ResultSupport resultSupport;
			try {
				if (isFromCache) {
					resultSupport = homeDataService.getHomeDataFromCache();
				} else {
					resultSupport = homeDataService.getHomeDataFromServer();
				}
			} catch (ServiceException e) {
				L.e(e);
				resultSupport = new ResultSupport();
				resultSupport.setResultCode(e.getErrorCode());
				resultSupport.setResultMsg(e.getMessage());
			}

			return resultSupport;
		}

		@Override
		protected void onPostExecute(ResultSupport result) {
			// Once isActivityStoped is set, the result is dropped without touching any view.
			if (!isActivityStoped) {
				hideLoadingView();
				if (result == null) {
					Toast.makeText(getSherlockActivity(),
							R.string.error_common_unknow, Toast.LENGTH_SHORT)
							.show();
					if (mPullRefreshListView != null)
						mPullRefreshListView.onRefreshComplete();
				} else if (result.isSuccess()) {

					mFooterView.setVisibility(View.VISIBLE);
					if (isBackground) {
						if (mPullRefreshListView != null)
							mPullRefreshListView.onRefreshComplete();
					} else {
						// The list is rebuilt from scratch, and version is updated so the next
						// onResume compares against it.
						version = (Integer) result.getModel("version");
						dramas = (List<YunyingDramaBean>) result
								.getModel("dramas");

						adapter.clear();
						for (YunyingDramaBean d : dramas) {
							adapter.add(d);
						}
						// After a cache load, a background server load is scheduled 3000 ms later
						// if the network is up. Its success only makes the footer visible and ends
						// the refresh indicator.
						if (isFromCache) {
							if (mPullRefreshListView != null) {
								if (CommonUtils.checkNetwork(getSherlockActivity())) {
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											// refresh datas in background
											new GetDataTask(false, true)
													.execute();
										}
									}, 3000);
								}
							}
						} else {
							if (mPullRefreshListView != null)
								mPullRefreshListView.onRefreshComplete();
						}

					}
				} else {
					Toast.makeText(getSherlockActivity(),
							R.string.error_common_unknow, Toast.LENGTH_SHORT)
							.show();
					if (mPullRefreshListView != null)
						mPullRefreshListView.onRefreshComplete();
				}
			}
		}
	}

}
