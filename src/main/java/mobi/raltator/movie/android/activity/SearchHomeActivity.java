/*
 * Runs the search start page: a search box in the action bar with delayed suggestions, a grid of
 * hot search words and a list of past searches, all leading into one search route. onCreate builds
 * the services and the action bar, wires the hot-word grid and the clear-history button, and
 * starts the hot-word load. onResume rebuilds the history rows each time the page returns. Typing
 * arms a Timer that asks the shared handler for suggestions with arg1 = 1. The search button,
 * Enter, suggestion rows, hot words and history rows all send arg1 = 0, which records the query
 * and opens SearchActivity.
 */
package mobi.raltator.movie.android.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import mobi.raltator.framework.asynctask.HdAsyncTask;
import mobi.raltator.framwork.utils.DisplayUtils;
import mobi.raltator.framwork.utils.L;
import mobi.raltator.movie.android.BaseActivity;
import mobi.raltator.movie.android.HdMovieAppContext;
import mobi.raltator.movie.android.R;
import mobi.raltator.movie.android.adapter.MovieHotWordsTableGridAdapter;
import mobi.raltator.movie.android.biz.dataobject.MovieBean;
import mobi.raltator.movie.android.biz.dataobject.SearchHotWordBean;
import mobi.raltator.movie.android.biz.exception.ServiceException;
import mobi.raltator.movie.android.biz.result.ResultSupport;
import mobi.raltator.movie.android.biz.service.HomeDataService;
import mobi.raltator.movie.android.biz.service.MovieService;
import mobi.raltator.movie.android.utils.CommonUtils;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_search_home)
public class SearchHomeActivity extends BaseActivity {

    /**
     * Created in onCreate: movieService serves the suggestion lookups and homeDataService serves
     * the hot-word list.
     */
    MovieService movieService;
    HomeDataService homeDataService;

    LayoutInflater inflater;

    @InjectView(R.id.activity_base_layout_main)
    RelativeLayout mRootView;

    @InjectView(R.id.search_bootpage_hot_list)
    TableLayout tableLayoutContainer;
    /**
     * Built in initSearchHot over tableLayoutContainer, and refilled by GetSearchHotTask once the
     * hot words arrive.
     */
    MovieHotWordsTableGridAdapter hotTableAdapter;
    @InjectView(R.id.search_bootpage_history)
    LinearLayout historyContainer;
    @InjectView(R.id.search_history_container)
    LinearLayout historyItemsContainer;
    @InjectView(R.id.btn_clear_history)
    Button historyClearBtn;
    @InjectView(R.id.search_bootpage_hot)
    RelativeLayout hotContainer;
    /**
     * These three views live in the action bar's custom view, so initActionBar looks them up
     * instead of injecting them; they are null until it has run.
     */
    EditText searchInput;
    ImageView searchClear;
    ImageButton searchBtn;
    @InjectView(R.id.search_suggest_container)
    RelativeLayout searchSuggestContainer;
    @InjectView(R.id.search_suggest_view)
    LinearLayout searchSuggestView;

    /**
     * Created in onCreate and dismissed when GetSearchHotTask finishes.
     */
    ProgressDialog progressDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        movieService = new MovieService(this);
        homeDataService = new HomeDataService(this);
        progressDialog = new ProgressDialog(SearchHomeActivity.this);
        initActionBar();
        initSearchHot();
        // Clearing needs confirmation; only the positive button touches stored history, and cancel
        // just closes the dialog.
        historyClearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(SearchHomeActivity.this)
                        .setTitle(R.string.common_confirm)
                        .setMessage("确认清空历史记录吗？")
                        .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Storage is cleared first, then the rows are removed and the
                                // placeholder is added, so the list matches storage without a
                                // reload.
                                CommonUtils.clearSearchHistory(SearchHomeActivity.this);
                                clearHistoryView();
                                addNoHistoryView();
                            }
                        })
                        .setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        })
                        .show();
            }
        });
        // Passes true as isFromCache to getSearchHot in the background.
        new GetSearchHotTask(true).execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // History is rebuilt on each resume and cleared first so rows are not doubled; searches
        // recorded elsewhere show up when the page comes back.
        initHistory();
    }

    protected void initActionBar() {
        getSupportActionBar().setTitle(" ");
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.custom_searchbar);
        searchInput = (EditText) getSupportActionBar().getCustomView().findViewById(R.id.input_search);
        searchClear = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.input_clear);
        searchBtn = (ImageButton) getSupportActionBar().getCustomView().findViewById(R.id.input_btn);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty text hides the clear icon and the suggestion panel, and no lookup is
                // scheduled.
                if (TextUtils.isEmpty(searchInput.getText())) {
                    searchClear.setVisibility(View.GONE);
                    hideSuggestView();
                } else {
                    searchClear.setVisibility(View.VISIBLE);
                    searchClear.setImageResource(R.drawable.searchbar_delete_normal);
                    // 启动查询定时器，执行联想查询
                    if (timer != null) {
                        timer.cancel();
                    }
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // This runs on the Timer's own thread, so it reads the text when it
                            // fires and passes it to the handler instead of starting the task
                            // itself; arg1 = 1 selects the suggestion branch.
                            Message m = new Message();
                            m.obj = searchInput.getText().toString();
                            m.arg1 = 1;
                            handler.sendMessage(m);
                        }
                    }, 800);
                }
            }
        });
        searchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text goes through afterTextChanged, which hides the clear icon and
                // the suggestions.
                searchInput.setText("");
            }
        });
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String query = searchInput.getText().toString();
                // Whitespace-only input counts as empty and only shows a toast, while the
                // untrimmed text is what gets sent. arg1 stays 0, so the handler runs the full
                // search.
                if (query != null && !TextUtils.isEmpty(query.trim())) {
                    Message m = new Message();
                    m.obj = query;
                    handler.sendMessage(m);
                } else {
                    Toast.makeText(SearchHomeActivity.this, "请输入关键词进行查询", Toast.LENGTH_SHORT).show();
                }
            }
        });
        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Enter, once as the key goes down, hides the keyboard and runs the same checks as
                // the search button. Returning false leaves the key event to the default handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard before searching, because the page may finish right
                    // after.
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    String query = searchInput.getText().toString();
                    if (query != null && !TextUtils.isEmpty(query.trim())) {
                        Message m = new Message();
                        m.obj = query;
                        handler.sendMessage(m);
                    } else {
                        Toast.makeText(SearchHomeActivity.this, "请输入关键词进行查询", Toast.LENGTH_SHORT).show();
                    }

                }
                return false;
            }
        });
    }

    /**
     * Rebuilds the suggestion panel from a lookup result, adding rows only for indices 0 to 5. A
     * null or empty list hides the panel, and a tap on the container itself also hides it.
     */
    private void showSuggestView(List<MovieBean> movieBeanList) {
        clearSuggestView();
        if (movieBeanList != null && movieBeanList.size() > 0 ) {
            for (int i = 0; i < movieBeanList.size(); i++) {
                if (i < 6) {
                    addSuggestView(movieBeanList.get(i));
                }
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
     * Appends a 1 dp divider and a single-line row with the movie name. Tapping the row puts the
     * name in the box and sends it with arg1 = 0, so it runs a full search rather than another
     * lookup.
     */
    private void addSuggestView(MovieBean suggest) {
        //分隔线
        ImageView imageView = new ImageView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(this, 1));
        imageView.setLayoutParams(params);
        searchSuggestView.addView(imageView);
        imageView.setBackgroundColor(0x99cfcfcf);
        //提示词
        TextView textView = new TextView(this);
        textView.setPadding(DisplayUtils.dip2px(this, 8), DisplayUtils.dip2px(this, 12), DisplayUtils.dip2px(this, 8), DisplayUtils.dip2px(this, 12));
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params2);
        textView.setBackgroundResource(R.drawable.list_selector_bg);
        searchSuggestView.addView(textView);
        textView.setText(suggest.getName());
        textView.setSingleLine(true);
        //设置事件
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView textView1 = (TextView) view;
                Message m = new Message();
                m.obj = textView1.getText().toString();
                // setText fires the text watcher, which schedules a new suggestion timer; the
                // search message then finishes this page, and onDestroy cancels that timer if it
                // is still pending.
                searchInput.setText(textView1.getText().toString());
                handler.sendMessage(m);

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // No suggestion lookup may follow the page once it is gone.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The up button closes the page; any other item goes to the base class.
            case android.R.id.home:
                finish(); // 退出当前Activity
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void initSearchHot() {
        //热搜索词
        hotTableAdapter = new MovieHotWordsTableGridAdapter(this, 2, 3, tableLayoutContainer, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new MovieHotWordsTableGridAdapter.OnGridItemClickListener() {
            @Override
            public void onGridItemClick(View view, int row, int col) {
                SearchHotWordBean bean = hotTableAdapter.getItem(row, col);
                if (bean != null) {
                    Message m = new Message();
                    m.obj = bean.name;
                    searchInput.setText(bean.name);
                    handler.sendMessage(m);
                }
            }
        });
    }

    private void initHistory() {
        clearHistoryView();
        addHistoryView();
    }

    /**
     * Reads history as one comma-separated string and adds a row for each part. An empty string
     * splits into one empty element, and the isEmpty check turns that into the placeholder; "a,b"
     * gives rows "a" and "b".
     */
    private void addHistoryView() {
        String history_str = HdMovieAppContext.getInstance(this).getSearchHistoryDatas();
        String[] history_arr = history_str.split(",");
        if (TextUtils.isEmpty(history_str) || history_arr == null || history_arr.length < 1) {
            addNoHistoryView();
        } else {
            for (String h : history_arr) {
                addHistoryView(h);
            }
        }
    }

    /**
     * Uses the same layout as a history row but has no click listener, and takes the light text
     * color when the resource resolves.
     */
    private void addNoHistoryView() {
        //分隔线
        ImageView imageView = new ImageView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(this, 1));
        imageView.setLayoutParams(params);
        historyItemsContainer.addView(imageView);
        imageView.setBackgroundColor(0x99cfcfcf);
        //提示词
        TextView textView = new TextView(this);
        textView.setPadding(0, DisplayUtils.dip2px(this, 12), 0, DisplayUtils.dip2px(this, 12));
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params2);
        textView.setBackgroundResource(R.drawable.list_selector_bg);
        historyItemsContainer.addView(textView);
        textView.setText("没有搜索历史记录");
        ColorStateList csl = getBaseContext().getResources().getColorStateList(R.color.textcolor_light);
        if (csl != null) {
            textView.setTextColor(csl);
        }
    }

    /**
     * Tapping a history row writes its text into the box and sends it with arg1 = 0, which moves
     * the query to the history again and opens the results.
     */
    private void addHistoryView(String history) {
        //分隔线
        ImageView imageView = new ImageView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(this, 1));
        imageView.setLayoutParams(params);
        historyItemsContainer.addView(imageView);
        imageView.setBackgroundColor(0x99cfcfcf);
        //提示词
        TextView textView = new TextView(this);
        textView.setPadding(0, DisplayUtils.dip2px(this, 12), 0, DisplayUtils.dip2px(this, 12));
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params2);
        textView.setBackgroundResource(R.drawable.list_selector_bg);
        historyItemsContainer.addView(textView);
        textView.setText(history);
        //设置事件
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView textView1 = (TextView) view;
                Message m = new Message();
                m.obj = textView1.getText().toString();
                searchInput.setText(textView1.getText().toString());
                handler.sendMessage(m);

            }
        });
    }

    private void clearHistoryView() {
        historyItemsContainer.removeAllViews();
    }


    /**
     * Looks up suggestions for the "keyword" entry in filters. An empty keyword makes no server
     * call and yields result code 100 with an empty message. A ServiceException becomes a result
     * carrying its code and message instead of ending the task.
     */
    private class GetSuggestTask extends HdAsyncTask<Object, Void, ResultSupport> {

        boolean isRefresh;
        Map<String, String> filters;

        public GetSuggestTask(boolean isRefresh, Map<String, String> params) {
            this.isRefresh = isRefresh;
            this.filters = params;
        }
        @Override
        protected ResultSupport doInBackground(Object... params) {
            ResultSupport resultSupport = null;
            try {
                String query = filters.get("keyword");
                if (!TextUtils.isEmpty(query))
                    resultSupport = movieService.getMovieListFromServer(1, filters);
                else {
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
            // Nothing is shown once isActivityStoped is set, so a late result cannot touch the
            // page's views.
            if (!isActivityStoped) {
                hideLoadingView();
                if (result == null) {
                    Toast.makeText(SearchHomeActivity.this, R.string.error_common_unknow, Toast.LENGTH_SHORT).show();
                } else {
                    if (result.isSuccess()) {
                        // The movies come from the result's "list" model and may be null, which
                        // showSuggestView treats as no suggestions.
                        List<MovieBean> movieBeans = (List<MovieBean>) result.getModel("list");
                        showSuggestView(movieBeans);
                    } else if (result.getResultCode() == 100) {
                        hideLoadingView();
                    } else {
                        Toast.makeText(SearchHomeActivity.this, result.getResultMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Loads the hot words. A non-empty "beans" list shows the section and replaces the adapter's
     * items in order. A null or empty list hides the section, and a failure shows the generic
     * error toast.
     */
    private class GetSearchHotTask extends HdAsyncTask<Boolean, Integer, ResultSupport> {

        boolean isFromCache;

        public GetSearchHotTask(boolean isFromCache) {
            this.isFromCache = isFromCache;
        }

        @Override
        protected ResultSupport doInBackground(Boolean... params) {
            ResultSupport resultSupport = null;
            try {
                resultSupport = homeDataService.getSearchHot(isFromCache);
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
                progressDialog.dismiss();
                if (result == null) {
                    Toast.makeText(SearchHomeActivity.this, R.string.error_common_unknow, Toast.LENGTH_SHORT).show();
                } else {
                    if (result.isSuccess()) {
                        List<SearchHotWordBean> movieList = (List<SearchHotWordBean>) result.getModel("beans");
                        if (movieList != null && movieList.size() > 0) {
                            hotContainer.setVisibility(View.VISIBLE);
                            hotTableAdapter.clear();
                            for (SearchHotWordBean m : movieList) {
                                hotTableAdapter.addItem(m);
                            }
                        } else {
                            hotContainer.setVisibility(View.GONE);
                        }
                    } else {
                        Toast.makeText(SearchHomeActivity.this, R.string.error_common_unknow, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Shared by the text watcher, which replaces it on every edit, and by onDestroy, which cancels
     * it.
     */
    Timer timer;

    // arg1 为 1 时执行联想查询，否则记录历史并跳转到搜索结果页
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj != null) {
                String query = (String) msg.obj;
                switch (msg.arg1) {
                    case 1:
                        Map<String, String> filters = new HashMap<String, String>();
                        filters.put("keyword", query);
                        new GetSuggestTask(true, filters).execute();
                        break;
                    default:
                        // The query is recorded and the rows are redrawn before SearchActivity
                        // starts with it under "query". The page then finishes, so back skips it.
                        CommonUtils.addSearchHistory(SearchHomeActivity.this, query);
                        clearHistoryView();
                        addHistoryView();
                        Intent intent = new Intent(SearchHomeActivity.this, SearchActivity.class);
                        intent.putExtra("query", query);
                        startActivityForResult(intent, 1);
                        finish();
                        break;
                }
            }
        }
    };
}
