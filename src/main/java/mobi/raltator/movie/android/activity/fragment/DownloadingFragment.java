/*
 * Lists unfinished movie downloads in a pull-to-refresh grid and lets the user pause, resume or
 * delete them. A download is unfinished when its total size is 0 or its downloaded size is below
 * the total, the opposite of the finished test in DownloadedFragment. Pause and resume store a
 * breakpoint flag through MovieDownloadDao, and resume also starts MovieDownloadService. Other
 * callers report progress and completion through updateProgress and updateDownloadSuccess, which
 * do nothing until initGridView has built the adapter. A delete also clears the movie's
 * download-error entry in HdMovieAppContext and its movie_download directory.
 */
package mobi.raltator.movie.android.activity.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.List;

import mobi.raltator.framwork.utils.HdFileUtils;
import mobi.raltator.movie.android.HdMovieAppContext;
import mobi.raltator.movie.android.R;
import mobi.raltator.movie.android.activity.MovieDownloadActivity;
import mobi.raltator.movie.android.adapter.DownloadingGridAdapter;
import mobi.raltator.movie.android.biz.dao.MovieDownloadDao;
import mobi.raltator.movie.android.biz.dataobject.MovieDownloadBean;
import mobi.raltator.movie.android.service.MovieDownloadService;
import mobi.raltator.movie.android.utils.PushNotification;

import roboguice.inject.InjectView;

public class DownloadingFragment extends BaseRoboSupportFragment {
    @InjectView(R.id.grid)
    private PullToRefreshGridView mPullRefreshGridView;
    /**
     * The inner GridView from the pull-to-refresh wrapper; initGridView attaches the adapter to
     * it.
     */
    private GridView mGridView;
    @InjectView(R.id.btn_edit)
    private Button btnEdit;
    @InjectView(R.id.edit_toggle)
    private LinearLayout mEditToggle;
    @InjectView(R.id.edit_tools)
    private LinearLayout mEditTools;
    @InjectView(R.id.btn_done)
    private Button btnDone;
    @InjectView(R.id.btn_deleteall)
    private Button btnDel;

    View rootView = null;
    private DownloadingGridAdapter mGridAdapter;
    private MovieDownloadDao movieDownloadDao;

    public static DownloadingFragment newInstance() {
        DownloadingFragment f = new DownloadingFragment();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceSate) {
        super.onCreate(savedInstanceSate);
        // Created here for initGridView; pauseDownload also creates one if this has not run yet.
        movieDownloadDao = new MovieDownloadDao();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_downloading, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before the listeners below, since they use the mGridAdapter built there.
        initGridView();

        // edit
        btnEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Entering edit mode pauses the download that the app context marks as current,
                // before the adapter redraws in edit mode.
                mEditToggle.setVisibility(View.GONE);
                mEditTools.setVisibility(View.VISIBLE);
                pauseAllDownload();
                mGridAdapter.setStatus(DownloadingGridAdapter.EDIT_MODE);
                mGridAdapter.notifyDataSetInvalidated();
            }
        });
        // done
        btnDone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Leaving edit mode resumes that same current download, which starts the download
                // service again.
                mEditToggle.setVisibility(View.VISIBLE);
                mEditTools.setVisibility(View.GONE);
                resumeAllDownload();
                mGridAdapter.setStatus(DownloadingGridAdapter.NORMAL_MODE);
                mGridAdapter.notifyDataSetInvalidated();
            }
        });
        // delete
        btnDel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Delete-all returns to normal mode without resuming the download that edit mode
                // paused, and the redraw below runs before the dialog is answered.
                mEditToggle.setVisibility(View.VISIBLE);
                mEditTools.setVisibility(View.GONE);
                mGridAdapter.setStatus(DownloadingGridAdapter.NORMAL_MODE);

                new AlertDialog.Builder(getSherlockActivity())
                        .setTitle(R.string.common_confirm).setMessage("确认要删除所有下载中的电影吗？")
                        .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                clearAllDownloads();
                            }
                        }).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
                mGridAdapter.notifyDataSetInvalidated();
            }
        });
    }

    private void initGridView() {
        // Only pull-down refresh is used; loadMovies reads the DAO on this thread, so the
        // indicator closes right after it.
        mPullRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mGridView = mPullRefreshGridView.getRefreshableView();
        mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                loadMovies();
                if (mPullRefreshGridView != null)
                    mPullRefreshGridView.onRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
            }
        });

        mGridAdapter = new DownloadingGridAdapter(getSherlockActivity(), 
                R.layout.item_downloading_movie);
        mGridAdapter.setDeleteDonwloadListener(new DownloadingGridAdapter.DeleteDonwloadListener() {

            @Override
            public void onDelete(final MovieDownloadBean movieDownloadBean, View view) {
                new AlertDialog.Builder(getSherlockActivity()).setTitle(R.string.common_confirm)
                        .setMessage("确认要删除这部电影吗")
                        .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The error entry, the DAO row and the directory are all keyed by
                                // pid and current episode; the grid cell and storage view change
                                // only after all three are gone.
                                HdMovieAppContext.getInstance(getSherlockActivity()).removeDownloadErrorMovie(movieDownloadBean.getPid(), movieDownloadBean.getCurrentDrama());
                                movieDownloadDao.delete(movieDownloadBean.getPid(), movieDownloadBean.getCurrentDrama());
                                HdFileUtils.deleteDir("movie_download", HdMovieAppContext.getInstance(getSherlockActivity()).buildStoreDownloadErrorValue(movieDownloadBean.getPid(), movieDownloadBean.getCurrentDrama()));
                                mGridAdapter.remove(movieDownloadBean);
                                updateTotalSize();
                            }
                        }).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
            }
        });
        mGridAdapter.setPauseOrResumeDonwloadListener(new DownloadingGridAdapter.PauseOrResumeDonwloadListener() {

            @Override
            public void onPause(MovieDownloadBean movieDownloadBean, TextView view) {
                // The label changes first, and pauseDownload is called without a grid update
                // because this cell already shows the new state.
                view.setText("暂停");
                pauseDownload(movieDownloadBean);
                updateTotalSize();
            }

            @Override
            public void onResume(MovieDownloadBean movieDownloadBean, TextView view) {
                // A total of 0 would divide by zero, so unknown sizes show the waiting text. The
                // math is integer: 350 of 1000 gives 35%. The product is taken as a long, so
                // it cannot overflow.
                if (movieDownloadBean.getAllsize() > 0) {
                    int p = (int) (movieDownloadBean.getDownloadsize() * 100L / movieDownloadBean.getAllsize());
                    view.setText(p + "%");
                } else {
                    view.setText("等待中");
                }
                // Unlike onPause, the storage view is not refreshed here.
                resumeDownload(movieDownloadBean);
                
            }
        });
        mGridView.setAdapter(mGridAdapter);
        loadMovies();
    }

    /**
     * Appends unfinished rows in DAO order; a row whose total is 0 counts as unfinished whatever
     * its downloaded size. The edit button is hidden only when the DAO holds no rows at all, and
     * rows already in the adapter are kept.
     */
    private void loadMovies() {
        List<MovieDownloadBean> movieDownloadBeans = movieDownloadDao.getAllMovies();
        if (movieDownloadBeans.size() <= 0) {
            btnEdit.setVisibility(View.GONE);
        } else {
            btnEdit.setVisibility(View.VISIBLE);// 显示编辑按钮
            for (MovieDownloadBean m : movieDownloadBeans) {
                if (m.getAllsize() == 0 || m.getDownloadsize() < m.getAllsize()) {
                    mGridAdapter.add(m);
                }
            }
        }
    }

	public void clearAllDownloads() {
		List<MovieDownloadBean> movieDownloadBeans = movieDownloadDao.getAllMovies();
		// Drops every download-error entry, not just those for the rows deleted below, and clears
		// the whole grid, while finished rows stay in the DAO for DownloadedFragment.
		HdMovieAppContext.getInstance(getSherlockActivity()).removeAllDownloadErrorMovies();
		mGridAdapter.clear();
		for (MovieDownloadBean m : movieDownloadBeans) {
			if (m.getAllsize() == 0 || m.getDownloadsize() < m.getAllsize()) {
				movieDownloadDao.delete(m.getPid(), m.getCurrentDrama());
				HdFileUtils.deleteDir("movie_download", HdMovieAppContext.getInstance(getSherlockActivity()).buildStoreDownloadErrorValue(m.getPid(), m.getCurrentDrama()));
			}
		}
		updateTotalSize();
	}

    /**
     * 暂停所有正在下载的
     */
    public void pauseAllDownload() {
        // Only one bean is touched: the one named by the app context's current-download key. A
        // null key becomes an empty string before parsing, values[0] and values[1] serve as pid
        // and episode for the lookup, and nothing happens if no row matches.
        String currentMovie = HdMovieAppContext.getInstance(getSherlockActivity())
                .getCurrentDownloadMovie();
        if(currentMovie == null) {
            currentMovie = "";
        }
        String[] values = HdMovieAppContext.getInstance(getSherlockActivity()).parseStoreDownloadErrorValue(currentMovie);
        MovieDownloadBean bean = movieDownloadDao.findMovie(values[0], values[1]);
        if(bean != null) {
            pauseDownload(bean);
        }
    }

    /**
     * 暂停指定的下载
     * 
     * @param movieDownloadBean
     */
    public void pauseDownload(MovieDownloadBean movieDownloadBean, boolean needUpdateView) {
        // Null beans are ignored. Breakpoint 1 marks the row paused and addMovie writes the bean
        // back through the DAO. With needUpdateView, the grid entry at the bean's position is
        // swapped for this bean so its cell redraws; the one-argument overload below skips that
        // step.
        if (movieDownloadBean != null) {
            if (movieDownloadDao == null)
                movieDownloadDao = new MovieDownloadDao();
            movieDownloadBean.setBreakpoint(1);// 暂停
            movieDownloadDao.addMovie(movieDownloadBean);
            if(needUpdateView) {
                int posInGrid = mGridAdapter.getItemPosition(movieDownloadBean);
                MovieDownloadBean beanInGrid = mGridAdapter.getItem(posInGrid);
                mGridAdapter.replace(beanInGrid, movieDownloadBean);
            }
        }
    }
    public void pauseDownload(MovieDownloadBean movieDownloadBean) {
        pauseDownload(movieDownloadBean, false);
    }

    /**
     * 重新开始所有下载
     */
    public void resumeAllDownload() {
        // Mirrors pauseAllDownload: only the bean under the current-download key is resumed, and a
        // missing row means nothing happens.
        String currentMovie = HdMovieAppContext.getInstance(getSherlockActivity())
                .getCurrentDownloadMovie();
        if(currentMovie == null) {
            currentMovie = "";
        }
        String[] values = HdMovieAppContext.getInstance(getSherlockActivity()).parseStoreDownloadErrorValue(currentMovie);
        MovieDownloadBean bean = movieDownloadDao.findMovie(values[0], values[1]);
        if(bean != null) {
            resumeDownload(bean);
        }
    }

    /**
     * 重新下载指定的文件
     * 
     * @param movieDownloadBean
     */
    public void resumeDownload(MovieDownloadBean movieDownloadBean) {
        // Unlike pauseDownload, this needs a non-null bean and an existing DAO. The row is saved
        // with breakpoint 0 before the service is started.
        movieDownloadBean.setBreakpoint(0);// 恢复
        movieDownloadDao.addMovie(movieDownloadBean);
        Intent intent = new Intent(getSherlockActivity(), MovieDownloadService.class);
        getSherlockActivity().startService(intent);
    }

    /**
     * Finds where the adapter holds this bean and swaps that entry for the incoming one, so the
     * cell shows the new sizes; ignored until the adapter exists.
     */
    public void updateProgress(MovieDownloadBean movieDownloadBean) {
        if(mGridAdapter != null) {
            int position = mGridAdapter.getItemPosition(movieDownloadBean);
            mGridAdapter.replace(mGridAdapter.getItem(position), movieDownloadBean);
        }
    }

    public void updateDownloadSuccess(MovieDownloadBean movieDownloadBean) {
        // Nothing, not even the notification, happens before the adapter exists. Type 1 titles add
        // the episode order after the name, and other types use the name alone. The notification
        // id is the title's hashCode, so equal title texts give equal ids.
        String notiTitle = null;
        if (mGridAdapter != null) {
            mGridAdapter.remove(movieDownloadBean);
            updateTotalSize();
            if (movieDownloadBean.getType() == 1) {
                notiTitle = movieDownloadBean.getName() + " 第"
                        + movieDownloadBean.getCurrentDramaOrder() + "集" + " 下载完成";
                PushNotification.getInstance(getSherlockActivity()).showNotification(
                        notiTitle, notiTitle.hashCode(), "点击查看", movieDownloadBean);
            } else {
                notiTitle = movieDownloadBean.getName() + " 下载完成";
                PushNotification.getInstance(getSherlockActivity()).showNotification(
                        notiTitle, notiTitle.hashCode(), "点击查看", movieDownloadBean);
            }
        }
    }
    
    
    /**
     * 更新存储提示信息
     */
    private void updateTotalSize() {
        // The cast requires the host activity to be a MovieDownloadActivity; a null activity, as
        // after detach, is skipped.
        MovieDownloadActivity activity = (MovieDownloadActivity)getSherlockActivity();
        if(activity != null) {
            activity.initStorageView();
        }
    }
}
