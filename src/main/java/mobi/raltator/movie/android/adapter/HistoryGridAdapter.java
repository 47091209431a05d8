/*
 * Shows a watch-history grid in which each cell has a cover, a title and a resume or finished
 * state. The adapter keeps its own list of MovieHistoryBean. The add, insert and remove methods
 * change that list and call notifyDataSetChanged. status switches between NORMAL_MODE and
 * EDIT_MODE. Each bind reads it to choose which overlay is visible and whether a tap goes to
 * MovieClickListener or DeleteDonwloadListener. Some methods match beans by equals and others by
 * mid, so the two can disagree for the same movie.
 */
package mobi.raltator.movie.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import mobi.raltator.framwork.utils.DisplayUtils;
import mobi.raltator.movie.android.R;
import mobi.raltator.movie.android.biz.dataobject.MovieHistoryBean;
import mobi.raltator.movie.android.ui.widget.HdVideoView;
import mobi.raltator.movie.android.utils.CommonUtils;

public class HistoryGridAdapter extends BaseAdapter {
    private int resoureId;

    private LayoutInflater inflater;

    public static final int NORMAL_MODE = 0;

    public int getStatus() {
        return status;
    }

    /**
     * Changes only the field. Cells show the new mode after the caller calls notifyDataSetChanged.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * NORMAL_MODE shows the play overlay and opens the movie on tap. EDIT_MODE shows the mask and
     * delete icon and disables the poster tap.
     */
    private int status = NORMAL_MODE;

    public void setDeleteDonwloadListener(
            DeleteDonwloadListener deleteDonwloadListener) {
        this.deleteDonwloadListener = deleteDonwloadListener;
    }

    private DeleteDonwloadListener deleteDonwloadListener;

    public static final int EDIT_MODE = 1;

    private Context context;

    private List<MovieHistoryBean> itemList = new ArrayList<MovieHistoryBean>();

    private DisplayImageOptions options;

    public HistoryGridAdapter(Context context, int movieItemLaysoutViewId) {
        this.resoureId = movieItemLaysoutViewId;
        this.context = context;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Uses RGB_565 bitmaps, with the grey background for stub, empty URI and failure.
        options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading()
                .cacheInMemory()
                .cacheOnDisc()
                .showImageForEmptyUri(R.drawable.default_grey_bg)
                .showImageOnFail(R.drawable.default_grey_bg)
                .showStubImage(R.drawable.default_grey_bg)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public MovieHistoryBean getItem(int i) {
        if (itemList == null)
            return null;
        else
            return itemList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MovieHistoryBean feed = getItem(position);

        MovieViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(resoureId, null);
            // Sizes each new cell to a third of the screen width. For example, a 1080px screen
            // gives cells 360px wide.
            int width = DisplayUtils.getScreenWidth(context);
            convertView.setLayoutParams(new AbsListView.LayoutParams(width / 3,
                    AbsListView.LayoutParams.WRAP_CONTENT));

            viewHolder = new MovieViewHolder(convertView);
        } else {
            viewHolder = (MovieViewHolder) convertView.getTag();
        }

        setFeedItemView(feed, viewHolder, position);
        return convertView;
    }

    private void setFeedItemView(final MovieHistoryBean feed,
            final MovieViewHolder viewHolder, int position) {

        // Requests the cover at the "home_cover" size.
        ImageLoader.getInstance().displayImage(
                CommonUtils.getImageURL(feed.getCover(), "home_cover"),
                viewHolder.posterView, options);

        if (status == EDIT_MODE) {
            viewHolder.deleteView.setVisibility(View.VISIBLE);
            viewHolder.maskView.setVisibility(View.VISIBLE);
            viewHolder.moviePlayView.setVisibility(View.GONE);
            viewHolder.deleteView.setOnClickListener(new OnDeleteClickListener(
                    feed));
            // Clears the poster listener left over from normal mode, so tapping a recycled cell in
            // edit mode does not open the movie.
            viewHolder.posterView.setOnClickListener(null);
        } else if (status == NORMAL_MODE) {
            viewHolder.deleteView.setVisibility(View.GONE);
            viewHolder.maskView.setVisibility(View.GONE);
            viewHolder.moviePlayView.setVisibility(View.VISIBLE);
            viewHolder.posterView.setOnClickListener(new OnMovieClickListener(
                    feed));
        }
        // Type 1 beans also show their current episode order in the title.
        if (feed.getType() == 1) {
            viewHolder.titleView.setText(feed.getName() + " 第"
                    + feed.getCurrentDramaOrder() + "集");
        } else {
            viewHolder.titleView.setText(feed.getName());
        }
        // A hold point equal to the duration counts as watched to the end and clears the history
        // line. Otherwise the text is set twice: the HdVideoView helper writes it first, then the
        // formatted string below overwrites it.
        if(feed.getHoldPoint() == feed.getDuration()) {
            viewHolder.moviePlayTextView.setText("已看完");
            viewHolder.moviePlayHistoryView.setText("");
        }else{
            HdVideoView.updateTextViewWithTimeFormat(viewHolder.moviePlayHistoryView,feed.getHoldPoint());

            viewHolder.moviePlayTextView.setText("续播");
            viewHolder.moviePlayHistoryView.setText("已看到 "+CommonUtils.getMovieTimeFormat(feed.getHoldPoint()));
        }
    }

    // Compares boxed mids by value, treating two nulls as equal
    private static boolean isSameMid(Object mid1, Object mid2) {
        return mid1 == null ? mid2 == null : mid1.equals(mid2);
    }

    /**
     * Skips null and any bean already present by equals.
     */
    public void add(MovieHistoryBean object) {
        if (object == null) {
            return;
        }
        if (!itemList.contains(object)) {
            itemList.add(object);
            notifyDataSetChanged();
        }

    }

    /**
     * Skips null, a negative index, and beans already present by equals. An index past the end
     * throws.
     */
    public void insert(MovieHistoryBean object, int index) {

        if (object == null || index < 0) {
            return;
        }
        if (!itemList.contains(object)) {
            itemList.add(index, object);
            notifyDataSetChanged();
        }

    }

    /**
     * Each new bean goes in at startPosition, so later beans in the list land ahead of earlier
     * ones. For example, [a, b] at 0 gives [b, a, ...]. Listeners are notified once at the end.
     */
    public void insert(List<MovieHistoryBean> movieHistoryBeans, int startPosition) {

        if (movieHistoryBeans == null || movieHistoryBeans.size() <= 0 || startPosition < 0) {
            return;
        }
        for (MovieHistoryBean m : movieHistoryBeans) {
            if (!itemList.contains(m)) {
                itemList.add(startPosition, m);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the first item with the same mid as oldBean. With no match the list is unchanged
     * but listeners are still notified.
     */
    public void replace(MovieHistoryBean oldBean, MovieHistoryBean newBean) {
        if (oldBean == null || newBean == null) {
            return;
        }
        int index = 0;
        // index ends equal to size when nothing matches, and that fails the range check below.
        for (index = 0; index < itemList.size(); index++) {
            if (isSameMid(itemList.get(index).getMid(), oldBean.getMid())) {
                break;
            }
        }
        if (index >= 0 && index < itemList.size()) {
            itemList.remove(index);
            itemList.add(index, newBean);
        }
        notifyDataSetChanged();
    }

    /**
     * Matches by mid, not equals. Returns -1 when absent. bean must not be null.
     */
    public int getItemPosition(MovieHistoryBean bean) {
        int index = 0;
        for (index = 0; index < itemList.size(); index++) {
            if (isSameMid(itemList.get(index).getMid(), bean.getMid())) {
                break;
            }
        }
        if (index >= 0 && index < itemList.size()) {
            return index;
        }
        return -1;
    }

    /**
     * Compares the unboxed mid, so every item must have a non-null mid.
     */
    public int getItemPositionByMid(long mid) {
        int index = 0;
        for (index = 0; index < itemList.size(); index++) {
            if (itemList.get(index).getMid().longValue() == mid) {
                break;
            }
        }
        if (index >= 0 && index < itemList.size()) {
            return index;
        }
        return -1;
    }

    public void clear() {
        itemList.clear();
        notifyDataSetChanged();
    }

    /**
     * Removes the list item with the same mid as object. If no mid matches, it removes object by
     * equals instead.
     */
    public void remove(MovieHistoryBean object) {
        MovieHistoryBean deleteBean = object;
        if (object == null) {
            return;
        }

        for (MovieHistoryBean b : itemList) {
            if (isSameMid(object.getMid(), b.getMid())) {
                deleteBean = b;
                break;
            }
        }
        itemList.remove(deleteBean);
        notifyDataSetChanged();
    }

    /**
     * Removes by equals, unlike remove, which matches by mid.
     */
    public void batchRemove(List<MovieHistoryBean> beans) {
        if (beans == null || beans.size() <= 0) {
            return;
        }
        for (MovieHistoryBean m : beans) {
            itemList.remove(m);
        }
        notifyDataSetChanged();
    }

    private class MovieViewHolder {
        ImageView posterView;

        TextView titleView;

        ImageView maskView;

        ImageView deleteView;

        TextView sizeView;

        LinearLayout moviePlayView;

        TextView moviePlayTextView;

        TextView moviePlayHistoryView;

        public MovieViewHolder(View view) {
            // Sets the tag first, and getView reads it back to reuse this holder for recycled
            // cells.
            view.setTag(this);
            posterView = (ImageView) view.findViewById(R.id.photo);
            titleView = (TextView) view.findViewById(R.id.movie_title);
            maskView = (ImageView) view.findViewById(R.id.mask);
            deleteView = (ImageView) view.findViewById(R.id.delete);
            sizeView = (TextView) view.findViewById(R.id.movie_size);
            moviePlayView = (LinearLayout) view.findViewById(R.id.movie_play);
            moviePlayTextView = (TextView) view.findViewById(R.id.movie_play_text);
            moviePlayHistoryView = (TextView) view
                    .findViewById(R.id.movie_play_history);
        }

    }

    /**
     * Captures the bean bound at bind time, and passes it on tap to the listener set at that
     * moment.
     */
    public class OnDeleteClickListener implements View.OnClickListener {

        MovieHistoryBean movieDownloadBean;

        public OnDeleteClickListener(MovieHistoryBean movieDownloadBean) {
            this.movieDownloadBean = movieDownloadBean;
        }

        @Override
        public void onClick(View v) {
            if (deleteDonwloadListener != null) {
                deleteDonwloadListener.onDelete(movieDownloadBean, v);
            }
        }
    }

    private MovieClickListener movieClickListener;

    public void setMovieClickListener(MovieClickListener movieClickListener) {
        this.movieClickListener = movieClickListener;
    }

    /**
     * Forwards poster taps in normal mode with the bean that was bound.
     */
    public class OnMovieClickListener implements View.OnClickListener {

        MovieHistoryBean movieDownloadBean;

        public OnMovieClickListener(MovieHistoryBean movieDownloadBean) {
            this.movieDownloadBean = movieDownloadBean;
        }

        @Override
        public void onClick(View v) {
            if (movieClickListener != null) {
                movieClickListener.onClick(movieDownloadBean, v);
            }
        }
    }

    public interface DeleteDonwloadListener {
        void onDelete(MovieHistoryBean movie, View view);
    }

    public interface MovieClickListener {
        void onClick(MovieHistoryBean movieBean, View view);
    }

}
