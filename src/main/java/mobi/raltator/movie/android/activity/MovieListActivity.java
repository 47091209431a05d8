/*
 * Shows a pull-to-refresh grid of movies and series that MovieService fetches page by page, with a
 * panel of category chips and a rank submenu that narrow the query. onCreate seeds the shared
 * filters map with the type from the launching intent, then GetCatesTask loads the categories.
 * When that succeeds, loadCates builds the chip rows and the first GetMoviesTask runs. Every movie
 * request sends the current page together with the whole filters map, and pulls, chips and rank
 * items all start a GetMoviesTask after changing one of those. A refresh task goes back to page 1
 * and replaces the grid, while a pull-up task appends the next page until a short page turns
 * isLoadMore off.
 */
package mobi.raltator.movie.android.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mobi.raltator.framework.asynctask.HdAsyncTask;
import mobi.raltator.framwork.utils.DisplayUtils;
import mobi.raltator.framwork.utils.L;
import mobi.raltator.movie.android.BaseActivity;
import mobi.raltator.movie.android.R;
import mobi.raltator.movie.android.adapter.MovieGridAdapter;
import mobi.raltator.movie.android.biz.dataobject.CateBean;
import mobi.raltator.movie.android.biz.dataobject.MovieBean;
import mobi.raltator.movie.android.biz.exception.ServiceException;
import mobi.raltator.movie.android.biz.result.ResultSupport;
import mobi.raltator.movie.android.biz.service.MovieService;
import mobi.raltator.movie.android.utils.CommonUtils;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_movie_list)
public class MovieListActivity extends BaseActivity {

    /**
     * Intent extra read in onCreate: DRAMA puts mtype "1" and MOVIE puts "0", while any other
     * value, including the default 0 when the extra is absent, puts mtype "".
     */
    public static final String EXTRA_KEY_TYPE = "movie_type";
    public static final int EXTRA_KEY_TYPE_DEFAULT = 0;
    public static final int EXTRA_KEY_TYPE_DRAMA = 1;
    public static final int EXTRA_KEY_TYPE_MOVIE = 2;


    private GridView mGridView;
    private MovieGridAdapter mGridAdapter;

    /**
     * The menu ids follow on from MENU_FILTER (RANK +1, RATE +2, YEAR +3, VISIT +4, DEFAULT +5),
     * and onOptionsItemSelected switches on them, so each id must stay distinct.
     */
    private static final int MENU_FILTER = 0x65;
    private static final int MENU_RANK = MENU_FILTER + 1;
    private static final int MENU_RANK_RATE = MENU_RANK + 1;
    private static final int MENU_RANK_YEAR = MENU_RANK + 2;
    private static final int MENU_RANK_VISIT = MENU_RANK + 3;
    private static final int MENU_RANK_DEFAULT = MENU_RANK + 4;

    @InjectView(R.id.activity_base_layout_main)
    RelativeLayout mRootView;

    @InjectView(R.id.grid)
    private PullToRefreshGridView mPullRefreshGridView;

    @InjectView(R.id.btn_close_filter)
    TextView closeFilterBtn;

    @InjectView(R.id.filters_container)
    LinearLayout filtersContainer;
    @InjectView(R.id.cates_container)
    LinearLayout catesContainer;

    MovieService movieService;


    /**
     * page is the 1-based page the next movie request asks for, and isLoadMore turns false once a
     * page comes back shorter than the server's page size.
     */
    int whichType = 0;
    int page = 1;
    private boolean isLoadMore = true;
    /**
     * Mirrors whether filtersContainer is visible; the filter menu item and the close button both
     * flip this flag and the view together.
     */
    private boolean isFilterVisiable = false;

    /**
     * Query parameters sent with every movie request: mtype, rank, and one entry per category key,
     * where an empty string is what the 全部 chip stores.
     */
    Map<String, String> filters = new HashMap<>();
    /**
     * Per category key, the chip that is currently highlighted, so that a click can reset its
     * colours before highlighting the new chip.
     */
    Map<String, TextView> selecteds = new HashMap<>();

    /**
     * Set by GetCatesTask; movieBeans holds only the most recently fetched page, not the whole
     * grid.
     */
    List<CateBean> cateBeans;
    List<MovieBean> movieBeans;

    public MovieListActivity() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before any task is started, because both tasks call it from doInBackground.
        movieService = new MovieService(this);

        whichType = getIntent().getIntExtra(EXTRA_KEY_TYPE, 0);
        if (whichType == EXTRA_KEY_TYPE_DRAMA) {
            filters.put("mtype", "1");
        } else if (whichType == EXTRA_KEY_TYPE_MOVIE) {
            filters.put("mtype", "0");
        } else {
            filters.put("mtype", "");
        }

        initActionBar();
        // The loading view covers the root layout until one of the tasks' onPostExecute hides it.
        showLoadingView(mRootView);

        // Categories are fetched first, and their success handler starts the first movie query, so
        // by then filters already holds a key for every category.
        new GetCatesTask().execute();
        initMovieList();

    }

    protected void initActionBar() {
        getSupportActionBar().setTitle("所有电影和电视剧");
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The filter item toggles the panel; the order numbers 3 to 5 place default, rate and year
        // inside the rank submenu in that order.
        menu.add(0, MENU_FILTER, 1, R.string.menu_movie_filter).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        final SubMenu moreMenu = menu.addSubMenu(0, MENU_RANK, 2, R.string.menu_movie_rank);
        moreMenu.add(0, MENU_RANK_DEFAULT, 3, R.string.menu_movie_rank_default);
        moreMenu.add(0, MENU_RANK_RATE, 4, R.string.menu_movie_rank_rate);
        moreMenu.add(0, MENU_RANK_YEAR, 5, R.string.menu_movie_rank_year);
        // Puts the submenu's own entry on the action bar together with its text.
        moreMenu.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for every handled id; unhandled ids fall through to BaseActivity in the
        // default case.
        boolean result = true;
        switch (item.getItemId()) {
            case MENU_FILTER:
                if (isFilterVisiable) {
                    isFilterVisiable = false;
                    filtersContainer.setVisibility(View.GONE);
                } else {
                    isFilterVisiable = true;
                    filtersContainer.setVisibility(View.VISIBLE);
                }
                break;
            case MENU_RANK_DEFAULT:
                // Each rank choice stores its sort value and starts a refresh task, so the grid
                // restarts at page 1 in the new order.
                filters.put("rank", "");
                new GetMoviesTask(true).execute();
                break;
            case MENU_RANK_RATE:
                filters.put("rank", "rate_down");
                new GetMoviesTask(true).execute();
                break;
            case MENU_RANK_YEAR:
                filters.put("rank", "year_down");
                new GetMoviesTask(true).execute();
                break;
            case MENU_RANK_VISIT:
                break;

            // The home/up button closes this screen.
            case android.R.id.home:
                finish();
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void initMovieList() {
        mGridView = mPullRefreshGridView.getRefreshableView();

        // OnRefreshListener2 gives separate callbacks for pulling down (reload) and pulling up
        // (next page).
        mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // A pull-down always re-enables paging, even when the last list ended with a short
                // page.
                isLoadMore = true;
                if (CommonUtils.checkNetwork(MovieListActivity.this)) {
                    page = 1;
                    new GetMoviesTask(true).execute();
                } else {
                    // Offline, no request is made: the refresh indicator is stopped 10 ms later
                    // and the grid is left as it was.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPullRefreshGridView.onRefreshComplete();
                        }
                    }, 10);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                if (CommonUtils.checkNetwork(MovieListActivity.this)) {
                    // For example, after page 2 has loaded with isLoadMore still true, page
                    // becomes 3 and an appending task runs; once isLoadMore is false, the
                    // indicator is stopped and a "no more data" toast is shown instead.
                    if (isLoadMore) {
                        page++;
                        new GetMoviesTask(false).execute();
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mPullRefreshGridView.onRefreshComplete();
                            }
                        }, 10);
                        Toast.makeText(MovieListActivity.this, R.string.common_nomoredata, Toast.LENGTH_SHORT).show();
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

        // Opens MoviePlayerActivity only when the network check passes, passing the tapped adapter
        // item under "movie" as a Parcelable.
        mPullRefreshGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (CommonUtils.checkNetwork(MovieListActivity.this)) {
                    Intent intent;
                    intent = new Intent(MovieListActivity.this, MoviePlayerActivity.class);
                    intent.putExtra("movie", (Parcelable) mGridAdapter.getItem(position));
                    startActivity(intent);
                }
            }
        });

        // The adapter is created here and starts empty; each GetMoviesTask clears it and/or adds
        // to it.
        mGridAdapter = new MovieGridAdapter(this, R.layout.item_list_movie);
        mGridView.setAdapter(mGridAdapter);
    }


    private void loadCates() {

        // Same toggle as the filter menu item, so the flag and the panel's visibility stay in
        // step.
        closeFilterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isFilterVisiable) {
                    isFilterVisiable = false;
                    filtersContainer.setVisibility(View.GONE);
                } else {
                    isFilterVisiable = true;
                    filtersContainer.setVisibility(View.VISIBLE);
                }
            }
        });


        for (CateBean cateBean : cateBeans) {

            // A value that is already stored (mtype, or an earlier choice) is kept; a new category
            // key gets "" so that its 全部 chip starts highlighted.
            if (!filters.containsKey(cateBean.key)) {
                filters.put(cateBean.key, "");
            }


            // One row per category: a grey header label, followed by a horizontal scroll view of
            // option chips.
            LinearLayout container = new LinearLayout(this);
            LinearLayout.LayoutParams cLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            container.setLayoutParams(cLayoutParams);
            catesContainer.addView(container);

            TextView headerText = new TextView(this);
            LinearLayout.LayoutParams headerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            headerLayoutParams.setMargins(0, 0, DisplayUtils.dip2px(this, 8), 0);
            headerText.setLayoutParams(headerLayoutParams);
            headerText.setPadding(DisplayUtils.dip2px(this, 12), DisplayUtils.dip2px(this, 8), DisplayUtils.dip2px(this, 12), DisplayUtils.dip2px(this, 8));
            headerText.setBackgroundColor(Color.parseColor("#909090"));
            headerText.setTextColor(Color.parseColor("#ffffff"));
            headerText.setText(cateBean.name);
            container.addView(headerText);


            HorizontalScrollView scrollView = new HorizontalScrollView(this);
            LinearLayout.LayoutParams scollLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            scrollView.setLayoutParams(scollLayoutParams);
            scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            container.addView(scrollView);


            LinearLayout inScrollView = new LinearLayout(this);
            // FrameLayout params are used because HorizontalScrollView is a FrameLayout subclass.
            FrameLayout.LayoutParams inLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            inScrollView.setLayoutParams(inLayoutParams);
            inScrollView.setPadding(0, 0, 0, DisplayUtils.dip2px(this, 8));
            scrollView.addView(inScrollView);


            // Index -1 builds the leading 全部 chip, and 0 to size-1 build one chip per option; for
            // example, 3 options give 4 chips.
            for (int i = -1; i < cateBean.dataList.size(); i++) {
                TextView mText = new TextView(this);
                LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                textLayoutParams.setMargins(DisplayUtils.dip2px(this, 8), 0, 0, 0);
                mText.setLayoutParams(textLayoutParams);
                mText.setPadding(DisplayUtils.dip2px(this, 8), DisplayUtils.dip2px(this, 8), DisplayUtils.dip2px(this, 8), DisplayUtils.dip2px(this, 8));

                //全部
                if (i == -1) {
                    mText.setText("全部");
                    // The 全部 chip is highlighted and recorded in selecteds when this category's
                    // stored filter value is empty.
                    if (TextUtils.isEmpty(filters.get(cateBean.key))) {
                        selecteds.put(cateBean.key, mText);
                        mText.setBackgroundColor(Color.parseColor("#2277aa"));
                        mText.setTextColor(Color.parseColor("#ffffff"));
                    } else {
                        mText.setBackgroundColor(Color.parseColor("#00000000"));
                        mText.setTextColor(Color.parseColor("#555555"));
                    }
                    // A null option tells the listener to store "" for this category.
                    mText.setOnClickListener(new CateOnClickListener(cateBean, null));
                } else {
                    Map<String, String> m = cateBean.dataList.get(i);
                    // key and val end up as the option map's last entry; the key is what gets
                    // compared with and stored in filters, and the value becomes the chip text.
                    Iterator<Map.Entry<String, String>> iter = m.entrySet().iterator();
                    String val = null;
                    String key = null;
                    while (iter.hasNext()) {
                        Map.Entry<String, String> entry = iter.next();
                        key = entry.getKey();
                        val = entry.getValue();
                    }

                    boolean isChosen = false;
                    // A chip is highlighted only when the category's stored value is non-empty and
                    // equals this option's key.
                    if (!TextUtils.isEmpty(filters.get(cateBean.key))) {
                        String selected = filters.get(cateBean.key);
                        if (TextUtils.equals(key, selected)) {
                            isChosen = true;
                        }
                    }
                    if (isChosen) {
                        selecteds.put(cateBean.key, mText);
                        mText.setBackgroundColor(Color.parseColor("#2277aa"));
                        mText.setTextColor(Color.parseColor("#ffffff"));
                    } else {
                        mText.setBackgroundColor(Color.parseColor("#00000000"));
                        mText.setTextColor(Color.parseColor("#555555"));
                    }
                    mText.setText(val);
                    mText.setOnClickListener(new CateOnClickListener(cateBean, m));
                }
                inScrollView.addView(mText);
            }

        }
    }

    /**
     * Loads the category definitions, and on success builds the filter panel and starts the first
     * movie query.
     */
    private class GetCatesTask extends HdAsyncTask<Long, Integer, ResultSupport> {

        @Override
        protected ResultSupport doInBackground(Long... params) {
            ResultSupport resultSupport;
            try {
                // A ServiceException becomes a failed result carrying its code and message, so
                // onPostExecute takes the error-toast branch.
                resultSupport = movieService.getCates();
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
            // All UI work is skipped when the inherited isActivityStoped flag is set.
            if (!isActivityStoped) {
                hideLoadingView();
                if (result == null) {
                    Toast.makeText(MovieListActivity.this, R.string.error_common_unknow, Toast.LENGTH_SHORT).show();
                } else if (result.isSuccess()) {
                    // The categories come from the "cates" model entry and must be in place before
                    // loadCates iterates them.
                    cateBeans = (List<CateBean>) result.getModel("cates");
                    loadCates();
                    new GetMoviesTask(true).execute();
                } else {
                    Toast.makeText(MovieListActivity.this, R.string.error_common_unknow, Toast.LENGTH_SHORT).show();
                }

            }
        }
    }

    /**
     * Fetches one page of movies for the current page and filters and puts it into the grid
     * adapter.
     */
    private class GetMoviesTask extends HdAsyncTask<Object, Integer, ResultSupport> {

        /**
         * True replaces the grid contents with the result; false appends the result as the next
         * page.
         */
        boolean isRefresh;

        public GetMoviesTask(boolean isRefresh) {
            this.isRefresh = isRefresh;
            // a refresh always starts again from the first page
            if (isRefresh) {
                page = 1;
                isLoadMore = true;
            }
        }

        @Override
        protected ResultSupport doInBackground(Object... params) {
            ResultSupport resultSupport;
            try {
                // page and filters are read when the background work runs, not when the task is
                // created, so any change made in between is included.
                resultSupport = movieService.getMovieListFromServer(page, filters);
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
                    Toast.makeText(MovieListActivity.this, R.string.error_common_unknow, Toast.LENGTH_SHORT).show();
                    if (mPullRefreshGridView != null) {
                        mPullRefreshGridView.onRefreshComplete();
                    }
                } else if (result.isSuccess()) {
                    movieBeans = (List<MovieBean>) result.getModel("list");
                    // For example, with eachpage 20, a page of 12 turns isLoadMore off, while
                    // exactly 20 keeps it on, so the next pull-up can still return an empty page.
                    int pagesize = (Integer) result.getModel("eachpage");


                    if (movieBeans.size() < pagesize) {
                        isLoadMore = false;
                    }
                    //刷新的时候清空一次历史
                    if (isRefresh) {
                        if (movieBeans.size() <= 0) {
                            Toast.makeText(MovieListActivity.this, "没有找到相关的内容", Toast.LENGTH_SHORT).show();
                        }
                        // Clearing happens before adding, so a refresh shows only the new results,
                        // which is an empty grid when none were found.
                        mGridAdapter.clear();
                    }
                    for (MovieBean d : movieBeans) {
                        mGridAdapter.add(d);
                    }
                    if (mPullRefreshGridView != null) {
                        mPullRefreshGridView.onRefreshComplete();
                    }
                } else {
                    Toast.makeText(MovieListActivity.this, R.string.error_common_unknow, Toast.LENGTH_SHORT).show();
                    // A failed next page is asked for again by the next pull-up.
                    if (!isRefresh) {
                        // For example, a pull-up raised page from 2 to 3; the failure sets it back
                        // to 2, so the next pull-up requests 3 again.
                        page--;
                    }
                    if (mPullRefreshGridView != null) {
                        mPullRefreshGridView.onRefreshComplete();
                    }
                }
            }
        }
    }

    /**
     * One listener per chip: selectedOption is the chip's option map, or null for the 全部 chip.
     */
    class CateOnClickListener implements View.OnClickListener {

        CateBean cateBean;
        Map<String, String> selectedOption;

        public CateOnClickListener(CateBean cateBean, Map<String, String> selectedOption) {
            this.cateBean = cateBean;
            this.selectedOption = selectedOption;
        }

        @Override
        public void onClick(View view) {
            String key = cateBean.key;

            // Expects selecteds to already hold a chip for this category, which loadCates records
            // when a chip matches the stored value.
            TextView selectedView = selecteds.get(key);
            selectedView.setBackgroundColor(Color.parseColor("#00000000"));
            selectedView.setTextColor(Color.parseColor("#555555"));

            TextView currentView = (TextView) view;
            currentView.setBackgroundColor(Color.parseColor("#2277aa"));
            currentView.setTextColor(Color.parseColor("#ffffff"));
            selecteds.put(key, currentView);

            if (selectedOption != null) {
                // k ends up as the last key of the option map, the same rule loadCates uses, so
                // the stored value matches what loadCates compares against.
                Iterator<Map.Entry<String, String>> iter = selectedOption.entrySet().iterator();

                String k = null;
                while (iter.hasNext()) {
                    Map.Entry<String, String> entry = iter.next();
                    k = entry.getKey();
                    String value = entry.getValue();
                }
                filters.put(key, k);
            } else {
                filters.put(key, "");
            }
            // The loading view stays shown until the refresh task finishes, and that task restarts
            // the list at page 1 with the updated filter.
            showLoadingView(mRootView);
            new GetMoviesTask(true).execute();
        }
    }
}
