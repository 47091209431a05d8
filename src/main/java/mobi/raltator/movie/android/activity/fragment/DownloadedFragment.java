/*
 * Lists finished movie downloads in a pull-to-refresh grid and lets the user play or delete them.
 * A download counts as finished when its total size is above zero and its downloaded size equals
 * that total. onCreate creates the MovieDownloadDao, and onViewCreated then builds the grid and
 * adapter and fills it from that DAO, so the two must run in that order. Each delete removes the
 * DAO row, the movie_download directory keyed by pid and current episode, and the grid entry. The
 * host MovieDownloadActivity is then asked to redraw its storage view.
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

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.List;

import mobi.raltator.framwork.utils.HdFileUtils;
import mobi.raltator.movie.android.HdMovieAppContext;
import mobi.raltator.movie.android.R;
import mobi.raltator.movie.android.activity.MovieDownloadActivity;
import mobi.raltator.movie.android.activity.MoviePlayerActivity;
import mobi.raltator.movie.android.adapter.DownloadedGridAdapter;
import mobi.raltator.movie.android.biz.dao.MovieDownloadDao;
import mobi.raltator.movie.android.biz.dataobject.MovieDownloadBean;

import roboguice.inject.InjectView;

public class DownloadedFragment extends BaseRoboSupportFragment {

    @InjectView(R.id.grid) 
    private PullToRefreshGridView mPullRefreshGridView;
    /**
     * The inner GridView taken from the pull-to-refresh wrapper in initGridView; the adapter is
     * attached to it, not to the wrapper.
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
    private DownloadedGridAdapter mGridAdapter;
    private MovieDownloadDao movieDownloadDao;

    public static DownloadedFragment newInstance() {
        DownloadedFragment f = new DownloadedFragment();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceSate) {
        super.onCreate(savedInstanceSate);
        // Created here because initGridView, run from onViewCreated, reads rows through it at
        // once.
        movieDownloadDao = new MovieDownloadDao();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_downloaded, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before the listeners below, since they all use the mGridAdapter that
        // initGridView builds.
        initGridView();
        
        //edit
        btnEdit.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Edit mode swaps the edit bar for the done and delete-all bar and sets the
                // adapter's mode; invalidating makes every cell redraw in that mode.
                mEditToggle.setVisibility(View.GONE);
                mEditTools.setVisibility(View.VISIBLE);
                mGridAdapter.setStatus(DownloadedGridAdapter.EDIT_MODE);
                mGridAdapter.notifyDataSetInvalidated();
            }
        });
        //done
        btnDone.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                mEditToggle.setVisibility(View.VISIBLE);
                mEditTools.setVisibility(View.GONE);
                mGridAdapter.setStatus(DownloadedGridAdapter.NORMAL_MODE);
                mGridAdapter.notifyDataSetInvalidated();
            }
        });
        //delete
        btnDel.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The bar returns to normal before the user answers, so cancelling the dialog also
                // leaves edit mode.
                mEditToggle.setVisibility(View.VISIBLE);
                mEditTools.setVisibility(View.GONE);
                mGridAdapter.setStatus(DownloadedGridAdapter.NORMAL_MODE);
                
                new AlertDialog.Builder(getSherlockActivity()).setTitle(R.string.common_confirm)
                    .setMessage("确认要删除所有电影吗？")
		    .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
		    	  @Override
		    	  public void onClick(DialogInterface dialog, int which) {
                          clearAllDownloads();
		    	  }
		    })
	            .setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                }
	            }).show();
	        // show() does not wait for an answer, so this redraw happens at once in normal mode;
	        // rows are cleared only later, if the user confirms.
	        mGridAdapter.notifyDataSetInvalidated();
            }
        });
    }

    private void initGridView() {
        // Only pull-down refresh is used; the pull-up callback below does nothing.
        mPullRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mGridView = mPullRefreshGridView.getRefreshableView();
        mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // loadMovies reads the DAO on this thread, so the refresh indicator can be closed
                // right after it returns.
                loadMovies();
                if (mPullRefreshGridView != null)
                    mPullRefreshGridView.onRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
            }
        });

        mGridAdapter = new DownloadedGridAdapter(getSherlockActivity(), 
                R.layout.item_downloaded_movie);
        mGridAdapter.setDeleteDonwloadListener(new DownloadedGridAdapter.DeleteDonwloadListener() {
			
			@Override
			public void onDelete(final MovieDownloadBean movieDownloadBean, View view) {
				new AlertDialog.Builder(getSherlockActivity()).setTitle(R.string.common_confirm)
				.setMessage("确认要删除这部电影吗")
				.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The DAO row and the directory are both keyed by pid and current episode;
						// the grid entry and storage view change only after both are removed.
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
        // movie click
        mGridAdapter.setMovieClickListener(new DownloadedGridAdapter.MovieClickListener() {
			
			@Override
			public void onClick(MovieDownloadBean movieDownloadBean, View view) {
				Intent intent = new Intent(getSherlockActivity(), MoviePlayerActivity.class);
				intent.putExtra("from", 3);
				intent.putExtra("movie", movieDownloadBean);
				startActivity(intent);
			}
		});
        mGridView.setAdapter(mGridAdapter);
        loadMovies();
    }
	
	/**
	 * Empties the whole grid, then deletes only finished rows and their directories, using the
	 * same total above 0 and downloaded equal to total test as loadMovies, so unfinished rows stay
	 * in the DAO.
	 */
	public void clearAllDownloads() {
		List<MovieDownloadBean> movieDownloadBeans = movieDownloadDao.getAllMovies();
		mGridAdapter.clear();
		for(MovieDownloadBean m : movieDownloadBeans){
		    if(m.getAllsize() > 0 && m.getDownloadsize() == m.getAllsize()) {
		        movieDownloadDao.delete(m.getPid(), m.getCurrentDrama());
		        // 删除本地文件
		        HdFileUtils.deleteDir("movie_download", HdMovieAppContext.getInstance(getSherlockActivity()).buildStoreDownloadErrorValue(m.getPid(), m.getCurrentDrama()));
		    }
		}
		updateTotalSize();
	}
    
    /**
     * Walks the DAO list from its last element to its first, so DAO order A, B, C shows as C, B,
     * A. The edit button is hidden only when the DAO has no rows at all, and stays visible when
     * rows exist even if none are finished. Matching rows are appended to whatever the adapter
     * already holds.
     */
    private void loadMovies() {
        List<MovieDownloadBean> movieDownloadBeans = movieDownloadDao.getAllMovies();
        if (movieDownloadBeans.size() <= 0) {
            btnEdit.setVisibility(View.GONE);
        } else {
            btnEdit.setVisibility(View.VISIBLE);//显示编辑按钮
            for (int i = movieDownloadBeans.size(); i > 0; i--) {
                MovieDownloadBean m = movieDownloadBeans.get(i-1);
                if (m.getDownloadsize() == m.getAllsize() && m.getAllsize() != 0) {
                    mGridAdapter.add(m);
                }
            }
        }
    }
    
    /**
     * Puts a newly finished download at the top of the grid, in line with the reversed order of
     * loadMovies; nothing happens before initGridView has built the adapter.
     */
    public void updateDownloadSuccess(MovieDownloadBean movieDownloadBean) {
        if (mGridAdapter != null){
            mGridAdapter.insert(movieDownloadBean, 0);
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
