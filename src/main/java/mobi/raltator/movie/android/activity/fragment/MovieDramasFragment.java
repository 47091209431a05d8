/*
 * Shows a movie's episodes as a five-column grid in the player screen and lets the user switch
 * episodes or download them all. The bean from the "movie" argument is read in onCreate.
 * onViewCreated sizes the grid, builds the adapter in initDramas, registers with the host activity
 * for episode selections and wires both download controls to downloadAll; the host must be a
 * MoviePlayerActivity or the casts fail. Grid taps call the activity's loadDrama, while
 * selectedDrama and nextDrama let the activity move the highlight. mActivity is held only between
 * onAttach and onDetach and is checked before each use from a callback.
 */
package mobi.raltator.movie.android.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import mobi.raltator.framework.asynctask.HdAsyncTask;
import mobi.raltator.framwork.utils.DisplayUtils;
import mobi.raltator.framwork.utils.L;
import mobi.raltator.movie.android.R;
import mobi.raltator.movie.android.activity.MoviePlayerActivity;
import mobi.raltator.movie.android.adapter.DramaTableGridAdapter;
import mobi.raltator.movie.android.biz.dataobject.MovieBean;
import mobi.raltator.movie.android.biz.exception.ServiceException;
import mobi.raltator.movie.android.biz.result.ResultSupport;
import mobi.raltator.movie.android.biz.service.MovieService;
import mobi.raltator.movie.android.service.MovieDownloadService;

import roboguice.inject.InjectView;

public class MovieDramasFragment extends BaseRoboSupportFragment {

	@InjectView(R.id.dramas)
	TableLayout dramasContainer;
	@InjectView(R.id.xuanji_title)
	TextView xuanjiTitleView;

	@InjectView(R.id.xuanji_download)
	TextView xuanjiDownload;
	@InjectView(R.id.xuanji_subtitle)
	TextView xuanjiSubtitle;
	@InjectView(R.id.download_btn)
	ImageButton downloadBtn;

	/**
	 * Bound to the same view id as dramasContainer; the adapter lays its rows into this container.
	 */
	@InjectView(R.id.dramas)
	TableLayout tableLayoutContainer;
	MovieBean movieBean;
	View rootView = null;
	DramaTableGridAdapter adapter;
	/**
	 * row and col are set in onViewCreated and reused by nextDrama to turn a grid position into a
	 * linear index.
	 */
	int row;
	int col;

	Activity mActivity;
	static MovieDramasFragment newInstance() {
		MovieDramasFragment f = new MovieDramasFragment();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceSate) {
		super.onCreate(savedInstanceSate);
		movieBean = (MovieBean) getArguments().getParcelable("movie");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		mActivity = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.fragment_movie_dramas, container,
				false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (movieBean != null) {

			col = 5;
			int length = movieBean.getDramas().size();
			// Rounded up: 12 episodes in 5 columns give (12 + 4) / 5 = 3 rows, and 10 give 2.
			row = (length + col - 1) / col;
			initDramas(row, col);
			
			// Selections made in the activity are forwarded to selectedDrama, so the grid
			// highlight follows them.
			if(mActivity != null){
				((MoviePlayerActivity)mActivity).setOnDramasListener(new MoviePlayerActivity.OnDramasListener() {
					
					@Override
					public void onDramaSelected(String dramaid) {
						selectedDrama(dramaid);
					}
				});
			}

			downloadBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					downloadAll();
				}
			});
			xuanjiDownload.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					downloadAll();
				}
			});
			// A dramasall value of 1 picks the "updated to N episodes" wording; any other value
			// picks the "N episodes, complete" wording. Both take N from the list size.
			if (movieBean.getDramasall() == 1) {
				xuanjiSubtitle.setText("更新至" + movieBean.getDramas().size()
						+ "集");
			} else {
				xuanjiSubtitle.setText(movieBean.getDramas().size() + "集全");
			}
		}

	}

	/**
	 * Queues every episode, each with its own details and so its own video address, then starts
	 * the download service.
	 */
	private void downloadAll() {
		new DownloadAllTask().execute();
	}

	private class DownloadAllTask extends HdAsyncTask<Object, Integer, ResultSupport> {

		/**
		 * The result starts as a success. Each episode's full record is fetched from the server by
		 * the parent pid and its episode id, then queued. The first ServiceException ends the loop
		 * and marks the result failed.
		 */
		@Override
		protected ResultSupport doInBackground(Object... params) {
			MovieService movieService = new MovieService(getSherlockActivity());
			ResultSupport resultSupport = new ResultSupport(true);
			try {
				for (String dramaid : movieBean.getDramas()) {
					MovieDownloadService.putMovieToDownload((MovieBean) movieService.getMovieFromServer(movieBean.getPid(), dramaid).getModel("movie"));
				}
			} catch (ServiceException e) {
				L.e(e);
				resultSupport.setSuccess(false);
			}
			return resultSupport;
		}

		@Override
		protected void onPostExecute(ResultSupport result) {
			// Nothing is shown if the fragment was detached while the task ran.
			if (mActivity != null) {
				// Whatever was queued before a failure still downloads.
				mActivity.startService(new Intent(mActivity, MovieDownloadService.class));
				Toast.makeText(mActivity, result.isSuccess() ? "已全部加入下载" : getString(R.string.error_common_unknow), Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void initDramas(int totalRow,int totalCol) {
		// Item width: screen width minus fixed margin, gaps between columns and container padding
		int screenWidthDip = DisplayUtils.getScreenWidth(getSherlockActivity());
		// Example: with a width of 720, a 12-dip gap of 24, no padding and 5 columns, (720 - 120 -
		// 24 * 4) / 5 = 100, giving a height of 60.
		int itemWidth = (screenWidthDip - 120
				- DisplayUtils.dip2px(getSherlockActivity(), 12) * (totalCol - 1)
				-dramasContainer.getPaddingLeft()
				-dramasContainer.getPaddingRight()) / totalCol;
		int itemHeight = (int) (itemWidth * 0.6);
		
		adapter= new DramaTableGridAdapter(getSherlockActivity(), totalRow, totalCol,
				tableLayoutContainer,itemWidth,itemHeight,null);
		
		
		adapter.setCurrent(movieBean.getCurrentDrama());
		adapter.addItems(movieBean.getDramas());
		
		adapter.setOnGridItemClick(new DramaTableGridAdapter.OnGridItemClickListener() {
			
			@Override
			public void onGridItemClick(View view, int row, int col) {
				String dramaid = adapter.getItem(row, col);
				// Tapping the episode already current does nothing. Otherwise the activity loads
				// the new one and the grid marks it current.
				if(!TextUtils.equals(dramaid, adapter.getCurrent()) && mActivity != null){
					((MoviePlayerActivity)mActivity).loadDrama(dramaid);
					adapter.setCurrent(dramaid);
				}
				
			}
		});
		
	}
	
	/**
	 * Expects the adapter that initDramas built from onViewCreated.
	 */
	public void selectedDrama(String dramaid){
		adapter.selectItem(dramaid);
	}
	
	/**
	 * Moves the highlight to the next episode in reading order and does nothing on the last one.
	 * Example with 5 columns: current (1, 4) gives index 9; if there are more than 10 episodes,
	 * index 10 is selected, at row 2, column 0. Only the adapter's selection changes here.
	 */
	public void nextDrama(){
		int[] pos = adapter.getCurrentPosition();
		int currentRow = pos[0];
		int currentCol = pos[1];
		int currentIndex = col * currentRow +currentCol;
		
		if(currentIndex < adapter.getCount()-1){
			int nowIndex = currentIndex + 1;
			int nowCurrentRow;
			int nowCurrentCol;
			if(nowIndex < col){
				nowCurrentRow = 0;
				nowCurrentCol = nowIndex;
			}else{
				nowCurrentRow = nowIndex / col;
				nowCurrentCol = nowIndex % col;
			}
			
			int[] nowPositon = new int[]{nowCurrentRow,nowCurrentCol};
				
			adapter.selectItem(nowPositon);
		}
	}

}
