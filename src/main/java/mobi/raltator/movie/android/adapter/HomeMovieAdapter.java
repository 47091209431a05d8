/*
 * Shows home-page blocks, each a title over a two-column table of movie posters taken from the
 * block's dataList. getView inflates the layout only when no recycled view is given, building a
 * MovieHomeViewHolder that sizes the grid cells from the screen width and wires a click handler.
 * setFeedItemView then refills that holder's MovieTableGridAdapter with the current block's
 * movies.
 */
package mobi.raltator.movie.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

import mobi.raltator.framwork.utils.DisplayUtils;
import mobi.raltator.movie.android.R;
import mobi.raltator.movie.android.activity.MoviePlayerActivity;
import mobi.raltator.movie.android.biz.dataobject.HomeDataStucture;
import mobi.raltator.movie.android.biz.dataobject.YunyingMovieBean;

public class HomeMovieAdapter extends ArrayAdapter<HomeDataStucture> {

	private LayoutInflater inflater;
	private DisplayImageOptions options;
	private Context context;
	public final static int PHOTO_GRID_COL = 2;
	public final static int PHOTO_GRID_ROW = 2;
	private int resoureId;
	private String unit = null;

	public HomeMovieAdapter(Context context, int resourceId) {
		super(context, resourceId);
		this.resoureId = resourceId;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// ARGB_8888 keeps full colour for these posters, at twice the memory per pixel of the
		// RGB_565 the other adapters here use.
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading()
				.cacheInMemory().cacheOnDisc()
				.showImageForEmptyUri(R.drawable.default_grey_bg)
				.showImageOnFail(R.drawable.default_grey_bg)
				.showStubImage(R.drawable.default_grey_bg)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HomeDataStucture feed = getItem(position);
		MovieHomeViewHolder viewHolder = null;

		if (convertView == null) {

			convertView = inflater.inflate(resoureId, null);
			// Rows are fixed by the block bound when the view is created: 5 movies give 5 / 2 = 2
			// rows. A recycled view keeps that row count for whichever block it shows next.
			viewHolder = new MovieHomeViewHolder(convertView,
					feed.dataList.size() / PHOTO_GRID_COL, PHOTO_GRID_COL);
		} else {
			viewHolder = (MovieHomeViewHolder) convertView.getTag();
		}
		setFeedItemView(feed, viewHolder, position);
		return convertView;
	}

	private void setFeedItemView(HomeDataStucture feed,
			MovieHomeViewHolder viewHolder, int position) {

		viewHolder.blockTitleView.setText(feed.title);
		List<YunyingMovieBean> movieList = feed.dataList;
		// The holder and its table adapter are reused across blocks, so the table is cleared
		// before the current block's movies go in.
		viewHolder.tableAdapter.clear();
		for (YunyingMovieBean movie : movieList) {
			viewHolder.tableAdapter.addItem(movie);
		}
	}

	private class MovieHomeViewHolder {

		LinearLayout blockContainer;
		TextView blockTitleView;
		TableLayout movieListView;
		MovieTableGridAdapter tableAdapter;

		public MovieHomeViewHolder(View view, int row, int col) {
			blockTitleView = (TextView) view
					.findViewById(R.id.movie_theme_title);
			movieListView = (TableLayout) view.findViewById(R.id.movie_list);
			blockContainer = (LinearLayout) view
					.findViewById(R.id.poi_item_parent);

			int screenWidthDip = DisplayUtils.getScreenWidth(getContext());
			int space = DisplayUtils.dip2px(getContext(), 6);
			// Each cell gets half of what remains after one 6 dip gap and the container's side
			// padding: with a width of 1080, a gap of 18 and no padding, (1080 - 18) / 2 = 531,
			// and 531 * 1.4 gives a height of 743.
			int itemWidth = (screenWidthDip - space * (PHOTO_GRID_COL - 1)
					- blockContainer.getPaddingLeft()
					- blockContainer.getPaddingRight())
					/ PHOTO_GRID_COL;
			int itemHeight = (int) (itemWidth * 1.4);
			tableAdapter = new MovieTableGridAdapter(getContext(), row, col,
					movieListView, itemWidth, itemHeight,
					new MovieTableGridAdapter.OnGridItemClickListener() {
						@Override
						public void onGridItemClick(View view, int row, int col) {
							YunyingMovieBean yunyingMovieBean = tableAdapter
									.getItem(row, col);
							// getItem may return null for a cell with no movie, and such taps do
							// nothing; 1 marks a launch from this grid.
							if (yunyingMovieBean != null) {
								Intent intent = new Intent(getContext(),
										MoviePlayerActivity.class);
								intent.putExtra("movie", yunyingMovieBean);
								intent.putExtra("from", 1);
								getContext().startActivity(intent);
							}
						}
					});
			view.setTag(this);
		}
	}

}
