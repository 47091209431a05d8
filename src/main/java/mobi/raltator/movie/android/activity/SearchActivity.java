/*
 * Searches movies by keyword, with one handler that runs two kinds of lookup. Each edit to the
 * search box restarts an 800 ms timer whose task posts the text with arg1 = 1; that fetches page 1
 * and lists up to six movie names under the box as suggestions. onCreate, the search button, the
 * Enter key and a suggestion tap post with arg1 left at 0, which records history, stores the
 * keyword in filters and loads page 1 into the grid. Pull-down reloads page 1, and pull-up loads
 * the next page while isLoadMore holds. Both tasks call the service in the background and update
 * views in onPostExecute only if isActivityStoped is false.
 */
package mobi.raltator.movie.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import mobi.raltator.framework.asynctask.HdAsyncTask;
import mobi.raltator.framwork.utils.DisplayUtils;
import mobi.raltator.framwork.utils.L;
import mobi.raltator.movie.android.BaseActivity;
import mobi.raltator.movie.android.R;
import mobi.raltator.movie.android.adapter.MovieHotTableGridAdapter;
import mobi.raltator.movie.android.adapter.MovieSearchGridAdapter;
import mobi.raltator.movie.android.biz.dataobject.MovieBean;
import mobi.raltator.movie.android.biz.exception.ServiceException;
import mobi.raltator.movie.android.biz.result.ResultSupport;
import mobi.raltator.movie.android.biz.service.HomeDataService;
import mobi.raltator.movie.android.biz.service.MovieService;
import mobi.raltator.movie.android.utils.CommonUtils;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_search)
public class SearchActivity extends BaseActivity {

	/**
	 * Both services are built in onCreate with this activity.
	 */
	MovieService movieService;
	HomeDataService homeDataService;

	@InjectView(R.id.activity_base_layout_main)
	RelativeLayout mRootView;

	@InjectView(R.id.grid)
	PullToRefreshGridView mPullRefreshGridView;

	/**
	 * One-based page number; GetDataTask reads this field when it runs, not the value it was
	 * started with.
	 */
	int page = 1;
	/**
	 * Cleared when a page comes back shorter than the server's page size; set again by a new
	 * search or a pull-down.
	 */
	private boolean isLoadMore = true;
	MovieSearchGridAdapter mGridAdapter;
	MovieHotTableGridAdapter hotTableAdapter;

	EditText searchInput;
	ImageView searchClear;
	ImageButton searchBtn;
	@InjectView(R.id.search_suggest_container)
	RelativeLayout searchSuggestContainer;
	@InjectView(R.id.search_suggest_view)
	LinearLayout searchSuggestView;

	long searchInputTime;
	/**
	 * Debounce timer for suggestions; each text change cancels it and schedules a new one.
	 */
	Timer timer;

	/**
	 * Shared keyword filter, rewritten by every full search and reused by the pull refreshes.
	 */
	Map<String, String> filters = new HashMap<String, String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		movieService = new MovieService(this);
		homeDataService = new HomeDataService(this);
		initActionBar();

		initListView();

		String query = getIntent().getStringExtra("query");
		// Setting the text also runs the TextWatcher, which for non-empty text schedules a
		// suggestion lookup.
		searchInput.setText(query);
		// arg1 defaults to 0, so this message starts a full search with whatever text is now in
		// the box.
		Message m = new Message();
		m.obj = searchInput.getText().toString();
		handler.sendMessage(m);
	}

	/**
	 * Puts the search bar in the action bar and looks up its box, clear icon and button; onCreate
	 * needs these views, so this runs before the box is filled.
	 */
	protected void initActionBar() {
		getSupportActionBar().setTitle(" ");
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		getSupportActionBar().setCustomView(R.layout.custom_searchbar);

		// 搜索框输入
		searchInput = (EditText) getSupportActionBar().getCustomView().findViewById(R.id.input_search);
		searchClear = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.input_clear);
		searchBtn = (ImageButton) getSupportActionBar().getCustomView().findViewById(R.id.input_btn);

		searchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text hides the clear icon and the suggestion panel, and no lookup is
				// scheduled.
				if (TextUtils.isEmpty(searchInput.getText())) {
					searchClear.setVisibility(View.GONE);
					
					hideSuggestView();

				} else {// 搜索框输入有变更
					searchClear.setVisibility(View.VISIBLE);
					searchClear.setImageResource(R.drawable.searchbar_delete_normal);
					// Only the last edit within 800 ms triggers a lookup: typing "abc" quickly
					// schedules three timers, the first two are cancelled, and one lookup for
					// "abc" runs.
					if (timer != null) {
						timer.cancel();
					}
					timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							Message m = new Message();
							m.obj = searchInput.getText().toString();
							// arg1 = 1 sends the handler down its suggestion branch instead of the
							// full search.
							m.arg1 = 1;
							handler.sendMessage(m);
						}
					}, 800);
				}
			}

		});

		searchClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Emptying the box runs afterTextChanged with empty text, which hides the clear
				// icon and the suggestions.
				searchInput.setText("");
			}
		});

		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String query = searchInput.getText().toString();
				// Blank or whitespace-only input shows a toast instead; otherwise the untrimmed
				// text is searched.
				if (query != null && !TextUtils.isEmpty(query.trim())) {
					Message m = new Message();
					m.obj = query;
					handler.sendMessage(m);
				} else {
					Toast.makeText(SearchActivity.this, "请输入关键词进行查询", Toast.LENGTH_SHORT).show();

				}
			}

		});

		searchInput.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Enter acts once, as the key goes down.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {

					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(SearchActivity.this.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					String query = searchInput.getText().toString();
					if (query != null && !TextUtils.isEmpty(query.trim())) {
						Message m = new Message();
						m.obj = query;
						handler.sendMessage(m);
					} else {
						Toast.makeText(SearchActivity.this, "请输入关键词进行查询", Toast.LENGTH_SHORT).show();
					}
				}
				// Returning false lets the EditText handle the key as well.
				return false;
			}
		});

	}

	/**
	 * Replaces the panel's rows with at most the first six results, and a tap on the container's
	 * background closes it; a null or empty list hides the panel.
	 */
	private void showSuggestView(List<MovieBean> movieBeanList) {
		clearSuggestView();
		if (movieBeanList != null && movieBeanList.size() > 0) {

			for (int i = 0; i < movieBeanList.size(); i++) {
				if (i < 6)
					addSuggestView(movieBeanList.get(i));
			}

			searchSuggestContainer.setVisibility(View.VISIBLE);
			searchSuggestContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					searchSuggestContainer.setVisibility(View.GONE);
				}
			});

		} else {
			searchSuggestContainer.setVisibility(View.GONE);
		}
	}

	private void hideSuggestView() {
		searchSuggestContainer.setVisibility(View.GONE);
	}

	private void clearSuggestView() {
		searchSuggestView.removeAllViews();

	}

	/**
	 * Each suggestion gets a 1 dp divider above it. Tapping one fills the box, closes the panel and
	 * runs a full search at once, without the suggestion lookup that setting the text schedules.
	 */
	private void addSuggestView(MovieBean suggest) {

		// 添加分割线
		ImageView imageView = new ImageView(this);
		// The divider's height is 1 dp, converted to pixels by DisplayUtils.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				DisplayUtils.dip2px(this, 1));
		imageView.setLayoutParams(params);
		searchSuggestView.addView(imageView);
		imageView.setBackgroundColor(0x99CFCFCF);

		TextView textView = new TextView(this);
		// Rows get 8 dp of horizontal and 12 dp of vertical padding.
		textView.setPadding(DisplayUtils.dip2px(this, 8), DisplayUtils.dip2px(this, 12), DisplayUtils.dip2px(this, 8),
				DisplayUtils.dip2px(this, 12));
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		textView.setLayoutParams(params2);
		textView.setBackgroundResource(R.drawable.list_selector_bg);
		searchSuggestView.addView(textView);
		textView.setText(suggest.getName());
		textView.setSingleLine(true);
		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TextView textView = (TextView) v;
				Message m = new Message();
				m.obj = textView.getText().toString();
				searchInput.setText(textView.getText().toString());
				// Must follow setText, because setText's afterTextChanged has just scheduled a
				// fresh suggestion timer that this cancels.
				if (timer != null) {
					timer.cancel();
				}
				hideSuggestView();
				handler.sendMessage(m);
			}
		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// No suggestion lookup may follow the screen once it is gone.
		if (timer != null) {
			timer.cancel();
		}
	}

	/** Handle item selection */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			default:
				retValue = super.onOptionsItemSelected(item);
		}

		return retValue;

	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// A message with no obj clears the grid instead of searching.
			if (msg.obj == null) {
				mGridAdapter.clear();
			} else {
				String query = (String) msg.obj;

				// arg1 of 1 fetches suggestions; any other value runs a full search.
				switch (msg.arg1) {
					case 1:// 显示关键字提示

						Map<String, String> suggestfilters = new HashMap<String, String>();
						suggestfilters.put("keyword", query);

						// Suggestions always ask for page 1 with only the keyword filter, separate
						// from the shared filters.
						new GetSuggestTask(true, suggestfilters).execute();

						break;
					default:// 进行关键字检索

						CommonUtils.addSearchHistory(SearchActivity.this, query);

						filters.put("keyword", (String) msg.obj);

						// A new keyword restarts paging and re-enables loading more before the
						// first page is requested.
						page = 1;
						isLoadMore = true;
						searchInputTime = 0;
						showLoadingView(mRootView);
						// The page passed to execute is not read; doInBackground uses the page
						// field.
						new GetDataTask(true, filters).execute(page);
						break;
				}
			}
		}

	};

	private void initListView() {

		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			// 下拉
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// With no network nothing is requested, and a runnable posted 10 ms later ends the
				// pull.
				if (CommonUtils.checkNetwork(SearchActivity.this)) {
					page = 1;
					isLoadMore = true;
					new GetDataTask(true, filters).execute();
				} else {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							mPullRefreshGridView.onRefreshComplete();
						}
					}, 10);
				}
			}

			// 上拉
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				if (CommonUtils.checkNetwork(SearchActivity.this)) {
					if (isLoadMore) {
						// The page is advanced before the request; GetDataTask steps it back if
						// the request fails, e.g. 2 becomes 3 and returns to 2.
						page++;
						new GetDataTask(false, filters).execute();
					} else {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								mPullRefreshGridView.onRefreshComplete();
							}
						}, 10);
						Toast.makeText(SearchActivity.this, R.string.common_nomoredata, Toast.LENGTH_SHORT).show();
					}
				} else {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							mPullRefreshGridView.onRefreshComplete();
						}
					}, 10);

				}

			}
		});

		mPullRefreshGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Opens the player with the tapped movie as the "movie" extra; nothing happens
				// without a network.
				if (CommonUtils.checkNetwork(SearchActivity.this)) {
					Intent intent = new Intent(SearchActivity.this, MoviePlayerActivity.class);

					intent.putExtra("movie", mGridAdapter.getItem(position));
					startActivity(intent);
				}
			}
		});

		mGridAdapter = new MovieSearchGridAdapter(this, R.layout.item_search_movie);
		mPullRefreshGridView.setAdapter(mGridAdapter);

	}

	// 查询
	private class GetSuggestTask extends HdAsyncTask<Object, Void, ResultSupport> {
		boolean isRefresh;
		Map<String, String> filters;

		public GetSuggestTask(boolean isRefresh, Map<String, String> filters) {
			super();
			this.isRefresh = isRefresh;
			this.filters = filters;
		}

		/**
		 * An empty keyword makes no request and returns result code 100. A ServiceException
		 * becomes a result that carries its code and message, so onPostExecute handles a single
		 * result shape.
		 */
		@Override
		protected ResultSupport doInBackground(Object... params) {
			ResultSupport resultSupport;
			try {
				String query = filters.get("keyword");
				if (!TextUtils.isEmpty(query)) {
					resultSupport = movieService.getMovieListFromServer(1, filters);
				} else {
					resultSupport = new ResultSupport();
					resultSupport.setResultCode(100);
					resultSupport.setResultMsg("");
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
			if (!isActivityStoped) {

				hideLoadingView();
				if (result == null) {
					Toast.makeText(SearchActivity.this, R.string.error_common_unknow, Toast.LENGTH_SHORT).show();
				} else {
					if (result.isSuccess()) {
						List<MovieBean> movieBeans = (List<MovieBean>) result.getModel("list");

						showSuggestView(movieBeans);

					} else {
						// Code 100 is the empty-keyword result built in doInBackground, so no
						// toast is shown for it.
						if (result.getResultCode() == 100) {
							hideLoadingView();
						} else
							Toast.makeText(SearchActivity.this, result.getResultMsg(), Toast.LENGTH_SHORT).show();
					}
				}

			}
		}

	}

	// 查询
	private class GetDataTask extends HdAsyncTask<Object, Void, ResultSupport> {
		boolean isRefresh;
		Map<String, String> filters;

		public GetDataTask(boolean isRefresh, Map<String, String> filters) {
			super();
			this.isRefresh = isRefresh;
			this.filters = filters;
		}

		@Override
		protected ResultSupport doInBackground(Object... params) {
			ResultSupport resultSupport;
			try {
				String query = filters.get("keyword");
				if (!TextUtils.isEmpty(query)) {
					// Reads the page field at run time, so a pull-up's increment has already been
					// applied.
					resultSupport = movieService.getMovieListFromServer(page, filters);
				} else {
					resultSupport = new ResultSupport();
					resultSupport.setResultCode(100);
					resultSupport.setResultMsg("");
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
			if (!isActivityStoped) {

				hideLoadingView();
				if (result == null) {
					Toast.makeText(SearchActivity.this, R.string.error_common_unknow, Toast.LENGTH_SHORT).show();
				} else {
					if (result.isSuccess()) {
						List<MovieBean> movieBeans = (List<MovieBean>) result.getModel("list");
						// "eachpage" is the server's page size; with 20 per page, a page of 12
						// clears isLoadMore so later pull-ups only show a toast.
						int pagesize = (Integer) result.getModel("eachpage");

						if (movieBeans.size() < pagesize)
							isLoadMore = false;
						// A refresh replaces the grid's contents, and an empty first page also
						// shows a not-found toast.
						if (isRefresh) {
							if (movieBeans.size() <= 0)
								Toast.makeText(SearchActivity.this, "没有找到相关的内容", Toast.LENGTH_SHORT).show();
							mGridAdapter.clear();
						}
						for (MovieBean d : movieBeans) {
							mGridAdapter.add(d);
						}
						if (mPullRefreshGridView != null)
							mPullRefreshGridView.onRefreshComplete();

					} else {
						if (result.getResultCode() == 100) {
							hideLoadingView();
							// An empty keyword clears the grid instead of keeping the previous
							// results.
							mGridAdapter.clear();
						} else
							Toast.makeText(SearchActivity.this, result.getResultMsg(), Toast.LENGTH_SHORT).show();
						// A failed next page is asked for again by the next pull-up, and the pull
						// ends here too.
						if (!isRefresh)
							page--;
						if (mPullRefreshGridView != null)
							mPullRefreshGridView.onRefreshComplete();
					}
				}

			}
		}

	}

}
