/*
 * Binds movie beans to list rows showing a title, a recommendation line and a cover image. getView
 * reuses recycled rows through an ItemViewHolder stored in the view tag. setFeedItemView fills the
 * texts, shows the grey placeholder with a fade-in, then asks the shared ImageLoader for the
 * cover. When the cover arrives, MyImageLoadingListener sets it on the same ImageView and fades it
 * in again.
 */
package mobi.raltator.movie.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import mobi.raltator.movie.android.R;
import mobi.raltator.movie.android.biz.dataobject.YunyingMovieBean;
import mobi.raltator.movie.android.utils.CommonUtils;

public class FlowPhotoAdapter extends ArrayAdapter<YunyingMovieBean> {

    /**
     * Layout inflated for each new row, taken from the constructor's resource argument.
     */
    private int resoureId;

    private LayoutInflater inflater;

    private Context context;

    private String unit = null;

    private DisplayImageOptions options;

    public FlowPhotoAdapter(Context context, int resource) {
        super(context, resource);
        this.resoureId = resource;
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Resets the view before each load, caches in memory and on disc, and shows the grey
        // background while loading, for an empty URI and on failure.
        options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading()
                .cacheInMemory()
                .cacheOnDisc()
                .showStubImage(R.drawable.default_grey_bg)
                .showImageForEmptyUri(R.drawable.default_grey_bg)
                .showImageOnFail(R.drawable.default_grey_bg)
                .bitmapConfig(Bitmap.Config.ARGB_8888).build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getItem comes from ArrayAdapter, so beans must have been added through its add or addAll
        // methods.
        YunyingMovieBean feed = getItem(position);
        ItemViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(resoureId, null);
            // The holder constructor stores itself as the view's tag, which the recycle branch
            // below reads back.
            viewHolder = new ItemViewHolder(convertView);
        } else {
            viewHolder = (ItemViewHolder) convertView.getTag();
        }

        setFeedItemView(feed, viewHolder, position);
        return convertView;
    }

    private void setFeedItemView(final YunyingMovieBean feed,
            final ItemViewHolder viewHolder, int position) {
        viewHolder.titleView.setText(feed.getName());
        viewHolder.recView.setText(feed.getRec_reason());
        // Shows the placeholder first, so a recycled row does not keep the previous row's cover
        // while the new one loads.
        viewHolder.photoView.setImageResource(R.drawable.default_grey_bg);
        AlphaAnimation loadAnimation = new AlphaAnimation(0.0f, 1.0f);
        loadAnimation.setDuration(800);
        loadAnimation.setFillAfter(true);
        viewHolder.photoView.setAnimation(loadAnimation);
        loadAnimation.start();
        // displayImage ties the load to the view, so a load that finishes after the view was bound
        // again is dropped. The listener sets the bitmap on the captured ImageView.
        ImageLoader.getInstance().displayImage(
                CommonUtils.getImageURL(feed.getCover(), "lunbo"), viewHolder.photoView, options,
                new MyImageLoadingListener(viewHolder.photoView)
        );
    }

    /**
     * Keeps the ImageView it was created for and applies the loaded bitmap with an 800 ms fade-in.
     */
    public class MyImageLoadingListener extends SimpleImageLoadingListener {
        ImageView imageView;

        public MyImageLoadingListener(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public void onLoadingComplete(String imageUri, View view,
                Bitmap loadedImage) {
            imageView.setImageBitmap(loadedImage);
            AlphaAnimation loadAnimation = new AlphaAnimation(0.0f, 1.0f);
            loadAnimation.setDuration(800);
            loadAnimation.setFillAfter(true);
            imageView.setAnimation(loadAnimation);
            loadAnimation.start();
        }

    }


    /**
     * Caches the three child views looked up once per inflated row.
     */
    private class ItemViewHolder {
        ImageView photoView;

        TextView titleView;

        TextView recView;

        public ItemViewHolder(View view) {
            photoView = (ImageView) view.findViewById(R.id.photo);
            titleView = (TextView) view.findViewById(R.id.movie_name);
            recView = (TextView) view.findViewById(R.id.rec_info);
            view.setTag(this);
        }
    }

}
