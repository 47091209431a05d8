/*
 * Shows a row of photos whose keys are held as strings in the ArrayAdapter's own list. Each key is
 * turned into an image URL with the lunbo size and loaded into the cell's ImageView. A bind first
 * shows the grey placeholder and fades it in over 800 ms. The loader then fetches the real image,
 * and MyImageLoadingListener sets it and runs the same fade again.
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import mobi.raltator.movie.android.R;
import mobi.raltator.movie.android.utils.CommonUtils;

public class DramaFlowPhotoAdapter extends ArrayAdapter<String> {

	private Context context;

	private DisplayImageOptions options;

	private LayoutInflater inflater;

	private int resoureId;
	
	public DramaFlowPhotoAdapter(Context context, int resourceId) {
		super(context, resourceId);
		
		this.resoureId = resourceId;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// ARGB_8888 keeps full colour at four bytes per pixel, twice the RGB_565 used by the
		// download grids.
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
		// Items come from ArrayAdapter's own storage, so callers fill it through ArrayAdapter's
		// add methods.
		String feed = getItem(position);
		ItemViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(resoureId, null);
			viewHolder = new ItemViewHolder(convertView);
		} else {
			viewHolder = (ItemViewHolder) convertView.getTag();
		}
		
		setFeedItemView(feed, viewHolder, position);
		return convertView;
	}
	
	private void setFeedItemView(String feed,
			ItemViewHolder viewHolder, int position) {
		
		// Resetting to the placeholder first stops a recycled cell from briefly showing its
		// previous photo.
		viewHolder.photoView.setImageResource(R.drawable.default_grey_bg);
		
		AlphaAnimation alphaAnimation1 = new AlphaAnimation(0.0f, 1.0f);
		
		alphaAnimation1.setDuration(800);
		// Fill-after holds the final alpha of 1.0 once the 800 ms fade ends.
		alphaAnimation1.setFillAfter(true);
		viewHolder.photoView.setAnimation(alphaAnimation1);
		alphaAnimation1.start(); 
		
		// displayImage ties the load to the view, so a load that finishes after the view was bound
		// again is dropped. The listener fades the bitmap in.
		ImageLoader.getInstance().displayImage(
				CommonUtils.getImageURL(feed, "lunbo"), viewHolder.photoView, options,
				new MyImageLoadingListener(viewHolder.photoView));

	}
	

	private class ItemViewHolder {
		ImageView photoView;

		/**
		 * Stores itself as the cell's tag so getView can recover the ImageView from a recycled
		 * cell.
		 */
		public ItemViewHolder(View view) {
			photoView = (ImageView) view.findViewById(R.id.photo);
			view.setTag(this);
		}
	}
	
	public class MyImageLoadingListener extends SimpleImageLoadingListener{
		
		ImageView imageView;
		
		public MyImageLoadingListener(ImageView imageView) {
			super();
			this.imageView = imageView;
		}



		@Override
		public void onLoadingComplete(String s, View view, Bitmap bitmap) {
			// imageView is the same view passed to displayImage, so this sets the loaded bitmap
			// and replays the 800 ms fade from fully transparent.
			imageView.setImageBitmap(bitmap);
			AlphaAnimation alphaAnimation1 = new AlphaAnimation(0.0f, 1.0f);
			alphaAnimation1.setDuration(800);
			alphaAnimation1.setFillAfter(true);
			imageView.setAnimation(alphaAnimation1);
			alphaAnimation1.start(); 
		}
	}
	

}
