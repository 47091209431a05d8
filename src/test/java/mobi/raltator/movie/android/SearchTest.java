/*
 * Robolectric tests for browsing and search. They drive MovieListActivity (filters, sort, paging,
 * failed-page retry), SearchHomeActivity (hot words, history, clearing, blank input, suggestions),
 * SearchActivity (result paging, empty keyword), and they call the hot-word grid adapter and
 * `CommonUtils.addSearchHistory` directly. The helpers reach the GridView inside the
 * pull-to-refresh wrapper, its adapter and its MovieBean items. `setUp` starts the server and
 * clears toasts, so toast checks see only the current test.
 */
package mobi.raltator.movie.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TableLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.raltator.framework.config.HdConfig;
import mobi.raltator.movie.android.activity.MovieListActivity;
import mobi.raltator.movie.android.activity.MoviePlayerActivity;
import mobi.raltator.movie.android.activity.SearchActivity;
import mobi.raltator.movie.android.activity.SearchHomeActivity;
import mobi.raltator.movie.android.adapter.MovieHotWordsTableGridAdapter;
import mobi.raltator.movie.android.biz.dataobject.MovieBean;
import mobi.raltator.movie.android.biz.dataobject.SearchHotWordBean;
import mobi.raltator.movie.android.utils.CommonUtils;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * The options-menu item id fired through `performPanelIdentifierAction` to sort by rating.
     */
    private static final int MENU_RANK_RATE = 0x67;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        ShadowToast.reset();
    }

    private static PullToRefreshGridView ptr(Activity activity) {
        return (PullToRefreshGridView) activity.findViewById(R.id.grid);
    }

    /**
     * The adapter lives on the inner GridView wrapped by PullToRefreshGridView, not on the wrapper
     * itself.
     */
    private static ListAdapter grid(Activity activity) {
        return ptr(activity).getRefreshableView().getAdapter();
    }

    /**
     * Depth-first search for TextViews whose whole text equals `text`, used to find filter labels
     * and history entries by what they show.
     */
    private static List<TextView> textViews(View view, String text) {
        List<TextView> out = new ArrayList<>();
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            out.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(textViews(((ViewGroup) view).getChildAt(i), text));
            }
        }
        return out;
    }

    private static MovieBean item(ListAdapter adapter, int i) {
        return (MovieBean) adapter.getItem(i);
    }

    @Test
    public void catalogueFiltersSortsAndPages() throws Exception {
        // With `movie_type` 2 the first page holds 12 items, shown in two category rows and two
        // columns.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MovieListActivity.class).putExtra("movie_type", 2);
        MovieListActivity list = Robolectric.buildActivity(MovieListActivity.class, intent).setup().get();
        AppHost.waitFor(() -> grid(list).getCount() == 12);
        assertEquals(2, ((ViewGroup) list.findViewById(R.id.cates_container)).getChildCount());
        assertEquals(2, ptr(list).getRefreshableView().getNumColumns());

        // a next page that fails is asked for again by the next pull-up
        String listUrl = HdConfig.getInstance().getProperty("api.v1.movie.list");
        setListUrl("http://127.0.0.1:18631/api/v1/nothing");
        AppHost.pull(ptr(list), true);
        AppHost.waitFor(() -> ShadowToast.getLatestToast() != null);
        setListUrl(listUrl);
        AppHost.pull(ptr(list), true);
        AppHost.waitFor(() -> grid(list).getCount() > 12);
        // Two full pages of 12 give 24.
        assertEquals(24, grid(list).getCount());
        AppHost.pull(ptr(list), true);
        // The third page adds only 6 (30 in all), a short page. The next pull answers with the
        // no-more-data toast, which needs only a looper idle rather than a wait on the network.
        AppHost.waitFor(() -> grid(list).getCount() == 30);
        AppHost.pull(ptr(list), true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(list.getString(R.string.common_nomoredata), ShadowToast.getTextOfLatestToast());

        list.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, MENU_RANK_RATE, 0);
        // Sorting by rating reloads from the first page: back to 12 items, with 9.9 as the top
        // rating.
        AppHost.waitFor(() -> grid(list).getCount() == 12 && item(grid(list), 0).getRate() == 9.9);

        // Choosing the region filter reloads with fewer than 12 items. Every item must then be in
        // that region and of type 0.
        textViews(list.findViewById(R.id.cates_container), "美国").get(0).performClick();
        AppHost.waitFor(() -> grid(list).getCount() < 12);
        for (int i = 0; i < grid(list).getCount(); i++) {
            assertEquals("美国", item(grid(list), i).getRegion());
            assertEquals(0, item(grid(list), i).getType());
        }

        // Tapping grid position 0 opens the player with that item's pid.
        ptr(list).getRefreshableView().performItemClick(null, 0, 0);
        Intent player = shadowOf(list).getNextStartedActivity();
        assertEquals(MoviePlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(item(grid(list), 0).getPid(), ((MovieBean) player.getParcelableExtra("movie")).getPid());
    }

    /**
     * Overrides the single list-URL property by loading a one-line properties stream.
     */
    private static void setListUrl(String url) throws Exception {
        HdConfig.getInstance().loadProperties(new ByteArrayInputStream(("api.v1.movie.list=" + url).getBytes("UTF-8")));
    }

    @Test
    public void searchLandingShowsHotWordsHistoryAndSuggestionsAndSubmits() {
        // Two history entries are seeded; "远方" is added last.
        CommonUtils.addSearchHistory(RuntimeEnvironment.getApplication(), "海边");
        CommonUtils.addSearchHistory(RuntimeEnvironment.getApplication(), "远方");
        SearchHomeActivity home = Robolectric.buildActivity(SearchHomeActivity.class).setup().get();
        AppHost.waitFor(() -> !AppHost.texts(home.findViewById(R.id.search_bootpage_hot_list), R.id.search_hot_word).get(0).isEmpty());
        assertEquals(Arrays.asList("海边故事1", "旧城来信6", "远方乐队11", "夏日列车16", "雨季告白21", "午夜旅程26"),
                AppHost.texts(home.findViewById(R.id.search_bootpage_hot_list), R.id.search_hot_word));
        // The seeded entry appears exactly once in the history area.
        assertEquals(1, textViews(home.findViewById(R.id.search_history_container), "远方").size());

        ((View) home.findViewById(R.id.btn_clear_history)).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", HdMovieAppContext.getInstance(home).getSearchHistoryDatas());
        assertEquals(1, textViews(home.findViewById(R.id.search_history_container), "没有搜索历史记录").size());

        View bar = ((SherlockActivity) home).getSupportActionBar().getCustomView();
        EditText input = (EditText) bar.findViewById(R.id.input_search);
        // Input of only spaces counts as empty: a toast asks for a keyword.
        input.setText("   ");
        bar.findViewById(R.id.input_btn).performClick();
        assertEquals("请输入关键词进行查询", ShadowToast.getTextOfLatestToast());

        input.setText("海边");
        // Suggestions appear after typing, once the suggestion container becomes visible.
        AppHost.waitFor(() -> home.findViewById(R.id.search_suggest_container).getVisibility() == View.VISIBLE);
        ViewGroup suggestions = (ViewGroup) home.findViewById(R.id.search_suggest_view);
        // Children come two per suggestion, so 12 children mean 6 suggestions. Clicking child 1
        // opens results for 海边故事1.
        assertEquals(6, suggestions.getChildCount() / 2);
        ((TextView) suggestions.getChildAt(1)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent results = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("海边故事1", results.getStringExtra("query"));
        // The history was cleared earlier, so the submitted query is now its only entry.
        assertEquals("海边故事1", HdMovieAppContext.getInstance(home).getSearchHistoryDatas());
    }

    @Test
    public void oneEnterOpensOneResultsScreen() {
        SearchHomeActivity home = Robolectric.buildActivity(SearchHomeActivity.class).setup().get();
        EditText input = (EditText) ((SherlockActivity) home).getSupportActionBar().getCustomView().findViewById(R.id.input_search);
        input.setText("列车");
        // Focus is set on the input so the Enter key events are handled there.
        shadowOf(home).setCurrentFocus(input);
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("列车", shadowOf(home).getNextStartedActivity().getStringExtra("query"));
        // A key down and key up of one Enter press must start exactly one results screen; a second
        // recorded start would fail this null check.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void searchResultsPageUntilAShortPage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("query", "季");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        // The first page has 12 results, and the first name contains the query.
        AppHost.waitFor(() -> grid(search).getCount() == 12);
        assertTrue(item(grid(search), 0).getName().contains("季"));

        AppHost.pull(ptr(search), true);
        // The second page adds only 4 (16 in all), a short page. The next pull shows the
        // no-more-data toast straight away.
        AppHost.waitFor(() -> grid(search).getCount() == 16);
        AppHost.pull(ptr(search), true);
        assertEquals(search.getString(R.string.common_nomoredata), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptyKeywordAsksTheServerNothing() {
        // No "query" extra is given. After a refresh pull and a one-second pause there are no
        // items, no toast and no running refresh, so the empty keyword neither loads nor errors.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        AppHost.pull(ptr(search), false);
        long end = System.currentTimeMillis() + 1000;
        AppHost.waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(0, grid(search).getCount());
        assertNull(ShadowToast.getLatestToast());
        assertFalse(ptr(search).isRefreshing());
    }

    @Test
    public void reloadedHotWordsReplaceTheOldOnes() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // Six items fill the grid. After `clear` and one new item, only cell (0, 0) is filled,
        // cell (0, 1) is null and cell (1, 2) shows blank text, so no old word survives the
        // reload.
        MovieHotWordsTableGridAdapter adapter = new MovieHotWordsTableGridAdapter(context, 2, 3, new TableLayout(context), 0, 0, null);
        for (int i = 0; i < 6; i++) {
            SearchHotWordBean word = new SearchHotWordBean();
            word.name = "old" + i;
            adapter.addItem(word);
        }
        adapter.clear();
        SearchHotWordBean word = new SearchHotWordBean();
        word.name = "new";
        adapter.addItem(word);
        assertEquals("new", adapter.getItem(0, 0).name);
        assertNull(adapter.getItem(0, 1));
        assertEquals("", ((TextView) adapter.getView(1, 2).findViewById(R.id.search_hot_word)).getText().toString());

        // `deteleItem` empties its cell; both the item and the shown text become empty.
        adapter.deteleItem(0, 0);
        assertNull(adapter.getItem(0, 0));
        assertEquals("", ((TextView) adapter.getView(0, 0).findViewById(R.id.search_hot_word)).getText().toString());
    }

    @Test
    public void searchHistoryKeepsTheNewestTenWithoutRepeats() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // Twelve adds keep the newest ten: q12 down to q3. Adding q5 again moves it to the front
        // and drops its old place, giving q5,q12,…,q6,q4,q3. The blank entry is not stored.
        for (int i = 1; i <= 12; i++) {
            CommonUtils.addSearchHistory(context, "q" + i);
        }
        CommonUtils.addSearchHistory(context, "q5");
        CommonUtils.addSearchHistory(context, " ");
        assertEquals("q5,q12,q11,q10,q9,q8,q7,q6,q4,q3", HdMovieAppContext.getInstance(context).getSearchHistoryDatas());
    }
}
