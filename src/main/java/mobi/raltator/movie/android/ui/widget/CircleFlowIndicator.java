/*
 * Draws one dot per FlowView child, centred in a row. It fills the dot at the position last
 * reported by onSwitched, so scrolling alone does not move the highlight.
 */
package mobi.raltator.movie.android.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 轮播圆点指示：当前项为实心亮点，其余为灰点
 */
public class CircleFlowIndicator extends View implements IFlowIndicator {
    private final Paint inactive = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint active = new Paint(Paint.ANTI_ALIAS_FLAG);
    private FlowView flowView;
    private int position;

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        inactive.setColor(0x88ffffff);
        active.setColor(Color.parseColor("#2277aa"));
    }

    @Override
    public void setFlowView(FlowView flowView) {
        this.flowView = flowView;
        invalidate();
    }

    /**
     * Ignores scrolling; the highlighted dot changes only when a switch completes.
     */
    @Override
    public void onScrolled(int h, int v, int oldh, int oldv) {
    }

    @Override
    public void onSwitched(View view, int position) {
        this.position = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = flowView == null ? 0 : flowView.getChildCount();
        // The dot radius is a third of the height, and centres are three radii apart. For example,
        // height 12 and width 100 with 3 items give r 4, step 12 and centres at 38, 50 and 62.
        float r = getHeight() / 3f;
        float step = r * 3;
        float x = (getWidth() - step * (count - 1)) / 2f;
        // With no FlowView or no children, nothing is drawn.
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(x + i * step, getHeight() / 2f, r, i == position ? active : inactive);
        }
    }
}
