/*
 * Lays adapter views side by side, each as wide as the FlowView, and pages between them with
 * horizontal scrolling. A drag past a quarter of the width moves one item, and snapTo animates the
 * rest through Scroller and computeScroll. Each settled switch is reported to the listener and the
 * indicator, and every scroll offset change is also passed to the indicator. An attached
 * DataSetObserver rebuilds all children whenever the adapter data changes.
 */
package mobi.raltator.movie.android.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Scroller;

/**
 * 横向轮播：每屏一项，左右滑动切换到下一项或上一项
 */
public class FlowView extends ViewGroup {

    public interface ViewSwitchListener {
        void onSwitched(View view, int position);
    }

    private Adapter adapter;
    /**
     * Both a change and an invalidation rebuild every child view from the adapter.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            reload();
        }

        @Override
        public void onInvalidated() {
            reload();
        }
    };
    private final Scroller scroller;
    /**
     * Minimum finger travel in pixels before a move counts as a drag.
     */
    private final int touchSlop;
    /**
     * Index of the item on screen; reload and snapTo keep it within the child range.
     */
    private int current;
    private float downX;
    private float lastX;
    private boolean dragging;
    private ViewSwitchListener switchListener;
    private IFlowIndicator indicator;

    public FlowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The previous adapter's observer is removed first, so that adapter no longer triggers reloads
     * of this view.
     */
    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        reload();
    }

    public void setOnViewSwitchListener(ViewSwitchListener listener) {
        this.switchListener = listener;
    }

    public void setFlowIndicator(IFlowIndicator indicator) {
        this.indicator = indicator;
        // The indicator gets this view back so it can read the child count and width when drawing.
        indicator.setFlowView(this);
    }

    public Object getSelectedItem() {
        // Null when the adapter is empty.
        return getChildCount() == 0 ? null : adapter.getItem(current);
    }

    public int getSelectedItemPosition() {
        return current;
    }

    private void reload() {
        // Every reload creates fresh views with no convertView, so no view is recycled.
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.getView(i, null, this));
        }
        // Clamps the current index after the item count changes. For example, current 4 with 3
        // items becomes 2. With no items, min gives -1 and max brings it back to 0, and the
        // indicator then receives a null view.
        current = Math.max(0, Math.min(current, getChildCount() - 1));
        // Before the first layout the width is 0, so this scrolls to 0, and onLayout restores the
        // offset once the size is known.
        scrollTo(current * getWidth(), 0);
        if (indicator != null) {
            indicator.onSwitched(getChildAt(current), current);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Every child is forced to exactly the FlowView's own size, so each item fills one page.
        int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(w, h);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            // Child i spans from i*w to (i+1)*w, so scrolling by i*w shows item i.
            getChildAt(i).layout(i * w, 0, (i + 1) * w, b - t);
        }
        // A size change moves the offset back onto the current item, so the page stays aligned at
        // the new width.
        if (changed) {
            scrollTo(current * w, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = lastX = ev.getX();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop) {
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Touching during a snap stops the animation where it is, so the drag continues
                // from the current offset.
                scroller.abortAnimation();
                downX = lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    // Keeps parent views from taking over the horizontal drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    // The scroll is clamped to the first and last page. For example, 3 items at
                    // width 720 allow offsets from 0 to 1440, and moving the finger left 30 px
                    // adds 30 to the offset.
                    int max = Math.max(0, (getChildCount() - 1) * getWidth());
                    scrollTo(Math.max(0, Math.min(max, (int) (getScrollX() + lastX - ev.getX()))), 0);
                }
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float dx = ev.getX() - downX;
                int target = current;
                // Total travel since the down event picks the page. At width 720 a drag must
                // exceed 180 px: a 200 px leftward drag moves to the next item, while a shorter
                // one snaps back. A tap without dragging keeps target equal to current.
                if (dragging && dx < -getWidth() / 4f) {
                    target++;
                } else if (dragging && dx > getWidth() / 4f) {
                    target--;
                }
                dragging = false;
                snapTo(target);
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void snapTo(int position) {
        // Clamped so that a swipe past either end settles on the first or last item.
        position = Math.max(0, Math.min(position, getChildCount() - 1));
        // Animates from the current offset to the target page over 300 ms; computeScroll applies
        // each step.
        scroller.startScroll(getScrollX(), 0, position * getWidth() - getScrollX(), 0, 300);
        invalidate();
        // Listeners are told only when the item actually changes, and they are told before the
        // animation finishes.
        if (position != current && position >= 0) {
            current = position;
            if (switchListener != null) {
                switchListener.onSwitched(getChildAt(position), position);
            }
            if (indicator != null) {
                indicator.onSwitched(getChildAt(position), position);
            }
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            // Keeps requesting frames until the scroller reports it has finished.
            postInvalidate();
        }
    }

    @Override
    protected void onScrollChanged(int h, int v, int oldh, int oldv) {
        super.onScrollChanged(h, v, oldh, oldv);
        if (indicator != null) {
            // Forwards every offset change, from a drag or an animation, so a bar indicator can
            // track it continuously.
            indicator.onScrolled(h, v, oldh, oldv);
        }
    }
}
