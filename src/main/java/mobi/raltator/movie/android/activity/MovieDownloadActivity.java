package mobi.raltator.movie.android.activity;

import mobi.raltator.movie.android.BaseFragmentActivity;

/**
 * 下载管理页
 */
public class MovieDownloadActivity extends BaseFragmentActivity {

    public void initStorageView() {
    }
}
