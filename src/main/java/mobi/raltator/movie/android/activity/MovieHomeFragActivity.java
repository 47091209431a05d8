/*
 * Builds the home screen. Two action-bar tabs each show a recommendation fragment, and the options
 * menu opens search, the full list, downloads and play history. On start the screen checks for an
 * upgrade. When it is launched with a "movie" extra it forwards the whole intent to the player,
 * and pressing back quits the application.
 */
package mobi.raltator.movie.android.activity;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import mobi.raltator.movie.android.BaseApplication;
import mobi.raltator.movie.android.BaseFragmentActivity;
import mobi.raltator.movie.android.activity.fragment.RecDramaFragment;
import mobi.raltator.movie.android.activity.fragment.RecMovieFragment;
import mobi.raltator.movie.android.utils.CommonUtils;
import mobi.raltator.widget.update.UpgradeAgent;

/**
 * 首页：电影和电视剧两个标签页，Action Bar上有搜索和全部影片入口
 */
public class MovieHomeFragActivity extends BaseFragmentActivity {

    /**
     * Menu item ids. Each following id adds one to this base, so the four items stay distinct
     * within this menu.
     */
    private static final int MENU_SEARCH = 0x65;
    private static final int MENU_ALL = MENU_SEARCH + 1;
    private static final int MENU_DOWNLOAD = MENU_SEARCH + 2;
    private static final int MENU_HISTORY = MENU_SEARCH + 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("同志电影");
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // Both tabs target the activity's root content view, android.R.id.content, as the
        // container for their fragment.
        actionBar.addTab(actionBar.newTab().setText("电影").setTabListener(new FragmentTabListener(RecMovieFragment.newInstance(), android.R.id.content)));
        actionBar.addTab(actionBar.newTab().setText("电视剧").setTabListener(new FragmentTabListener(RecDramaFragment.newInstance(), android.R.id.content)));

        // 检查新版本
        new UpgradeAgent(this, "movie").checkUpdate(CommonUtils.buildUpgradeUrl(this), null);

        // 下载完成的通知在应用未运行时打开首页，由首页转到播放页
        if (getIntent().hasExtra("movie")) {
            // Copying the launching intent keeps every extra, including "movie" and any "from".
            // setClass only changes the target, so the player reads the same bean it would have
            // received directly.
            startActivity(new Intent(getIntent()).setClass(this, MoviePlayerActivity.class));
        }
    }

    /**
     * 首页按返回键退出应用
     */
    @Override
    public void onBackPressed() {
        // Super is not called, so the app quits instead of only this activity finishing.
        BaseApplication.getInstance().quitApp();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The order argument fixes the menu sequence. Search always shows as an icon, "全部" shows
        // in the bar when there is room, and download and history stay in the overflow menu.
        menu.add(0, MENU_SEARCH, 1, "搜索").setIcon(android.R.drawable.ic_menu_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(0, MENU_ALL, 2, "全部").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        menu.add(0, MENU_DOWNLOAD, 3, "下载").setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.add(0, MENU_HISTORY, 4, "播放历史").setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for the four items handled here; any other id falls through to the base
        // class.
        switch (item.getItemId()) {
            case MENU_SEARCH:
                startActivity(new Intent(this, SearchHomeActivity.class));
                return true;
            case MENU_ALL:
                startActivity(new Intent(this, MovieListActivity.class));
                return true;
            case MENU_DOWNLOAD:
                startActivity(new Intent(this, MovieDownloadActivity.class));
                return true;
            case MENU_HISTORY:
                startActivity(new Intent(this, MovieHistoryActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
