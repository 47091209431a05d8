/*
 * Plays one film or series episode and shows its details. onCreate works out the pid and an
 * optional episode id from the "movie" extra. GetMovieTask then loads the movie, from the server
 * when online and otherwise from the local cache, and hands it to showMovie. showMovie plays it
 * and, on the first load only, adds the episode list and details fragments. The episode list later
 * calls loadDrama to switch episodes and hears back through OnDramasListener. History is saved on
 * pause and before every switch, and play prefers a finished local download and resumes a partly
 * watched episode.
 */
package mobi.raltator.movie.android.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;

import mobi.raltator.framework.asynctask.HdAsyncTask;
import mobi.raltator.framework.network.utils.HdHttpUtil;
import mobi.raltator.framwork.utils.HdFileUtils;
import mobi.raltator.framwork.utils.L;
import mobi.raltator.movie.android.BaseFragmentActivity;
import mobi.raltator.movie.android.HdMovieAppContext;
import mobi.raltator.movie.android.R;
import mobi.raltator.movie.android.activity.fragment.MovieDetailsFragment;
import mobi.raltator.movie.android.activity.fragment.MovieDramasFragment;
import mobi.raltator.movie.android.biz.dao.MovieHistoryDao;
import mobi.raltator.movie.android.biz.dataobject.MovieBean;
import mobi.raltator.movie.android.biz.dataobject.MovieDownloadBean;
import mobi.raltator.movie.android.biz.dataobject.MovieHistoryBean;
import mobi.raltator.movie.android.biz.dataobject.YunyingDramaBean;
import mobi.raltator.movie.android.biz.dataobject.YunyingMovieBean;
import mobi.raltator.movie.android.biz.exception.ServiceException;
import mobi.raltator.movie.android.biz.result.ResultSupport;
import mobi.raltator.movie.android.biz.service.MovieService;
import mobi.raltator.movie.android.service.MovieDownloadService;
import mobi.raltator.movie.android.ui.widget.HdVideoView;
import mobi.raltator.movie.android.utils.CommonUtils;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * 播放和详情页。"from" tells which bean "movie" holds: absent or 0 a MovieBean, 1 a
 * YunyingMovieBean, 2 a YunyingDramaBean (pid set to the season), 3 a MovieDownloadBean.
 */
@ContentView(R.layout.activity_movie_player)
public class MoviePlayerActivity extends BaseFragmentActivity {

    /**
     * Menu ids local to this activity; the photo id is the download id plus one.
     */
    private static final int MENU_DOWNLOAD = 0x65;
    private static final int MENU_PHOTOS = MENU_DOWNLOAD + 1;

    @InjectView(R.id.activity_base_layout_main)
    RelativeLayout mRootView;

    @InjectView(R.id.video)
    HdVideoView videoView;

    /**
     * Created in onCreate with this activity as its context, before any task runs.
     */
    MovieService movieService;

    MovieHistoryDao movieHistoryDao = new MovieHistoryDao();

    /**
     * Set once in onCreate and reused by every load, by the local-download check and as the
     * history key, so switching episodes never changes which title is shown.
     */
    String pid;

    /**
     * The movie shown; for a series its current episode is the one playing.
     */
    MovieBean movieBean;

    /**
     * Registered by the episode list fragment. While it is null, episode changes are not reported
     * to anyone.
     */
    private OnDramasListener onDramasListener;

    /**
     * Stays null when the first loaded movie has no episodes, which also turns off auto-advance on
     * completion.
     */
    private MovieDramasFragment dramasFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        movieService = new MovieService(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Parcelable movie = getIntent().getParcelableExtra("movie");
        String dramaid = null;
        // Cases 1 and 2 leave dramaid null, so null is passed to the service as the episode. Cases
        // 3 and 0 start at the bean's own current episode.
        switch (getIntent().getIntExtra("from", 0)) {
            case 1:
                pid = ((YunyingMovieBean) movie).getPid();
                break;
            case 2:
                pid = ((YunyingDramaBean) movie).getPid();
                break;
            case 3:
                pid = ((MovieDownloadBean) movie).getPid();
                dramaid = ((MovieDownloadBean) movie).getCurrentDrama();
                break;
            default:
                pid = ((MovieBean) movie).getPid();
                dramaid = ((MovieBean) movie).getCurrentDrama();
        }

        // 播放控制条：暂停/播放和进度条
        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        controller.setMediaPlayer(videoView);
        videoView.setMediaController(controller);

        // 一集播完后，选集列表选中并播放下一集
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Advances only when the episode list exists, a movie is loaded and a next episode
                // id is set. On the last episode, playback simply stops.
                if (dramasFragment != null && movieBean != null && !TextUtils.isEmpty(movieBean.getNextDramaid())) {
                    dramasFragment.nextDrama();
                }
            }
        });

        // The loading view is hidden again in GetMovieTask.onPostExecute on both success and
        // failure.
        showLoadingView(mRootView);
        new GetMovieTask(dramaid).execute();
    }

    public void setOnDramasListener(OnDramasListener onDramasListener) {
        this.onDramasListener = onDramasListener;
    }

    /**
     * 加载并播放某一集，加载后通知选集列表
     */
    public void loadDrama(String dramaid) {
        // Saving first stores the position in the episode being left, because movieBean is
        // replaced once the new episode loads.
        recordHistory();
        new GetMovieTask(dramaid).execute();
    }

    private void showMovie(MovieBean bean) {
        // A null movieBean marks the first load, which builds the fragments; later loads are
        // episode switches.
        boolean first = movieBean == null;
        movieBean = bean;
        getSupportActionBar().setTitle(bean.getName());
        play();
        if (first) {
            Bundle args = new Bundle();
            args.putParcelable("movie", bean);
            // Films with an empty episode list get no episode fragment. Both fragments receive the
            // same bundle holding the loaded bean.
            if (!bean.getDramas().isEmpty()) {
                dramasFragment = new MovieDramasFragment();
                addFragment(R.id.movie_dramas, dramasFragment, args);
            }
            addFragment(R.id.movie_details, new MovieDetailsFragment(), args);
            // Rebuilds the menu now that movieBean is set, so the photo item can appear.
            supportInvalidateOptionsMenu();
        } else if (onDramasListener != null) {
            // Tells the episode list which episode is now current, so its selection follows
            // auto-advance and manual switches.
            onDramasListener.onDramaSelected(bean.getCurrentDrama());
        }
    }

    private void addFragment(int containerId, Fragment fragment, Bundle args) {
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(containerId, fragment).commit();
    }

    /**
     * 已下载完成的播放本地列表，否则播放网络地址
     */
    private void play() {
        // The network address is the default; it is replaced only when this pid and episode have
        // finished downloading.
        String uri = movieBean.getVideo_baidupan();
        if (CommonUtils.hasMovieDownloaded(this, pid, movieBean.getCurrentDrama())) {
            String dir = HdMovieAppContext.getInstance(this).buildStoreDownloadErrorValue(pid, movieBean.getCurrentDrama());
            // The local playlist sits in a folder named by buildStoreDownloadErrorValue under
            // "movie_download". Its file name is "m_" plus that folder name plus "_local.m3u8".
            uri = new File(HdFileUtils.getFile("movie_download", dir), "m_" + dir + "_local.m3u8").getPath();
        }
        videoView.setVideoURI(Uri.parse(uri));
        // 播放历史中未看完的同一集从上次的位置续播
        MovieHistoryBean history = movieHistoryDao.findMovie(pid);
        // History is stored in seconds. For example, a holdPoint of 95 and a duration of 2700 for
        // the same episode seek to 95000 ms. A finished episode, where holdPoint equals duration,
        // starts from zero, as does a different episode of the same title.
        if (history != null && TextUtils.equals(history.getCurrentDrama(), movieBean.getCurrentDrama())
                && history.getHoldPoint() < history.getDuration()) {
            videoView.seekTo((int) history.getHoldPoint() * 1000);
        }
        videoView.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the position whenever the screen leaves the foreground, including when the photo
        // viewer or another activity opens.
        recordHistory();
    }

    /**
     * 记录播放历史，位置和时长以秒计
     */
    private void recordHistory() {
        // Nothing is recorded before the first successful load.
        if (movieBean == null) {
            return;
        }
        MovieHistoryBean history = new MovieHistoryBean();
        history.setMid(movieBean.getMid());
        history.setPid(pid);
        history.setName(movieBean.getName());
        history.setCover(movieBean.getPoster());
        history.setType(movieBean.getType());
        history.setVideo_baidupan(movieBean.getVideo_baidupan());
        history.setCurrentDrama(movieBean.getCurrentDrama());
        history.setCurrentDramaOrder(movieBean.getCurrentDramaOrder());
        // Negative position or duration values are clamped to zero. Integer division turns 95500
        // ms into 95 s.
        history.setHoldPoint(Math.max(0, videoView.getCurrentPosition()) / 1000);
        history.setDuration(Math.max(0, videoView.getDuration()) / 1000);
        history.setWatchTime(System.currentTimeMillis());
        movieHistoryDao.addMovie(history);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Download is always offered. Photos appear only once a movie is loaded and it has at
        // least one photo.
        menu.add(0, MENU_DOWNLOAD, 1, "下载").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        if (movieBean != null && !movieBean.getRselectedphotos().isEmpty()) {
            menu.add(0, MENU_PHOTOS, 2, "剧照").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_DOWNLOAD:
                // Before the first load there is nothing to queue, so the tap is consumed without
                // effect. Otherwise the bean is handed to MovieDownloadService and the service is
                // then started.
                if (movieBean != null) {
                    MovieDownloadService.putMovieToDownload(movieBean);
                    startService(new Intent(this, MovieDownloadService.class));
                    Toast.makeText(this, "已加入下载", Toast.LENGTH_SHORT).show();
                }
                return true;
            case MENU_PHOTOS:
                // Passes the loaded bean under "movie"; this item exists only once movieBean is
                // set.
                Intent intent = new Intent(this, PhotoViewerActivity.class);
                intent.putExtra("movie", movieBean);
                startActivity(intent);
                return true;
            // The action-bar up button closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * 加载影片详情：有网络时从服务器，否则从本地缓存
     */
    private class GetMovieTask extends HdAsyncTask<Object, Integer, ResultSupport> {
        /**
         * Null means no particular episode is requested.
         */
        private final String dramaid;

        GetMovieTask(String dramaid) {
            this.dramaid = dramaid;
        }

        @Override
        protected ResultSupport doInBackground(Object... params) {
            ResultSupport resultSupport;
            try {
                // Reachability decides the source once per load. A server failure is reported as
                // it is and is not retried from the cache.
                if (HdHttpUtil.isNetAvailable(MoviePlayerActivity.this)) {
                    resultSupport = movieService.getMovieFromServer(pid, dramaid);
                } else {
                    resultSupport = movieService.getMovieFromLocal(pid, dramaid);
                }
            } catch (ServiceException e) {
                L.e(e);
                // A ServiceException is turned into a result carrying its code and message instead
                // of propagating out of the background thread.
                resultSupport = new ResultSupport();
                resultSupport.setResultCode(e.getErrorCode());
                resultSupport.setResultMsg(e.getMessage());
            }
            return resultSupport;
        }

        @Override
        protected void onPostExecute(ResultSupport result) {
            // Results that arrive after the activity is stopped are dropped without touching any
            // views.
            if (!isActivityStoped) {
                hideLoadingView();
                // A result with no "movie" model counts as a failure and shows the generic error
                // toast.
                if (result != null && result.isSuccess() && result.getModel("movie") != null) {
                    showMovie((MovieBean) result.getModel("movie"));
                } else {
                    Toast.makeText(MoviePlayerActivity.this, R.string.error_common_unknow, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Implemented by the episode list so it learns which episode the activity has just loaded.
     */
    public interface OnDramasListener {
        void onDramaSelected(String dramaid);
    }
}
