/*
 * Backs a grid of finished downloads with an in-memory list of MovieDownloadBean entries, one cell
 * per entry. Callers fill the list through add, insert, replace, remove and batchRemove, and each
 * of these calls notifyDataSetChanged so the grid rebinds. Add and insert skip entries already
 * present, judged by equals. The status field picks the mode: in normal mode a poster tap reaches
 * the MovieClickListener, and in edit mode a delete icon and mask appear and a tap on the icon
 * reaches the DeleteDonwloadListener. Both listeners are read when the click happens, so they may
 * be set before or after the grid is bound.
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
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import mobi.raltator.framwork.utils.DisplayUtils;
import mobi.raltator.framwork.utils.HdFileUtils;
import mobi.raltator.movie.android.HdMovieAppContext;
import mobi.raltator.movie.android.R;
import mobi.raltator.movie.android.biz.dataobject.MovieDownloadBean;
import mobi.raltator.movie.android.utils.CommonUtils;

public class DownloadedGridAdapter extends BaseAdapter {

    public static final int NORMAL_MODE = 0;

    public static final int EDIT_MODE = 1;

    private Context context;

    /**
     * Read on every bind, and setStatus does not notify, so visible cells only change mode after
     * the caller triggers a rebind such as notifyDataSetChanged.
     */
    private int status = NORMAL_MODE;

    /**
     * Shared by every cell: the grey placeholder shows while loading, on failure and for an empty
     * URI, and RGB_565 decodes at two bytes per pixel.
     */
    private DisplayImageOptions options;

    private List<MovieDownloadBean> itemList = new ArrayList<MovieDownloadBean>();

    private MovieClickListener movieClickListener;

    private LayoutInflater inflater;

    /**
     * Layout inflated for each new cell; it must contain the photo, movie_title, mask, delete and
     * movie_size views that the holder looks up.
     */
    private int resoureId;

    private DeleteDonwloadListener deleteDonwloadListener;

    public DownloadedGridAdapter(Context context, int resourceId) {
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
	
    public void setDeleteDonwloadListener(DeleteDonwloadListener deleteDonwloadListener) {
        this.deleteDonwloadListener = deleteDonwloadListener;
    }
    
    public void setMovieClickListener(
            MovieClickListener movieClickListener) {
        this.movieClickListener = movieClickListener;
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public MovieDownloadBean getItem(int position) {
        // A position outside 0..size-1 throws IndexOutOfBoundsException from the list.
        return itemList == null ? null : itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when entries before it are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MovieDownloadBean feed = getItem(position);
        MovieViewHolder viewHolder;
        // Layout params and the holder are set up only for a freshly inflated cell; a recycled
        // cell keeps both from its first inflation.
        if (convertView == null) {
            convertView = inflater.inflate(resoureId, null);
            int width = DisplayUtils.getScreenWidth(context);
            // Each cell is a third of the screen wide, e.g. 1080 px gives 360 px; integer division
            // drops any remainder.
            convertView.setLayoutParams(new AbsListView.LayoutParams(width / 3,
                    AbsListView.LayoutParams.WRAP_CONTENT));
            viewHolder = new MovieViewHolder(convertView);
        } else {
            // The tag was stored by the MovieViewHolder constructor when this cell was first
            // inflated.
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
        
        // Both branches reset every view they touch because cells are recycled; a status other
        // than the two constants leaves the cell as its previous binding left it.
        if(status == EDIT_MODE){
        	viewHolder.deleteView.setVisibility(View.VISIBLE);
        	viewHolder.maskView.setVisibility(View.VISIBLE);
        	viewHolder.deleteView.setOnClickListener(new OnDeleteClickListener(feed));
        	// Clearing the poster listener keeps a tap in edit mode from opening the movie.
        	viewHolder.posterView.setOnClickListener(null);
        }else if(status == NORMAL_MODE){
        	viewHolder.deleteView.setVisibility(View.GONE);
        	viewHolder.maskView.setVisibility(View.GONE);
        	viewHolder.posterView.setOnClickListener(new OnMovieClickListener(feed));
        }
        
        // type 1 is a series: show the episode number
        if (feed.getType() == 1) {
            viewHolder.titleView.setText(feed.getName() + " 第"
                    + feed.getCurrentDramaOrder() + "集");
        } else {
            viewHolder.titleView.setText(feed.getName());
        }
       
        // The size shown is what HdFileUtils reports for the file under movie_download named from
        // the pid and current episode, formatted for display; it is read from storage on every
        // bind.
        long feedSize = HdFileUtils.getMyAvailaleSize(HdFileUtils.getFile("movie_download",
        		HdMovieAppContext.getInstance(context).buildStoreDownloadErrorValue(
        		feed.getPid(), feed.getCurrentDrama())));
        viewHolder.sizeView.setText(HdFileUtils.formatStorage(feedSize));
    }

    public void add(MovieDownloadBean object) {
        // contains compares by equals, so an equal entry already in the list blocks the add and no
        // notify happens.
        if (object != null && !itemList.contains(object)) {
            itemList.add(object);
            notifyDataSetChanged();
        }
    }

    /**
     * An index greater than the current size makes ArrayList.add throw IndexOutOfBoundsException.
     */
    public void insert(MovieDownloadBean object, int index) {
        if (object != null && index >= 0) {
            if (!itemList.contains(object)) {
                itemList.add(index, object);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Every new item goes to the same index, so each lands before the one added just before it and
     * the batch ends up reversed: inserting [A, B] at 0 gives [B, A, ...]. Items already present
     * are skipped.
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
     * Swaps the first entry equal to oldBean for newBean at the same position; if none matches, i
     * ends at size, the list is unchanged and the grid is still notified.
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
     * Linear search by equals; returns the first matching index, or -1 when the loop runs off the
     * end.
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
     * Removes the first entry equal to object; when none matches the list is unchanged but the
     * grid is still notified.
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

    /**
     * Removes one equal entry per bean and notifies once for the whole batch rather than once per
     * bean.
     */
    public void batchRemove(List<MovieDownloadBean> beans) {
        if (beans != null && beans.size() > 0) {
            for (MovieDownloadBean m : beans) {
                itemList.remove(m);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Caches the cell's child views; constructing it stores it as the cell's tag, which getView
     * reads back for recycled cells.
     */
    private class MovieViewHolder {
        ImageView posterView;
        TextView titleView;
        TextView sizeView;
        ImageView maskView;
        ImageView deleteView;
   
        public MovieViewHolder(View view) {
            view.setTag(this);
            posterView = (ImageView) view.findViewById(R.id.photo);
            titleView = (TextView) view.findViewById(R.id.movie_title);
            maskView = (ImageView) view.findViewById(R.id.mask);
            deleteView = (ImageView) view.findViewById(R.id.delete);
            sizeView = (TextView) view.findViewById(R.id.movie_size);
        }
    }

    public interface MovieClickListener {
        void onClick(MovieDownloadBean movieDownloadBean, View view);
    }

    /**
     * Created on each bind with that item captured, so a recycled cell's poster reports the item
     * it currently shows.
     */
    public class OnMovieClickListener implements View.OnClickListener {

        MovieDownloadBean movieDownloadBean;

        public OnMovieClickListener(MovieDownloadBean movieDownloadBean) {
            super();
            this.movieDownloadBean = movieDownloadBean;
        }

        @Override
        public void onClick(View view) {
            // With no listener set, the tap is ignored.
            if (movieClickListener != null) {
                movieClickListener.onClick(movieDownloadBean, view);
            }
        }
    }

    public interface DeleteDonwloadListener {
        void onDelete(MovieDownloadBean movieDownloadBean, View view);
    }

    /**
     * Like the poster listener, it is rebuilt on each edit-mode bind so the delete icon targets
     * the entry now shown.
     */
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
    



}
