/*
 * Lays out a fixed rows-by-columns table of episode buttons and fills its cells in row-major order
 * with episode ids. The constructor builds every cell view up front in initGrid and keeps it in
 * viewGrid; itemGrid holds the id per cell, and a null entry marks a free slot. The selected cell
 * is tracked in currentView, currentRow and currentCol. getView, selectView, unSelectView, the
 * cell click handler and selectItem all update that selection. Callers should call setCurrent
 * before adding items so that the matching cell is highlighted as it is filled. Clicks and
 * programmatic selections are reported through OnGridItemClickListener.
 */
package mobi.raltator.movie.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.List;

import mobi.raltator.movie.android.R;

public class DramaTableGridAdapter {

    private Context context;

    private TableLayout tableLayout;

    /**
     * Column count. getView uses it to turn a cell position into a 1-based episode number.
     */
    private int col;

    private int row;

    /**
     * Holds the same value as the padding and margin literals used in initGrid.
     */
    public static final int PHOTO_ITEM_ROW_PADDING = 6;

    private LayoutInflater inflater;

    /**
     * Episode id per cell, indexed [row][col]. A null entry means the cell is free for addItem or
     * addItems.
     */
    private String[][] itemGrid;

    /**
     * Cell views created once in initGrid, indexed the same way as itemGrid. They are never
     * recreated, so clear and deteleItem only reset their content.
     */
    private View[][] viewGrid;

    private OnGridItemClickListener onGridItemClickListener;

    /**
     * Id that getView highlights when it fills a matching cell.
     */
    private String current;

    private int currentRow;

    private int currentCol;

    /**
     * Cell currently drawn as selected. unSelectView restores this view before another is
     * selected. It is null until the first selection.
     */
    private View currentView;

    /**
     * Allocates both grids before initGrid runs, because initGrid stores each inflated cell into
     * viewGrid.
     */
    public DramaTableGridAdapter(Context context, int rows, int columns,
            TableLayout tableLayout, int itemWidth, int itemHeight,
            OnGridItemClickListener onGridItemClickListener) {

        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.tableLayout = tableLayout;
        this.row = rows;
        this.col = columns;
        this.onGridItemClickListener = onGridItemClickListener;
        this.viewGrid = new View[rows][columns];
        this.itemGrid = new String[rows][columns];

        initGrid(rows, columns, itemWidth, itemHeight);
    }

    public void setCurrent(String current) {
        this.current = current;
    }

    public String getCurrent() {
        return current;
    }

    /**
     * Returns a new array of {row, col}. It is {0, 0} before any selection, because the fields
     * default to zero.
     */
    public int[] getCurrentPosition() {
        return new int[] { currentRow, currentCol };
    }

    /**
     * Swaps in an empty itemGrid, so the next addItem starts again at the top-left cell. It also
     * resets every cell's photo to the grey background. The selection fields are left as they are.
     */
    public void clear() {
        itemGrid = new String[row][col];
        for (int i = 0; i < viewGrid.length; i++) {
            for (int j = 0; j < viewGrid[i].length; j++) {
                ImageView photoView = (ImageView) viewGrid[i][j]
                        .findViewById(R.id.photo);
                photoView.setImageResource(R.drawable.default_grey_bg);
            }
        }

    }

    public void setOnGridItemClick(OnGridItemClickListener onGridItemClickListener) {
        this.onGridItemClickListener = onGridItemClickListener;
    }

    /**
     * Binds one cell. For example, with 5 columns, row 1, col 2 shows 5*1+2+1 = 8. A match with
     * current also records the cell as the selection. When isDisplay is false the button is
     * hidden, but the id still occupies the slot.
     */
    public void getView(View view, String dramaid, int row, int col,
                        boolean isDisplay) {
        TextView dramaBtn = (TextView) view.findViewById(R.id.btn_drama);
        if (isDisplay) {
            if (TextUtils.equals(dramaid, current)) {
                currentView = view;
                dramaBtn.setBackgroundResource(R.drawable.xuanji_bg_selected);
                dramaBtn.setTextColor(Color.WHITE);
                currentRow = row;
                currentCol = col;
            } else {
                dramaBtn.setBackgroundResource(R.drawable.xuanji_bg_normal);
                dramaBtn.setTextColor(Color.BLACK);
            }
            dramaBtn.setVisibility(View.VISIBLE);
            // this.col is the column count, while row and col are the parameters naming this cell.
            int num = this.col * row + col + 1;
            dramaBtn.setText(num + "");
        } else {
            dramaBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Puts the id in the first free cell, scanning rows top to bottom and columns left to right.
     * When every cell is taken, the id is dropped without notice.
     */
    public void addItem(String dramaid, boolean isDisplay) {
        boolean added = false;
        for (int i = 0; i < this.row && !added; i++) {
            for (int j = 0; j < this.col; j++) {
                if (itemGrid[i][j] == null) {
                    itemGrid[i][j] = dramaid;
                    getView(viewGrid[i][j], dramaid, i, j, isDisplay);
                    added = true;
                    break;
                }
            }
        }
    }

    public void addItem(String dramaid) {
        addItem(dramaid, true);
    }

    /**
     * Fills free cells in order with the list's ids. An empty list does nothing. Ids beyond the
     * free capacity are ignored.
     */
    public void addItems(List<String> dramaidList) {
        int index = 0;
        int size = dramaidList.size();
        for (int i = 0; i < this.row && index != size; i++) {
            for (int j = 0; j < this.col; j++) {
                if (itemGrid[i][j] == null) {
                    itemGrid[i][j] = dramaidList.get(index);
                    getView(viewGrid[i][j], dramaidList.get(index), i, j, true);
                    // Stops the inner loop once the list is used up. The outer loop's index check
                    // then ends the scan.
                    if (++index == size) {
                        break;
                    }
                }
            }
        }
    }

    public int getCount() {
        int count = 0;
        for (int i = 0; i < itemGrid.length; i++) {
            for (int j = 0; j < itemGrid[i].length; j++) {
                if (itemGrid[i][j] != null) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Matches by equals against each stored cell view. It returns null for a view that is not part
     * of this grid.
     */
    public int[] getPosition(View view) {
        int[] p = new int[2];

        for (int i = 0; i < this.row; i++) {
            for (int j = 0; j < this.col; j++) {
                if (view.equals(viewGrid[i][j])) {
                    p[0] = i;
                    p[1] = j;
                    return p;
                }
            }
        }
        return null;
    }

    /**
     * Frees the slot so the next addItem reuses it, and clears the cell's photo bitmap.
     * Out-of-range indices throw ArrayIndexOutOfBoundsException.
     */
    public void deteleItem(int row, int col) {
        itemGrid[row][col] = null;
        ImageView imageView = (ImageView) viewGrid[row][col]
                .findViewById(R.id.photo);
        imageView.setImageBitmap(null);
    }

    public String getItem(int row, int col) {
        return itemGrid[row][col];
    }

    public View getView(int row, int col) {
        return viewGrid[row][col];
    }

    /**
     * Only draws the selected state and records currentView. Callers set currentRow and currentCol
     * themselves.
     */
    private void selectView(View view) {
        TextView dramaBtn = (TextView) view.findViewById(R.id.btn_drama);
        currentView = view;
        dramaBtn.setBackgroundResource(R.drawable.xuanji_bg_selected);
        dramaBtn.setTextColor(Color.WHITE);
    }

    /**
     * Ignores null so it can be called before anything has been selected.
     */
    private void unSelectView(View view) {
        if (view != null) {
            TextView dramaBtn = (TextView) view.findViewById(R.id.btn_drama);
            dramaBtn.setBackgroundResource(R.drawable.xuanji_bg_normal);
            dramaBtn.setTextColor(Color.BLACK);
        }
    }

    /**
     * Builds one TableRow per row with 6px left, right and bottom padding. Each row holds cells of
     * itemWidth by itemHeight, and every column after the first gets a 6px left margin as a gap.
     */
    private void initGrid(int rows, int columns, int itemWidth, int itemHeight) {
        for (int i = 0; i < rows; i++) {
            TableRow tableRow = new TableRow(context);
            tableRow.setPadding(6, 0,
                    6, 6);
            for (int j = 0; j < columns; j++) {
                // Inflating with a null parent leaves sizing to the LayoutParams passed to addView
                // below.
                final View container = inflater.inflate(
                        R.layout.item_movie_drama_item, null);
                container.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // v is the clicked container, so getPosition finds its cell.
                        int[] position = getPosition(v);
                        if (position != null) {
                            currentRow = position[0];
                            currentCol = position[1];

                            // Un-highlights the old cell before highlighting the new one, so only
                            // one cell looks selected.
                            unSelectView(currentView);
                            selectView(v);
                            if (onGridItemClickListener != null) {
                                onGridItemClickListener.onGridItemClick(v,
                                        position[0], position[1]);
                            }
                        }
                    }
                });
				TableRow.LayoutParams param = new TableRow.LayoutParams(itemWidth,itemHeight);
				if(j > 0 ) {
					param.setMargins(6,0,0,0);
				}

                tableRow.addView(container,param);

                viewGrid[i][j] = container;
            }
            tableLayout.addView(tableRow, new TableLayout.LayoutParams());
        }

    }

    /**
     * position must be {row, col} within the grid, or getView throws. It notifies the listener
     * just as a click does.
     */
    public void selectItem(int[] position) {
        currentRow = position[0];
        currentCol = position[1];
        unSelectView(currentView);
        View view = getView(currentRow, currentCol);
        selectView(view);
        if (onGridItemClickListener != null) {
            onGridItemClickListener.onGridItemClick(view,
                    position[0], position[1]);
        }
    }

    /**
     * Scans every cell without stopping at the first match. With duplicate ids, each match is
     * selected and reported in turn, and the last one stays highlighted. No match leaves the
     * selection unchanged.
     */
    public void selectItem(String dramaid) {
        for (int i = 0; i < itemGrid.length; i++) {
            for (int j = 0; j < itemGrid[i].length; j++) {
                String dramaid2 = itemGrid[i][j];
                if (TextUtils.equals(dramaid, dramaid2)) {
                    int position[]={i,j};
                    selectItem(position);
                }
            }
        }
    }

    public interface OnGridItemClickListener {

        void onGridItemClick(View arrow, int row, int col);
    }
}
