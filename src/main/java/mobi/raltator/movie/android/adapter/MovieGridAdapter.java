/*
 * Fills a two-across movie grid in which each cell shows a poster, name, rating, region and year
 * from a MovieBean. getView inflates the layout only for a fresh cell, sets its width to half the
 * screen, and stores a MovieViewHolder in its tag. Recycled cells reuse that holder and are
 * rebound on every call.
 */
package mobi.raltator.movie.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import mobi.raltator.framwork.utils.DisplayUtils;
import mobi.raltator.movie.android.R;
import mobi.raltator.movie.android.biz.dataobject.MovieBean;
import mobi.raltator.movie.android.utils.CommonUtils;

public class MovieGridAdapter extends ArrayAdapter<MovieBean> {

	private LayoutInflater inflater;
	private DisplayImageOptions options;
	private Context context;
	private int resoureId;
	private String unit = null;

	public MovieGridAdapter(Context context, int resourceId) {
		super(context, resourceId);
		this.resoureId = resourceId;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading()
				.cacheInMemory().cacheOnDisc()
				.showImageForEmptyUri(R.drawable.default_grey_bg)
				.showImageOnFail(R.drawable.default_grey_bg)
				.showStubImage(R.drawable.default_grey_bg)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MovieBean feed = getItem(position);
		MovieViewHolder viewHolder = null;

		if (convertView == null) {

			convertView = inflater.inflate(resoureId, null);
			// Half the screen width per cell fits two columns, and the height wraps the content;
			// recycled cells keep these params, so only fresh ones set them.
			int width = DisplayUtils.getScreenWidth(context);
			int height = AbsListView.LayoutParams.WRAP_CONTENT;
			convertView.setLayoutParams(new AbsListView.LayoutParams(width / 2,
					height));
			viewHolder = new MovieViewHolder(convertView);
		} else {
			viewHolder = (MovieViewHolder) convertView.getTag();
		}
		setFeedItemView(feed, viewHolder, position);
		return convertView;
	}

	private void setFeedItemView(MovieBean feed, MovieViewHolder viewHolder,
			int position) {
		// The options reset a recycled poster before loading, so the previous movie's image is not
		// shown while this one loads.
		ImageLoader.getInstance().displayImage(
				CommonUtils.getImageURL(feed.getPoster(), "home_cover"),
				viewHolder.posterView, options);
		// The rating's double value follows the 评分： label, so 8.5 reads 评分：8.5.
		viewHolder.rateView.setText("评分："
				+ Double.toString(feed.getRate().doubleValue()));
		viewHolder.regionView.setText(feed.getRegion());
		viewHolder.titleView.setText(feed.getName());
		viewHolder.yearView.setText(feed.getYear());
	}

	private class MovieViewHolder {
		ImageView posterView;
		TextView titleView;
		TextView rateView;
		TextView regionView;
		TextView yearView;

		public MovieViewHolder(View view) {
			// The tag is what getView reads back to reuse this holder when the cell is recycled.
			view.setTag(this);
			posterView = (ImageView) view.findViewById(R.id.photo);
			titleView = (TextView) view.findViewById(R.id.movie_title);
			rateView = (TextView) view.findViewById(R.id.rate);
			regionView = (TextView) view.findViewById(R.id.region);
			yearView = (TextView) view.findViewById(R.id.year);
		}
	}

}
