/*
 * Lays out a fixed table of search hot-word cells, row by col, inside a given TableLayout and
 * shows one SearchHotWordBean name per cell, with the text sized by the bean's rate. The
 * constructor fills viewGrid once through initGrid. addItem, addItems and addPhoto record beans in
 * itemGrid at the same indexes and render them with getView. A cell counts as free while its
 * itemGrid entry is null. A click is turned back into a row and column by getPosition before the
 * listener is called.
 */
package mobi.raltator.movie.android.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

import mobi.raltator.movie.android.R;
import mobi.raltator.movie.android.biz.dataobject.SearchHotWordBean;

/**
 * 搜索热词专用表格控件
 *
 */
public class MovieHotWordsTableGridAdapter {
    private LayoutInflater inflater;
    /**
     * 上下文
     */
    private Context context;
    /**
     * 存放热词
     */
    private TableLayout tableLayout;
    /**
     * 表格行数
     */
    private int row;
    /**
     * 表格列数
     */
    private int col;
    /**
     * 视图监听器
     */
    private OnGridItemClickListener onGridItemClickListener;
    /**
     * 视图网格
     */
    private View[][] viewGrid;
    /**
     * 数据集合网格
     */
    private SearchHotWordBean[][] itemGrid;

    private DisplayImageOptions options;

    public MovieHotWordsTableGridAdapter(Context context, int row, int col, TableLayout tableLayout, int itemWidth, int itemHeight, OnGridItemClickListener onGridItemClickListener) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.context = context;
        this.tableLayout = tableLayout;
        this.row = row;
        this.col = col;
        this.onGridItemClickListener = onGridItemClickListener;
        // Both grids keep these dimensions for the adapter's lifetime; every index passed to the
        // methods below must lie within them.
        viewGrid = new View[row][col];
        itemGrid = new SearchHotWordBean[row][col];
        initGrid(row, col, itemWidth, itemHeight);
    }

    /**
     * Frees every cell and blanks its word, so the next words fill the grid from the first cell.
     */
    public void clear() {
        // Only the text is emptied: each cell keeps the text size its last word set until getView
        // runs on it again.
        itemGrid = new SearchHotWordBean[this.row][this.col];
        for (int i = 0; i < viewGrid.length; i++) {
            for (int j = 0; j < viewGrid[i].length; j++) {
                TextView word = (TextView) viewGrid[i][j].findViewById(R.id.search_hot_word);
                word.setText("");
            }
        }
    }

    /**
     * 设置表格项监听器
     *
     * @param onGridItemClickListener
     */
    public void setOnGridItemClick(OnGridItemClickListener onGridItemClickListener) {
        this.onGridItemClickListener = onGridItemClickListener;
    }

    /**
     * 获取单个项目显示
     *
     * @param item
     */
    public void getView(View root, SearchHotWordBean item, int currentRow, int currentCol, boolean shouldDisplay) {
        TextView word = (TextView) root.findViewById(R.id.search_hot_word);
        word.setText(item.name);
        // The rate becomes the text size in scaled pixels, so a bean with rate 18 is drawn at 18sp
        // and higher rates show larger words.
        word.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.rate);
    }

    /**
     * 在指定位置添加项目,并显示
     *
     * @param item
     * @param row
     * @param col
     */
    public void addPhoto(SearchHotWordBean item, int row, int col, boolean shouldDisplay) {
        // Overwrites the cell's bean whether or not the cell was free, and renders the new word at
        // once.
        itemGrid[row][col] = item;
        getView(viewGrid[row][col], item, row, col, shouldDisplay);
    }

    /**
     * 添加项目至表格中第一个空位
     *
     * @param item
     * @param shouldDisplay
     */
    public void addItem(SearchHotWordBean item, boolean shouldDisplay) {
        boolean isAdded = false;
        // Row-major scan: the break ends the inner loop and isAdded ends the outer one, so at most
        // one cell is filled. When every cell is taken, nothing changes.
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
    public void addItem(SearchHotWordBean item) {
        addItem(item, true);
    }

    public void addItems(List<SearchHotWordBean> list) {
        int count = 0;
        int size = list.size();
        // Fills free cells in row-major order from the list's start. Example: a 3x2 grid whose
        // first row is taken, given four words, fills (1,0), (1,1), (2,0) and (2,1). Words beyond
        // the free cells are ignored; an empty list never enters the loop.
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
        // Compares each cell with equals, which for a View matches only the same object. Example:
        // the first cell of the second row gives {1, 0}; any view not in the grid gives null.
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
        // Emptying the cell makes it the next target of addItem, and its word is blanked.
        itemGrid[row][col] = null;
        TextView word = (TextView) viewGrid[row][col].findViewById(R.id.search_hot_word);
        word.setText("");
    }

    public SearchHotWordBean getItem(int row, int col) {
        return itemGrid[row][col];
    }

    public View getView(int row, int col) {
        return viewGrid[row][col];
    }

    /**
     * 动态初使化热词展示区域
     *
     * @param rowNum     行数量
     * @param colNum     每行列数量
     * @param itemWidth  项目宽度
     * @param itemHeight 项目高度
     */
    private void initGrid(int rowNum, int colNum, int itemWidth, int itemHeight) {
        for (int i = 0; i < rowNum; i++) {
            // Rows here get no padding and cells no margins; each cell is given fill-parent width
            // and wrap-content height inside its row.
            TableRow row = new TableRow(context);
            for (int j = 0; j < colNum; j++) {
                View container = inflater.inflate(R.layout.item_search_hot_word, null);
                // The click handler reads the listener field when clicked, so a later
                // setOnGridItemClick redirects these cells; without a listener at construction no
                // handler is set.
                if (onGridItemClickListener != null) {
                    container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int[] pos = getPosition(view);
                            if (pos != null) {
                                onGridItemClickListener.onGridItemClick(view, pos[0], pos[1]);
                            }
                        }
                    });
                }

                TableRow.LayoutParams param = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                row.addView(container, param);
                // The stored view is the inflated container itself, which is the view onClick
                // receives, so getPosition can find it.
                viewGrid[i][j] = container;
            }
            tableLayout.addView(row, new TableLayout.LayoutParams());
        }
    }
}
