/*
 * Download screen with two action-bar tabs that share one container and switch fragments by
 * showing and hiding them. A broadcast receiver is registered in onCreate and removed in
 * onDestroy. It routes the download service's progress, success and failure broadcasts to the
 * fragments, and it passes success to both tabs. onCreate also fills the storage line and starts
 * the download service.
 */
package mobi.raltator.movie.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import mobi.raltator.framwork.utils.HdFileUtils;
import mobi.raltator.movie.android.AppConstants;
import mobi.raltator.movie.android.BaseFragmentActivity;
import mobi.raltator.movie.android.R;
import mobi.raltator.movie.android.activity.fragment.DownloadedFragment;
import mobi.raltator.movie.android.activity.fragment.DownloadingFragment;
import mobi.raltator.movie.android.biz.dataobject.MovieDownloadBean;
import mobi.raltator.movie.android.service.MovieDownloadService;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * 下载管理：下载中和已下载两个标签页，底部显示存储占用
 */
@ContentView(R.layout.activity_movie_download)
public class MovieDownloadActivity extends BaseFragmentActivity {

    @InjectView(R.id.storage_info)
    TextView storageView;

    /**
     * Created with the activity rather than in onCreate, so the receiver and the tab listeners
     * refer to the same two instances for the activity's whole life.
     */
    DownloadingFragment downloadingFragment = DownloadingFragment.newInstance();
    DownloadedFragment downloadedFragment = DownloadedFragment.newInstance();

    /**
     * 下载服务的进度、完成和失败广播，页面存在期间一直接收（退到后台时完成的下载也会通知）
     */
    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast is read for the bean under "movie", whichever action it carries.
            MovieDownloadBean movie = intent.getParcelableExtra("movie");
            if (AppConstants.ACTION_DOWNLOAD_PROGRESS.equals(intent.getAction())) {
                downloadingFragment.updateProgress(movie);
            } else if (AppConstants.ACTION_DOWNLOAD_SUCCESS.equals(intent.getAction())) {
                downloadingFragment.updateDownloadSuccess(movie);
                downloadedFragment.updateDownloadSuccess(movie);
            } else {
                // a failed download stays in the list as paused
                downloadingFragment.pauseDownload(movie, true);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("下载");
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // Both tabs use R.id.download_content. The listener adds a fragment the first time its tab
        // is picked and hides it when the other tab is picked.
        actionBar.addTab(actionBar.newTab().setText("下载中").setTabListener(new FragmentTabListener(downloadingFragment, R.id.download_content)));
        actionBar.addTab(actionBar.newTab().setText("已下载").setTabListener(new FragmentTabListener(downloadedFragment, R.id.download_content)));
        initStorageView();
        // The filter lists exactly three actions, so the receiver's final else branch handles only
        // failures.
        IntentFilter filter = new IntentFilter(AppConstants.ACTION_DOWNLOAD_PROGRESS);
        filter.addAction(AppConstants.ACTION_DOWNLOAD_SUCCESS);
        filter.addAction(AppConstants.ACTION_DOWNLOAD_FAILED);
        registerReceiver(downloadReceiver, filter);
        // 继续未完成的下载
        startService(new Intent(this, MovieDownloadService.class));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }

    /**
     * 显示下载占用的空间和存储剩余空间
     */
    public void initStorageView() {
        // The downloaded size totals every file under the app folder's movie_download subfolder,
        // and the free space is what external storage reports as usable.
        storageView.setText("已下载" + HdFileUtils.formatStorage(HdFileUtils.getMyAvailaleSize(HdFileUtils.getFile("movie_download")))
                + "，剩余" + HdFileUtils.formatStorage(Environment.getExternalStorageDirectory().getUsableSpace()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home arrow closes this screen instead of navigating to a parent.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
