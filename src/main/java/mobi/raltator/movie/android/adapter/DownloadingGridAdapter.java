/*
 * Backs a grid of downloads in progress with an in-memory list of MovieDownloadBean entries, each
 * cell a third of the screen wide. In normal mode a cell's progress label shows paused, waiting or
 * a percentage, and a tap on it goes to the PauseOrResumeDonwloadListener depending on the entry's
 * breakpoint flag. In edit mode the label is hidden and a delete icon goes to the
 * DeleteDonwloadListener. When a bind finds an entry fully downloaded, it posts that entry's
 * removal through the Handler. add, insert, replace, remove and batchRemove match entries by
 * equals and each notify the grid.
 */
package mobi.raltator.movie.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import mobi.raltator.framwork.utils.DisplayUtils;
import mobi.raltator.movie.android.R;
import mobi.raltator.movie.android.biz.dataobject.MovieDownloadBean;
import mobi.raltator.movie.android.utils.CommonUtils;

public class DownloadingGridAdapter extends BaseAdapter {
	
	public static final int NORMAL_MODE = 0;

	public static final int EDIT_MODE = 1;

	private Context context;

	private DisplayImageOptions options;

	private List<MovieDownloadBean> itemList = new ArrayList<MovieDownloadBean>();

	private LayoutInflater inflater;

	private int resoureId;

	private DeleteDonwloadListener deleteDonwloadListener;

	/**
	 * Read on every bind and not followed by a notify in setStatus, so a mode change reaches
	 * visible cells only after a rebind.
	 */
	private int status = NORMAL_MODE;

	private PauseOrResumeDonwloadListener pauseOrResumeDonwloadListener;

	/**
	 * Handler() binds to the looper of the thread that builds the adapter, so the adapter must be
	 * built on the UI thread, where the posted removals then run.
	 */
	private Handler handler = new Handler();

	public DownloadingGridAdapter(Context context, int resourceId) {
		super();
		this.resoureId = resourceId;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading()
				.cacheInMemory()
				.cacheOnDisc()
				.showImageForEmptyUri(R.drawable.default_grey_bg)
				.showImageOnFail(R.drawable.default_grey_bg)
				.showStubImage(R.drawable.default_grey_bg)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setDeleteDonwloadListener(
			DeleteDonwloadListener deleteDonwloadListener) {
		this.deleteDonwloadListener = deleteDonwloadListener;
	}
	
	public void setPauseOrResumeDonwloadListener(
			PauseOrResumeDonwloadListener pauseOrResumeDonwloadListener) {
		this.pauseOrResumeDonwloadListener = pauseOrResumeDonwloadListener;
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public MovieDownloadBean getItem(int position) {
		// Out-of-range positions give null instead of throwing; the bounds checks come first, so
		// get is only reached with a valid index.
		if(position < itemList.size() && position >= 0 && itemList != null)
			return itemList.get(position);
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MovieDownloadBean feed = getItem(position);
		MovieViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(resoureId, null);
			int width = DisplayUtils.getScreenWidth(context);
			// Each cell is a third of the screen wide, e.g. 1080 px gives 360 px.
			convertView.setLayoutParams(new AbsListView.LayoutParams(width / 3,
					AbsListView.LayoutParams.WRAP_CONTENT));
			viewHolder = new MovieViewHolder(convertView);
		} else {
			viewHolder = (MovieViewHolder) convertView.getTag();
		}

		setFeedItemView(feed, viewHolder, position);

		return convertView;
	}

	private void setFeedItemView(MovieDownloadBean feed,
			MovieViewHolder viewHolder, int position) {

		ImageLoader.getInstance().displayImage(
				CommonUtils.getImageURL(feed.getCover(), "home_cover"),
				viewHolder.posterView, options);

		// type 1 is a series: show the episode number
		if (feed.getType() == 1) {
			viewHolder.titleView.setText(feed.getName() + " 第"
					+ feed.getCurrentDramaOrder() + "集");
		} else {
			viewHolder.titleView.setText(feed.getName());
		}
		
		// The progress label is hidden but keeps its earlier listener; the delete listener is set
		// afresh so it targets the entry now shown.
		if(status == EDIT_MODE){
			viewHolder.progressView.setVisibility(View.GONE);
			viewHolder.deleteView.setVisibility(View.VISIBLE);
			viewHolder.deleteView.setOnClickListener(new OnDeleteClickListener(feed));
		}else if(status == NORMAL_MODE){
			viewHolder.progressView.setVisibility(View.VISIBLE);
			viewHolder.progressView
			.setOnClickListener(new OnPauseOrResumeClickListener(feed));
			viewHolder.deleteView.setVisibility(View.GONE);
			// A breakpoint of 1 shows as paused; any other value falls through to the size checks.
			if(feed.getBreakpoint() == 1){
				viewHolder.progressView.setText("已暂停\n点击恢复下载");
			}else{
				// An allsize of 0 shows as waiting, which also keeps the percentage branch from
				// dividing by zero.
				if (feed.getAllsize() == 0) {
					viewHolder.progressView.setText("等待中");
				} else {
					if(feed.getDownloadsize() == feed.getAllsize()){
						// A completed download leaves this list once the grid has finished binding,
						// since the grid still asks for the positions it counted.
						viewHolder.progressView.setText("100%");
						// The final copy lets the Runnable capture this binding's entry rather
						// than a later one.
						final MovieDownloadBean done = feed;
						handler.post(new Runnable() {
							@Override
							public void run() {
								remove(done);
							}
						});
					}else{
						// Multiplying before dividing keeps sub-1% steps; the cast truncates, e.g.
						// 1023 of 1024 gives 99%. The product is a long, so it cannot overflow.
						int progressValueNow = (int) (feed.getDownloadsize() * 100L / feed
								.getAllsize());
						viewHolder.progressView.setText(progressValueNow + "%");
					}
				}
			}
			
		}
		

	}

	/**
	 * Skips null and any entry equal to one already listed.
	 */
	public void add(MovieDownloadBean object) {
		if (object != null && !itemList.contains(object)) {
			itemList.add(object);
			notifyDataSetChanged();
		}
	}

	public void insert(MovieDownloadBean object, int index) {
		if (object != null && index >= 0) {
			if (!itemList.contains(object)) {
				itemList.add(index, object);
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Each new item is inserted at the same index, so the batch ends up in reverse order: [A, B]
	 * at 0 gives [B, A, ...].
	 */
	public void insert(List<MovieDownloadBean> movieDownloadBeans, int index) {
		if (movieDownloadBeans != null && movieDownloadBeans.size() > 0 && index >= 0) {
			for (MovieDownloadBean m : movieDownloadBeans) {
				if (!itemList.contains(m))
					itemList.add(index, m);
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Replaces the first entry equal to oldBean in place; with no match the list is unchanged but
	 * the grid is still notified.
	 */
	public void replace(MovieDownloadBean oldBean, MovieDownloadBean newBean) {
		if (oldBean != null && newBean != null) {
			int i = 0;
			for (; i < itemList.size() && !itemList.get(i).equals(oldBean); i++)
				;
			if (i >= 0 && i < itemList.size()) {
				itemList.remove(i);
				itemList.add(i, newBean);
			}

			notifyDataSetChanged();

		}
	}

	/**
	 * Returns the first index whose entry equals bean, or -1.
	 */
	public int getItemPosition(MovieDownloadBean bean) {
		int i = 0;
		for (; i < itemList.size() && !itemList.get(i).equals(bean); i++)
			;

		if (i < 0 || i >= itemList.size()) {
			return -1;
		} else {
			return i;
		}

	}

	public void clear() {
		itemList.clear();
		notifyDataSetChanged();
	}

	/**
	 * This is also what the posted completion runs; if the entry is already gone, the list stays
	 * the same and only a notify happens.
	 */
	public void remove(MovieDownloadBean object) {
		if (object != null) {
			MovieDownloadBean toDelBean = object;
			for (MovieDownloadBean m : itemList) {
				if (m.equals(object)) {
					toDelBean = m;
					break;
				}
			}
			itemList.remove(toDelBean);
			notifyDataSetChanged();
		}
	}

	public void batchRemove(List<MovieDownloadBean> beans) {
		if (beans != null && beans.size() > 0) {
			for (MovieDownloadBean m : beans) {
				itemList.remove(m);
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Constructing it stores it as the cell's tag, which getView casts back on recycled cells.
	 */
	private class MovieViewHolder {
		ImageView posterView;
		TextView titleView;
		TextView progressView;
		ImageView deleteView;
		ImageView maskView;
	

		public MovieViewHolder(View view) {
			view.setTag(this);
			posterView = (ImageView) view.findViewById(R.id.photo);
			titleView = (TextView) view.findViewById(R.id.movie_title);
			maskView = (ImageView) view.findViewById(R.id.mask);
			deleteView = (ImageView) view.findViewById(R.id.delete);
			progressView = (TextView) view.findViewById(R.id.progress);
		}
	}

	public interface DeleteDonwloadListener {
		void onDelete(MovieDownloadBean movieDownloadBean, View view);
	}

	public class OnDeleteClickListener implements View.OnClickListener {

		MovieDownloadBean movieDownloadBean;

		public OnDeleteClickListener(MovieDownloadBean movieDownloadBean) {
			super();
			this.movieDownloadBean = movieDownloadBean;
		}

		@Override
		public void onClick(View view) {
			if (deleteDonwloadListener != null) {
				deleteDonwloadListener.onDelete(movieDownloadBean, view);
			}
		}
	}
	
	public interface PauseOrResumeDonwloadListener {
		void onPause(MovieDownloadBean movieDownloadBean, TextView view);
		void onResume(MovieDownloadBean movieDownloadBean, TextView view);
	}

	/**
	 * Rebuilt on each normal-mode bind so it carries the entry the label currently shows.
	 */
	public class OnPauseOrResumeClickListener implements View.OnClickListener {

		MovieDownloadBean movieDownloadBean;

		public OnPauseOrResumeClickListener(MovieDownloadBean movieDownloadBean) {
			super();
			this.movieDownloadBean = movieDownloadBean;
		}

		@Override
		public void onClick(View view) {
			// Chooses by the breakpoint value at click time: 0 asks to pause and any other value
			// asks to resume. The cast holds because this listener is only attached to the
			// progress TextView.
			if (pauseOrResumeDonwloadListener != null) {
				if (movieDownloadBean.getBreakpoint() == 0) {
					pauseOrResumeDonwloadListener.onPause(movieDownloadBean,
							(TextView) view);
				} else {
					pauseOrResumeDonwloadListener.onResume(movieDownloadBean,
							(TextView) view);
				}
			}
		}
	}


}
