/*
 * Adapts a list of MovieBean search results into grid cells that each show a poster, title,
 * rating, region and year. getView inflates a cell only when no recycled view is offered, sizing
 * it to half the screen width. Otherwise it reuses the MovieViewHolder kept in the recycled view's
 * tag. setFeedItemView then writes the bean's fields into the holder's views.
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

/**
 * 电影搜索结果用Grid适配器<br>
 *
 */
public class MovieSearchGridAdapter extends ArrayAdapter<MovieBean> {

    /**
     * Layout inflated for each new cell; the same id is also handed to ArrayAdapter.
     */
    private int resoureId;
    private Context context;
    private LayoutInflater inflater;
    private String unit = null;
    private DisplayImageOptions options;


    /**
     * 构造方法
     *
     * @param context
     * @param textViewResourceId
     */
    public MovieSearchGridAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        resoureId = textViewResourceId;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // resetViewBeforeLoading clears a recycled poster before its new image arrives, and the
        // grey background covers loading, an empty URI and failed loads.
        options = new DisplayImageOptions.Builder().resetViewBeforeLoading().cacheInMemory().cacheOnDisc()
                .showImageForEmptyUri(R.drawable.default_grey_bg)
                .showImageOnFail(R.drawable.default_grey_bg)
                .showStubImage(R.drawable.default_grey_bg)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MovieBean feed = getItem(position);
        View view;
        MovieViewHolder viewHolder;
        if (convertView == null) {
            view = inflater.inflate(resoureId, null);
            int width = DisplayUtils.getScreenWidth(context);
            // Example: on a screen 1080 pixels wide each new cell is 540 pixels wide, with its
            // height following its content.
            view.setLayoutParams(new AbsListView.LayoutParams(width / 2, ViewGroup.LayoutParams.WRAP_CONTENT));
            viewHolder = new MovieViewHolder(view);
        } else {
            view = convertView;
            // This works because the MovieViewHolder constructor stores itself in the tag of every
            // view inflated in the branch above.
            viewHolder = (MovieViewHolder) view.getTag();
        }

        setFeedItemView(feed, viewHolder, position);
        return view;
    }

    /**
     * 设置电影条目视图
     *
     * @param feed
     * @param viewHolder
     * @param position
     */
    private void setFeedItemView(MovieBean feed, MovieViewHolder viewHolder, int position) {
        ImageLoader.getInstance().displayImage(CommonUtils.getImageURL(feed.getPoster(), "home_cover"), viewHolder.posterView, options);
        // Example: a rate of 8.5 shows 评分：8.5, and a rate of 8 shows 评分：8.0, since Double.toString
        // keeps a trailing .0.
        viewHolder.rateView.setText("评分：" + Double.toString(feed.getRate().doubleValue()));
        viewHolder.regionView.setText(feed.getRegion());
        viewHolder.titleView.setText(feed.getName());
        viewHolder.yearView.setText(feed.getYear());
    }

    private class MovieViewHolder {
        ImageView  posterView;
        TextView titleView;
        TextView rateView;
        TextView regionView;
        TextView yearView;


        public MovieViewHolder(View view) {
            // The holder puts itself in the tag before looking up the child views, which lets
            // getView recover it from a recycled convertView.
            view.setTag(this);
            posterView = (ImageView) view.findViewById(R.id.photo);
            titleView = (TextView) view.findViewById(R.id.movie_title);
            rateView = (TextView) view.findViewById(R.id.rate);
            regionView = (TextView) view.findViewById(R.id.region);
            yearView = (TextView) view.findViewById(R.id.year);
        }
    }
}
