/*
 * Builds a fixed table of movie cells, row by col, inside a given TableLayout and fills each cell
 * with a YunyingMovieBean cover and name. The constructor creates every cell once through
 * initGrid. viewGrid holds the cell views and itemGrid the bean shown in each, at matching
 * indexes; a null itemGrid entry marks a free cell. addItem, addItems and addPhoto record beans
 * and draw them through getView, while clear and deteleItem free cells. A click is mapped back to
 * its row and column by getPosition before the listener is called.
 */
package mobi.raltator.movie.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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
 * 电影首页专用表格控件
 * 
 */
public class MovieHotTableGridAdapter {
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
	/** 电影海报图片项目间隔 */
	public static final int PHOTO_ITEM_ROW_PADDING = 12;

	/**
	 * Shared by every cover load: the grey background shows while loading, for an empty URI and on
	 * failure; the view is reset before each load, images are cached in memory and on disc, and
	 * bitmaps are decoded as RGB_565.
	 */
	private DisplayImageOptions options;

	public MovieHotTableGridAdapter(Context context, int row, int col,
			TableLayout tableLayout, int itemWidth, int itemHeight,
			OnGridItemClickListener onGridItemClickListener) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.context = context;
		this.tableLayout = tableLayout;
		this.row = row;
		this.col = col;
		this.onGridItemClickListener = onGridItemClickListener;
		// Both grids keep these dimensions for the adapter's lifetime, so every row index passed
		// in must lie in 0..row-1 and every column index in 0..col-1.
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
		// A fresh array marks every cell free, so the next addItem or addItems starts again at row
		// 0, column 0; the cell views are kept and only their photos are reset.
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
		// A null item is an empty cell: no name and the grey placeholder below.
		movieNameView.setText(item == null ? null : item.getName());

		LinearLayout itemContainer = (LinearLayout) root
				.findViewById(R.id.item_container);

		if (item != null) {
			// With shouldDisplay false the cover is only fetched through the loader, which these
			// options cache in memory and on disc; the cell's ImageView is not changed.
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
		// Overwrites whatever bean the cell held, whether it was free or not, and draws the new
		// one at once.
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
		// Row-major scan: the break leaves the inner loop and isAdded stops the outer one, so only
		// the first free cell is filled. A full grid is left unchanged, and a null item leaves its
		// cell free for the next call.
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
		// Fills free cells in row-major order from the start of the list. Example: in a 2x2 grid
		// where only (0,1) is taken, three beans go to (0,0), (1,0) and (1,1). Beans beyond the
		// free cells are ignored, and an empty list stops the loop before it starts.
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
		// Linear search that compares the view by equals; View does not override equals, so only
		// the exact cell object matches. Example: the last cell of a 2x3 grid gives {1, 2}, and a
		// view that is not a cell gives null.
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
		// Unlike clear, this leaves the photo with no bitmap instead of the grey background; the
		// null entry lets addItem reuse the cell.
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
			// Each row is padded by PHOTO_ITEM_ROW_PADDING pixels on the left, right and bottom,
			// and every cell after the first gets the same left margin. Example: three cells 100
			// wide make a row of 12 + 300 + 2 × 12 + 12 = 348 pixels.
			TableRow row = new TableRow(context);
			row.setPadding(MovieHotTableGridAdapter.PHOTO_ITEM_ROW_PADDING, 0,
					MovieHotTableGridAdapter.PHOTO_ITEM_ROW_PADDING,
					MovieHotTableGridAdapter.PHOTO_ITEM_ROW_PADDING);
			for (int j = 0; j < colNum; j++) {
				View container = inflater.inflate(
						R.layout.item_home_movie_item, null);
				// The handler reads onGridItemClickListener at click time, so setOnGridItemClick
				// changes where clicks from these cells go; cells built while the listener was
				// null get no handler.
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

				TableRow.LayoutParams param = new TableRow.LayoutParams(
						itemWidth, itemHeight);

				if (j > 0) {
					param.setMargins(MovieHotTableGridAdapter.PHOTO_ITEM_ROW_PADDING,
							0, 0, 0);
				}

				row.addView(container, param);
				viewGrid[i][j] = container;
			}
			tableLayout.addView(row, new TableLayout.LayoutParams());
		}
	}

}
