/*
 * Feeds a list of drama rows drawn in one of two layouts chosen by each bean's type: a recommended
 * row with a swipeable photo strip and indicator, or a normal row with a single cover. getView
 * inflates only when no recycled view is given and otherwise reads the holder back from the view's
 * tag, which the holder constructors set. setFeedItemView fills the shared title, reason and
 * season buttons before the type-specific media. The add, insert, replace and remove methods edit
 * itemList in place and call notifyDataSetChanged so the list redraws.
 */
package mobi.raltator.movie.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import mobi.raltator.framwork.utils.DisplayUtils;
import mobi.raltator.movie.android.R;
import mobi.raltator.movie.android.activity.MoviePlayerActivity;
import mobi.raltator.movie.android.biz.dataobject.YunyingDramaBean;
import mobi.raltator.movie.android.ui.widget.CircleFlowIndicator;
import mobi.raltator.movie.android.ui.widget.FlowView;
import mobi.raltator.movie.android.utils.CommonUtils;

public class HomeDramaAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Shared by every cover load: a recycled ImageView is reset first, the grey background shows
	 * while loading, for an empty URI and on failure, and RGB_565 uses two bytes per pixel instead
	 * of four.
	 */
	private DisplayImageOptions options;
	private Context context;
	private List<YunyingDramaBean> itemList;

	/**
	 * Values of getItemViewType; a bean's type must be 0 or 1, since Android requires view types
	 * to lie in 0 to getViewTypeCount() - 1.
	 */
	public final static int TYPE_NORMAL = 0;
	public final static int TYPE_REC = 1;

	public HomeDramaAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		itemList = new ArrayList<YunyingDramaBean>();
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading()
				.cacheInMemory().cacheOnDisc()
				.showImageForEmptyUri(R.drawable.default_grey_bg)
				.showImageOnFail(R.drawable.default_grey_bg)
				.showStubImage(R.drawable.default_grey_bg)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return this.itemList.size();
	}

	@Override
	public YunyingDramaBean getItem(int position) {
		return itemList == null ? null : itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		YunyingDramaBean feed = getItem(position);
		return feed.getType();

	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		YunyingDramaBean feed = getItem(position);
		Object viewHolder = null;

		// Only a fresh view is inflated; a recycled one already has the right layout and carries
		// its holder in its tag.
		if (convertView == null) {
			switch (getItemViewType(position)) {
			case TYPE_REC:
				convertView = inflater
						.inflate(R.layout.item_home_drama_rec, null);
				viewHolder = new RecViewHolder(convertView, position);
				break;
			case TYPE_NORMAL:
			default:
				convertView = inflater.inflate(R.layout.item_home_drama_normal,
						null);
				viewHolder = new NormalViewHolder(convertView, position);
				break;
			}

		} else {
			viewHolder = convertView.getTag();
		}
		setFeedItemView(feed, viewHolder, position);
		return convertView;
	}

	private void setFeedItemView(YunyingDramaBean feed, Object viewHolder,
			int position) {
		BaseViewHolder baseHolder = (BaseViewHolder) viewHolder;
		baseHolder.nameView.setText(feed.getName());
		baseHolder.recResaonView.setText(feed.getRec_reason());
		buildSeasonsView(feed, baseHolder, position);

		if (viewHolder instanceof RecViewHolder) {
			RecViewHolder recViewHolder = (RecViewHolder) viewHolder;
			// A new photo adapter is built on every bind and attached with its indicator before
			// this bean's photos are added, so a recycled row takes its photos only from the
			// current bean.
			DramaFlowPhotoAdapter photoAdapter = new DramaFlowPhotoAdapter(
					context, R.layout.item_photo_drama_header);
			recViewHolder.photoFlow.setAdapter(photoAdapter);
			recViewHolder.photoFlow
					.setFlowIndicator(recViewHolder.barFlowIndicator);
			for (String photo : feed.getPhotos()) {
				photoAdapter.add(photo);
			}
		} else if (viewHolder instanceof NormalViewHolder) {
			NormalViewHolder holder = (NormalViewHolder) viewHolder;
			// Normal rows show one cover, whose URL CommonUtils builds from the cover value and
			// the "home_cover" key.
			ImageLoader
					.getInstance()
					.displayImage(
							CommonUtils.getImageURL(feed.getCover(),
									"home_cover"),
							((NormalViewHolder) viewHolder).coverView, options);
		}
	}

	/**
	 * Views found in both row layouts; each subclass calls this first and then sets itself as the
	 * view's tag for getView to reuse.
	 */
	private class BaseViewHolder {
		TextView nameView;
		LinearLayout seasonContainerView;
		TextView recResaonView;

		public BaseViewHolder(View view, int position) {
			nameView = (TextView) view.findViewById(R.id.drama_title);
			seasonContainerView = (LinearLayout) view
					.findViewById(R.id.drama_season);
			recResaonView = (TextView) view.findViewById(R.id.drama_desc);
		}

	}

	private class RecViewHolder extends BaseViewHolder {
		FrameLayout photoFliperWraper;
		FlowView photoFlow;
		CircleFlowIndicator barFlowIndicator;

		public RecViewHolder(View view, int position) {
			super(view, position);
			photoFliperWraper = (FrameLayout) view
					.findViewById(R.id.photoFliperWraper);
			photoFlow = (FlowView) view.findViewById(R.id.photoFlow);
			barFlowIndicator = (CircleFlowIndicator) view
					.findViewById(R.id.photoIndicator);
			view.setTag(this);
		}
	}

	private class NormalViewHolder extends BaseViewHolder {
		ImageView coverView;

		public NormalViewHolder(View view, int position) {
			super(view, position);
			coverView = (ImageView) view.findViewById(R.id.photo);
			view.setTag(this);
		}
	}

	private void buildSeasonsView(YunyingDramaBean feed,
			BaseViewHolder baseHolder, int position) {

		// A recycled row still holds the previous row's buttons, so they are removed before one
		// button per getDramas entry is added.
		baseHolder.seasonContainerView.removeAllViews();

		for (int i = 0; i < feed.getDramas().size(); i++) {
			final String drama = feed.getDramas().get(i);
			final Button sBtn = new Button(context);
			sBtn.setTextColor(Color.WHITE);
			int width = 0;
			int height = 0;
			int padding = 0;
			// Recommended rows get larger buttons: 56 by 36 dip, an 8 dip right margin and 14 dip
			// text, against 46 by 28, 4 and 12 in normal rows.
			if (baseHolder instanceof RecViewHolder) {
				width = DisplayUtils.dip2px(context, 56);
				height = DisplayUtils.dip2px(context, 36);
				padding = DisplayUtils.dip2px(context, 8);
				sBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			} else {
				width = DisplayUtils.dip2px(context, 46);
				height = DisplayUtils.dip2px(context, 28);
				padding = DisplayUtils.dip2px(context, 4);
				sBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					width, height);
			params.setMargins(0, 0, padding, 0);

			// 调用按钮的View里的setLayoutParams（）设置布局参数
			sBtn.setLayoutParams(params);
			sBtn.setFocusable(false);
			sBtn.setBackgroundResource(R.drawable.xuanji_btn_bg);
			// The platform button's padding would leave too little room for the label in these sizes.
			sBtn.setPadding(0, 0, 0, 0);
			// Labels count from one: the entry at i = 0 reads 第1季, the third 第3季.
			sBtn.setText("第" + (i + 1) + "季");
			// This entry's string is passed to the listener as the season pid, along with the
			// row's bean.
			sBtn.setOnClickListener(new OnSeasonClickedListener(feed, drama));
			baseHolder.seasonContainerView.addView(sBtn);
		}
	}

	/**
	 * Null and any bean that contains already finds (by the bean's equals) are ignored without a
	 * redraw.
	 */
	public void add(YunyingDramaBean object) {
		if (object == null || itemList.contains(object))
			return;

		itemList.add(object);
		this.notifyDataSetChanged();
	}

	/**
	 * Beans not yet held are appended in order; a null or empty list returns without a redraw, but
	 * a list of only known beans still triggers one.
	 */
	public void add(List<YunyingDramaBean> dramaBeans) {
		if (dramaBeans == null || dramaBeans.size() <= 0)
			return;

		for (YunyingDramaBean bean : dramaBeans) {
			if (!itemList.contains(bean))
				itemList.add(bean);
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Later rows shift down by one; index must not exceed the list size, since ArrayList.add
	 * throws for a larger one.
	 */
	public void insert(YunyingDramaBean object, int index) {
		if (object == null || index < 0 || itemList.contains(object))
			return;

		itemList.add(index, object);
		this.notifyDataSetChanged();
	}

	public void insert(List<YunyingDramaBean> dramaBeans, int index) {
		if (dramaBeans == null || dramaBeans.size() <= 0 || index < 0)
			return;

		for (YunyingDramaBean bean : dramaBeans) {
			// Each new bean goes in after the one before it, so the batch keeps its order:
			// inserting [a, b] at 0 gives [a, b, ...].
			if (!itemList.contains(bean))
				itemList.add(index++, bean);
		}
		this.notifyDataSetChanged();

	}

	/**
	 * The first row whose pid matches oldBean's (TextUtils.equals also treats two null pids as
	 * equal) is swapped for newBean in the same slot. If none matches, the loop leaves i equal to
	 * the size, the list is unchanged, and observers are still notified.
	 */
	public void replace(YunyingDramaBean oldBean, YunyingDramaBean newBean) {
		if (oldBean == null || newBean == null)
			return;
		int i = 0;
		for (; i < itemList.size(); i++) {
			if (TextUtils.equals(
					itemList.get(i).getPid(),
					oldBean.getPid())) {
				break;
			}
		}

		if (i >= 0 && i < itemList.size()) {
			itemList.remove(i);
			itemList.add(i, newBean);
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Same pid search as replace; a miss leaves i at the list size, which becomes -1. With pids
	 * [a, b, c], a bean with pid c gives 2 and pid d gives -1.
	 */
	public int getItemPosition(YunyingDramaBean dramaBean) {
		int i = 0;
		for (; i < itemList.size(); i++) {
			if (TextUtils.equals(
					itemList.get(i).getPid(),
					dramaBean.getPid())) {
				break;
			}
		}
		if (i < 0 || i >= itemList.size())
			i = -1;

		return i;
	}

	public void clear() {
		itemList.clear();
		this.notifyDataSetChanged();
	}

	/**
	 * Drops the first equal bean, if any; observers are notified either way.
	 */
	public void remove(YunyingDramaBean object) {
		if (object == null)
			return;

		itemList.remove(object);
		this.notifyDataSetChanged();
	}

	public void batchRemove(List<YunyingDramaBean> dramaBeans) {
		if (dramaBeans == null || dramaBeans.size() <= 0)
			return;

		for (YunyingDramaBean bean : dramaBeans) {
			itemList.remove(bean);
		}

		this.notifyDataSetChanged();
	}

	public class OnSeasonClickedListener implements View.OnClickListener {

		String pid;
		YunyingDramaBean dramaBean = null;

		public OnSeasonClickedListener(YunyingDramaBean drama, String pid) {
			this.pid = pid;
			this.dramaBean = drama;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, MoviePlayerActivity.class);
			// The row's bean in itemList keeps its pid. The player gets a bean of its own that
			// carries the clicked season's pid, which is all that it reads.
			YunyingDramaBean season = new YunyingDramaBean();
			season.setPid(pid);
			intent.putExtra("movie", season);
			// 2 marks a launch from a drama row; HomeMovieAdapter sends 1 from its grid.
			intent.putExtra("from", 2);
			context.startActivity(intent);
		}
	}
}
