/*
 * Builds a home screen: a pull-to-refresh list whose header holds a swipeable carousel of
 * recommended movies and a grid of hot movies, whose rows are themed movie groups, and whose
 * footer button opens a movie list. onViewCreated creates the service and wires the list, header
 * and footer; onResume then starts a GetDataTask, either from the server when no home data is
 * cached or from the cache when its version is newer than the one on screen. GetDataTask fetches
 * on a background thread, and onPostExecute fills the three adapters and records the shown version
 * on the UI thread. A successful cache load schedules a background server fetch three seconds
 * later.
 */
package mobi.raltator.movie.android.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import mobi.raltator.framework.asynctask.HdAsyncTask;
import mobi.raltator.framwork.utils.DisplayUtils;
import mobi.raltator.framwork.utils.L;
import mobi.raltator.movie.android.HdMovieAppContext;
import mobi.raltator.movie.android.R;
import mobi.raltator.movie.android.activity.MovieListActivity;
import mobi.raltator.movie.android.activity.MoviePlayerActivity;
import mobi.raltator.movie.android.adapter.FlowPhotoAdapter;
import mobi.raltator.movie.android.adapter.HomeMovieAdapter;
import mobi.raltator.movie.android.adapter.MovieHotTableGridAdapter;
import mobi.raltator.movie.android.biz.dataobject.HomeDataStucture;
import mobi.raltator.movie.android.biz.dataobject.YunyingMovieBean;
import mobi.raltator.movie.android.biz.exception.ServiceException;
import mobi.raltator.movie.android.biz.result.ResultSupport;
import mobi.raltator.movie.android.biz.service.HomeDataService;
import mobi.raltator.movie.android.ui.widget.BarFlowIndicator;
import mobi.raltator.movie.android.ui.widget.FlowView;
import mobi.raltator.movie.android.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectView;

public class RecMovieFragment extends BaseRoboSupportFragment {
	View rootView=null;
	@InjectView(R.id.activity_base_layout_main)
	RelativeLayout mRootView;

	@InjectView(R.id.list)
	PullToRefreshListView mPullRefreshListView;

	HomeDataService homeDataService;

	FlowPhotoAdapter photoAdapter;

	List<YunyingMovieBean> recMovieList;
	String recMovieTitle;
	String recMovieReason;

	List<YunyingMovieBean> hotMovieList;
	String hotMovieTitle;

	List<HomeDataStucture> homeDataStuctures;
	
	View headerView;
	LinearLayout movieRecView;
	TextView movieRecTitleView;
	TextView movieRecReasonView;
	RelativeLayout photoFlowContainer;
	FrameLayout photoFliperWraper;
	FlowView photoFlow;
	BarFlowIndicator photoIndicator;
	
	MovieHotTableGridAdapter hotTableAdapter;
	RelativeLayout hotContainer;
	TableLayout tableLayoutContainer;
	TextView hotTitleView;

	View footerView;

	HomeMovieAdapter adapter;

	boolean homeDataLoadCanceled = false;

	/**
	 * Version of the home data currently shown; it starts at 0, so the first cache whose
	 * data.version is above 0 is loaded, and it is updated only by a full successful load.
	 */
	int version=0;

	public static RecMovieFragment newInstance() {
		RecMovieFragment f = new RecMovieFragment();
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
		rootView = inflater.inflate(R.layout.fragment_home_movierec, container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		homeDataService = new HomeDataService(getSherlockActivity());
		initListView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// With an empty cache the data comes straight from the server. With a cache, it is
		// reloaded only when its version is higher; for example shown version 3 and cached version
		// 5 loads the cache, while equal versions load nothing.
		if (TextUtils.isEmpty(HdMovieAppContext.getInstance(getSherlockActivity()).getCacheHomeDatas())) {
			showLoadingView(mRootView);
			GetDataTask task = new GetDataTask(false, false);
			task.setPriority(3);
			task.execute();
		} else {
			int newVersion = getHomeDataCacheVersion(HdMovieAppContext.getInstance(getSherlockActivity()).getCacheHomeDatas());
			if (version < newVersion) {
				showLoadingView(mRootView);
				GetDataTask task = new GetDataTask(true, false);
				task.setPriority(3);
				task.execute();
			}
		}
	}

	/**
	 * Reads data.version from the cached JSON. optInt gives 0 when the key is absent or not
	 * numeric, and a parse error or missing "data" object is caught, so any malformed cache also
	 * yields 0 and with version 0 causes no reload.
	 */
	private int getHomeDataCacheVersion(String jsonStr) {
		int ver = 0;
		JSONObject jsonObject=null;
		try {
			jsonObject = new JSONObject(jsonStr);
			JSONObject data = jsonObject.getJSONObject("data");
			ver = data.optInt("version");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ver;
	}

	private void initListView() {
		mPullRefreshListView.setScrollingWhileRefreshingEnabled(true);
		// Only pulling down from the top refreshes, so onPullUpToRefresh is left empty.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Without a network no task runs, and the refresh is ended by a runnable
						// posted with a 10 ms delay rather than inside this listener callback, so
						// the indicator does not stay spinning.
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

					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}
				});
		// Footer and header stay invisible until a full load succeeds in onPostExecute. The footer
		// button opens MovieListActivity with movie_type 2.
		footerView = LayoutInflater.from(getSherlockActivity()).inflate(R.layout.item_home_footer_more, null);
		footerView.setVisibility(View.INVISIBLE);
		Button button = (Button) footerView.findViewById(R.id.more);
		button.setText("更多精彩同志电影");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getSherlockActivity(), MovieListActivity.class);
				intent.putExtra("movie_type", 2);
				startActivity(intent);
			}
		});
		mPullRefreshListView.getRefreshableView().addFooterView(footerView);
		
		headerView = LayoutInflater.from(getSherlockActivity()).inflate(R.layout.item_home_header_movie, null);
		headerView.setVisibility(View.INVISIBLE);
		// Header and footer are added before setAdapter below, since older ListView versions
		// reject addHeaderView or addFooterView once an adapter is set.
		mPullRefreshListView.getRefreshableView().addHeaderView(headerView);
		
		movieRecView = (LinearLayout) headerView.findViewById(R.id.movie_rec_details);
		movieRecTitleView = (TextView) headerView.findViewById(R.id.movie_rec_title);
		movieRecReasonView = (TextView) headerView.findViewById(R.id.movie_rec_desc);
		photoFlowContainer = (RelativeLayout) headerView.findViewById(R.id.movie_rec);
		photoFliperWraper = (FrameLayout) headerView.findViewById(R.id.photoFliperWraper);
		photoFlow = (FlowView) headerView.findViewById(R.id.photoFlow);
	    photoIndicator = (BarFlowIndicator) headerView.findViewById(R.id.photoIndicator);
	    
	    photoAdapter = new FlowPhotoAdapter(getSherlockActivity(),R.layout.item_photo_movie_header);
	    photoFlow.setAdapter(photoAdapter);
	    photoFlow.setFlowIndicator(photoIndicator);
	    photoFlow.setOnViewSwitchListener(new FlowView.ViewSwitchListener() {
	    	@Override
	    	public void onSwitched(View view, int position) {}
	    });
	    // Tells a tap from a swipe by the average of the absolute X and Y movement between down
	    // and up. For example, down at (100, 50) and up at (104, 53) gives (4 + 3) / 2 = 3.5,
	    // below 5, so it counts as a tap.
	    photoFlow.setOnTouchListener(new View.OnTouchListener() {
	    	private float startX = 0;
	        private float startY = 0;
	        
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	        	switch(event.getAction()) {
	        		case MotionEvent.ACTION_DOWN:
	        			startX = event.getX(); 
	                    startY = event.getY();
	                    break;
	        		case MotionEvent.ACTION_UP:
	        			float endX=event.getX();
	        			float endY=event.getY();
	        			float x = 0;
	        			float y = 0;
	        			if (startX > endX)
	                        x = startX - endX;
	                    else
	                        x = endX -startX;
	                    if (startY > endY)
	                        y = startY - endY;
	                    else
	                        y = endY - startY;
	                    // a small average movement counts as a tap on the current photo
	        			if ((x+y)/2 < 5.0F) {
	        				// Only a tap on an item with a cover opens the player and consumes the
	        				// event; every other event returns false so FlowView still handles its
	        				// own swiping.
	        				YunyingMovieBean item = (YunyingMovieBean) photoFlow.getSelectedItem();
	        				if (item.getCover() != null) {
	        					Intent intent = new Intent(getSherlockActivity(), MoviePlayerActivity.class);
			  				  	intent.putExtra("movie", item);
			  				  	intent.putExtra("from", 1);
			  				  	startActivityForResult(intent, 1);
			            	  	return true;
		            	  	}
	        			}
	                    break;
	        	}
	        	return false;
	        }
	    });
	    
	    adapter = new HomeMovieAdapter(getSherlockActivity(), R.layout.item_home_movie_theme);
		mPullRefreshListView.setAdapter(adapter);
		initSearchHot();
	}
	
	private void initSearchHot() {
		hotContainer = (RelativeLayout) headerView.findViewById(R.id.movie_hot);
		tableLayoutContainer = (TableLayout) headerView.findViewById(R.id.movie_hot_list);
		hotTitleView = (TextView) headerView.findViewById(R.id.movie_hot_title_text);
		// Cell width is the screen width minus 200 px, two 12 dp margins and the container's side
		// padding, split three ways with integer division. For example, a 1080 px screen where 12
		// dp is 36 px, with no padding, gives (1080 - 200 - 72) / 3 = 269, and a height of
		// (int)(269 * 2.4) = 645.
		int itemWidth = (DisplayUtils.getScreenWidth(getSherlockActivity()) - 200 - DisplayUtils.dip2px(getSherlockActivity(), 12) * 2 - hotContainer.getPaddingLeft() - hotContainer.getPaddingRight()) / 3;
        int itemHeight = (int) (itemWidth * 2.4);
        hotTableAdapter = new MovieHotTableGridAdapter(getSherlockActivity(), 2, 3, tableLayoutContainer, itemWidth, itemHeight, new MovieHotTableGridAdapter.OnGridItemClickListener() {
			@Override
			public void onGridItemClick(View view, int row, int col) {
				YunyingMovieBean yunyingMovieBean = (YunyingMovieBean) hotTableAdapter.getItem(row, col);
				// getItem can return null for an unfilled cell, and such clicks are ignored.
				if (yunyingMovieBean != null) {
					Intent intent = new Intent(getSherlockActivity(), MoviePlayerActivity.class);
      				intent.putExtra("movie", yunyingMovieBean);
      				intent.putExtra("from", 1);
			  		startActivity(intent);
				}
			}
        });
	}

	/**
	 * isFromCache picks cache or server as the source. isBackground marks the delayed follow-up
	 * fetch, whose success only ends the refresh indicator and leaves the displayed data
	 * unchanged.
	 */
	private class GetDataTask extends HdAsyncTask<Boolean, Integer, ResultSupport> {
		boolean isFromCache = false;
		boolean isBackground = false;

		public GetDataTask(boolean isFromCache, boolean isBackground) {
			this.isFromCache = isFromCache;
			this.isBackground = isBackground;
		}

		@Override
		protected ResultSupport doInBackground(Boolean... params) {
			ResultSupport resultSupport = null;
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
			// All UI work is skipped once the activity has stopped or loading is marked canceled,
			// so views are not touched after the screen has gone away.
			if (!isActivityStoped && !homeDataLoadCanceled) {
				hideLoadingView();
				if (result == null) {
					Toast.makeText(getSherlockActivity(), R.string.error_common_unknow, Toast.LENGTH_SHORT).show();
					if (mPullRefreshListView != null) {
						mPullRefreshListView.onRefreshComplete();
					}
				} else if (result.isSuccess()) {
					if (isBackground) {
						if (mPullRefreshListView != null) {
							mPullRefreshListView.onRefreshComplete();
						}
					} else {
						// Storing the loaded version means later onResume calls reload only when
						// the cache holds a newer version.
						version = (Integer)result.getModel("version");
						recMovieList = (List<YunyingMovieBean>)result.getModel("movie_rec_items");
						recMovieTitle = (String)result.getModel("movie_rec_title");
						recMovieReason = (String)result.getModel("movie_rec_reason");
						movieRecTitleView.setText(recMovieTitle);
						movieRecReasonView.setText(recMovieReason);
						// Each adapter is cleared before refilling, so a reload replaces the old
						// entries instead of appending duplicates.
						photoAdapter.clear();
						for (YunyingMovieBean m : recMovieList) {
							photoAdapter.add(m);
						}
						
						hotMovieTitle = (String)result.getModel("movie_hots_title");
						hotMovieList = (List<YunyingMovieBean>)result.getModel("movie_hots_items");
						hotTableAdapter.clear();
						for (YunyingMovieBean m : hotMovieList) {
							hotTableAdapter.addItem(m);
						}
						hotTitleView.setText(hotMovieTitle);
						
						homeDataStuctures = (List<HomeDataStucture>)result.getModel("movies");
						adapter.clear();
						for (HomeDataStucture d : homeDataStuctures) {
							adapter.add(d);
						}
						
						// Cached data is shown first, and three seconds later a background server
						// fetch is started if the list exists and a network is available. That
						// fetch completes the refresh indicator, while this branch itself does not
						// call onRefreshComplete.
						if (isFromCache) {
							// refresh from the server in the background after showing cached data
							if (mPullRefreshListView != null && CommonUtils.checkNetwork(getSherlockActivity())) {
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										new GetDataTask(false, true).execute();
									}
								}, 3000);
							}
						} else {
							if (mPullRefreshListView != null) {
								mPullRefreshListView.onRefreshComplete();
							}
						}
						// The header and footer appear only here, after all three sections have
						// been filled.
						headerView.setVisibility(View.VISIBLE);
						footerView.setVisibility(View.VISIBLE);
			        }
				} else {
					// Any unsuccessful result shows the same generic error toast as a null result
					// and ends the refresh.
					Toast.makeText(getSherlockActivity(), R.string.error_common_unknow, Toast.LENGTH_SHORT).show();
					if (mPullRefreshListView != null) {
						mPullRefreshListView.onRefreshComplete();
					}
				}
			}
		}
	}
}
