/*
 * Builds a fixed table of movie cells, row by col, inside a given TableLayout and fills each cell
 * with a YunyingMovieBean cover, name and recommendation reason. The constructor creates every
 * cell once through initGrid. viewGrid keeps the cell views and itemGrid the bean in each cell, at
 * matching indexes, and a null entry marks a free cell. addItem, addItems and addPhoto record
 * beans and draw them through getView, while clear and deteleItem free cells. A click is mapped
 * back to its row and column by getPosition before the listener runs.
 */
package mobi.raltator.movie.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.List;

import mobi.raltator.movie.android.R;
import mobi.raltator.movie.android.biz.dataobject.YunyingMovieBean;
import mobi.raltator.movie.android.utils.CommonUtils;

/**
 * 表格控件
 * 
 */
public class MovieTableGridAdapter  {

	private LayoutInflater inflater;
	/** 上下文 */
	private Context context;
	/** 存放图片 */
	private TableLayout tableLayout;
	/** 表格行数 */
	private int row;
	/** 表格列数 */
	private int col;
	/** 视图监听器 */
	private OnGridItemClickListener onGridItemClickListener;
	/** 视图网格 */
	private View[][] viewGrid;
	/** 数据集合网格 */
	private YunyingMovieBean[][] itemGrid;

	/** 海报图片行间隔 */
	public static final int PHOTO_ITEM_ROW_PADDING = 6;

	/**
	 * Shared by all cover loads: the grey background shows while loading, for an empty URI and on
	 * failure; views are reset before loading, images are cached in memory and on disc, and
	 * bitmaps use RGB_565.
	 */
	private DisplayImageOptions options;

	public MovieTableGridAdapter(Context context, int row, int col,
			TableLayout tableLayout, int itemWidth, int itemHeight,
			OnGridItemClickListener onGridItemClickListener) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.context = context;
		this.tableLayout = tableLayout;
		this.row = row;
		this.col = col;
		this.onGridItemClickListener = onGridItemClickListener;
		viewGrid = new View[row][col];
		itemGrid = new YunyingMovieBean[row][col];
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading()
				.cacheInMemory()
				.cacheOnDisc()
				.showImageForEmptyUri(R.drawable.default_grey_bg)
				.showImageOnFail(R.drawable.default_grey_bg)
				.showStubImage(R.drawable.default_grey_bg)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		initGrid(row, col, itemWidth, itemHeight);
	}

	public void clear() {
		// A new array frees every cell, so filling restarts at row 0, column 0; the views stay in
		// place and only their photos return to the grey background.
		itemGrid = new YunyingMovieBean[this.row][this.col];
		for (int i = 0; i < viewGrid.length; i++) {
			for (int j = 0; j < viewGrid[i].length; j++) {
				ImageView imageView = (ImageView) viewGrid[i][j]
						.findViewById(R.id.photo);
				imageView.setImageResource(R.drawable.default_grey_bg);
			}
		}
	}

	/**
	 * 设置表格项监听器
	 * 
	 * @param onGridItemClickListener
	 */
	public void setOnGridItemClick(
			OnGridItemClickListener onGridItemClickListener) {
		this.onGridItemClickListener = onGridItemClickListener;
	}

	/**
	 * 获取单个项目显示
	 * 
	 * @param item
	 */
	public void getView(View root, YunyingMovieBean item, int currentRow,
			int currentCol, boolean shouldDisplay) {

		ImageView imageView = (ImageView) root.findViewById(R.id.photo);

		TextView movieNameView = (TextView) root
				.findViewById(R.id.movie_title);
		// A null item is an empty cell: no name, no description and the grey placeholder below.
		movieNameView.setText(item == null ? null : item.getName());
		
		TextView movieDescView = (TextView) root.findViewById(R.id.movie_desc);
		// INVISIBLE rather than GONE keeps the description's space in the layout when the bean is
		// missing or has no reason.
		if (item == null || TextUtils.isEmpty(item.getRec_reason())) {
			movieDescView.setVisibility(View.INVISIBLE);
		} else {
			movieDescView.setVisibility(View.VISIBLE);
			movieDescView.setText(item.getRec_reason());
		}

		LinearLayout itemContainer = (LinearLayout) root.findViewById(R.id.item_container);
		// Padding depends only on the column: column 0 gets 20 pixels on the right and 30 below,
		// column 1 only 30 below, and any later column keeps the padding from the inflated layout.
		if (currentCol == 0) {
			// 第一项
			itemContainer.setPadding(0, 0, 20, 30);
		} else if (currentCol == 1) {
			// 第二项
			itemContainer.setPadding(0, 0, 0, 30);
		}

		if (item != null) {
			// With shouldDisplay false the cover is only fetched into the loader's memory and disc
			// caches, and the ImageView is left as it was.
			if (!shouldDisplay) {
				ImageLoader.getInstance().loadImage(
						CommonUtils.getImageURL(item.getCover(), "home_cover"),
						options, new SimpleImageLoadingListener());
			} else {
				ImageLoader.getInstance().displayImage(
						CommonUtils.getImageURL(item.getCover(), "home_cover"),
						imageView, options);
			}
		} else {
			imageView.setImageResource(R.drawable.default_grey_bg);
		}
	}

	/**
	 * 在指定位置添加项目,并显示
	 * 
	 * @param item
	 * @param row
	 * @param col
	 */
	public void addPhoto(YunyingMovieBean item, int row, int col,
			boolean shouldDisplay) {
		// Replaces the cell's bean whether or not the cell was free, and draws it at once.
		itemGrid[row][col] = item;
		getView(viewGrid[row][col], item, row, col, shouldDisplay);
	}

	/**
	 * 添加项目至表格中第一个空位
	 * 
	 * @param item
	 * @param shouldDisplay
	 */
	public void addItem(YunyingMovieBean item, boolean shouldDisplay) {
		boolean isAdded = false;
		// Row-major scan: break ends the inner loop and isAdded ends the outer one, so only the
		// first free cell is filled. A full grid stays unchanged, and a null item leaves its cell
		// free.
		for (int i = 0; i < row && !isAdded; i++) {
			for (int j = 0; j < col; j++) {
				if (itemGrid[i][j] == null) {
					itemGrid[i][j] = item;
					getView(viewGrid[i][j], item, i, j, shouldDisplay);
					isAdded = true;
					break;
				}
			}
		}
	}

	/**
	 * 从左到右添加项目，并显示
	 * 
	 * @param item
	 */
	public void addItem(YunyingMovieBean item) {
		addItem(item, true);
	}

	public void addItems(List<YunyingMovieBean> list) {
		int count = 0;
		int size = list.size();
		// Fills free cells in row-major order from the list's start. Example: in a 2x2 grid with
		// (0,0) taken, two beans go to (0,1) and (1,0), and (1,1) stays free. Extra beans are
		// ignored; an empty list never enters the loop.
		for (int i = 0; i < row && count != size; i++) {
			for (int j = 0; j < col; j++) {
				if (itemGrid[i][j] == null) {
					itemGrid[i][j] = list.get(count);
					getView(viewGrid[i][j], list.get(count), i, j, true);
					count++;

					if (count == size) {
						break;
					}
				}

			}
		}
	}

	/**
	 * 表格项点击回调
	 * 
	 */
	public static interface OnGridItemClickListener {
		void onGridItemClick(View view, int row, int col);
	}

	/**
	 * 获得View的位置
	 * 
	 * @param view
	 * @return
	 */
	public int[] getPosition(View view) {
		// Linear search using equals, which for a View means the same object. Example: the second
		// cell of the first row gives {0, 1}; a view outside the grid gives null.
		int[] pos = new int[2];
		for (int i = 0; i < row; i++) {
			for (int j = 0; j < col; j++) {
				if (view.equals(viewGrid[i][j])) {
					pos[0] = i;
					pos[1] = j;
					return pos;
				}
			}
		}
		return null;
	}

	/**
	 * 移除某一项目
	 * 
	 * @param row
	 * @param col
	 */
	public void deteleItem(int row, int col) {
		// The cell becomes free for addItem, and its photo is left with no bitmap rather than the
		// grey background that clear uses.
		itemGrid[row][col] = null;
		ImageView view = (ImageView) viewGrid[row][col]
				.findViewById(R.id.photo);
		view.setImageBitmap(null);
	}

	public YunyingMovieBean getItem(int row, int col) {
		return itemGrid[row][col];
	}

	public View getView(int row, int col) {
		return viewGrid[row][col];
	}

	/**
	 * 动态初使化图片展示区域
	 * 
	 * @param rowNum
	 *            行数量
	 * @param colNum
	 *            每行列数量
	 * @param itemWidth
	 *            图片宽度
	 * @param itemHeight
	 *            图片高度
	 */
	private void initGrid(int rowNum, int colNum, int itemWidth, int itemHeight) {
		for (int i = 0; i < rowNum; i++) {
			TableRow row = new TableRow(context);
			// Only a bottom padding of PHOTO_ITEM_ROW_PADDING pixels separates rows; the gaps
			// between columns come from the container padding that getView sets.
			row.setPadding(0, 0, 0,
					MovieTableGridAdapter.PHOTO_ITEM_ROW_PADDING);
			for (int j = 0; j < colNum; j++) {
				View container = inflater.inflate(
						R.layout.item_home_movie_item, null);
				// The handler reads the listener field at click time, so setOnGridItemClick
				// redirects these cells; a null listener at construction means no handler is
				// attached.
				if (onGridItemClickListener != null) {
					container.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							int[] pos = getPosition(view);
							if (pos != null) {
								onGridItemClickListener.onGridItemClick(view,
										pos[0], pos[1]);
							}
						}
					});
				}

				// Width is fixed at itemWidth, while the height follows each cell's content.
				TableRow.LayoutParams param = new TableRow.LayoutParams(itemWidth,
						TableRow.LayoutParams.WRAP_CONTENT);

				row.addView(container, param);
				viewGrid[i][j] = container;
			}
			tableLayout.addView(row, new TableLayout.LayoutParams());
		}
	}

}
