/*
 * Draws a dimmed track with a bar one item wide that follows FlowView's horizontal scroll, so the
 * bar slides continuously as the user drags.
 */
package mobi.raltator.movie.android.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 轮播指示条：一段亮条随滑动移动，标出当前项
 */
public class BarFlowIndicator extends View implements IFlowIndicator {
    private final Paint track = new Paint();
    private final Paint bar = new Paint();
    private FlowView flowView;
    private int scrollX;

    public BarFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        track.setColor(0x55000000);
        bar.setColor(Color.parseColor("#2277aa"));
    }

    @Override
    public void setFlowView(FlowView flowView) {
        this.flowView = flowView;
        invalidate();
    }

    @Override
    public void onScrolled(int h, int v, int oldh, int oldv) {
        // Only the horizontal offset matters; the redraw recomputes the bar from it.
        scrollX = h;
        invalidate();
    }

    @Override
    public void onSwitched(View view, int position) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), track);
        int count = flowView == null ? 0 : flowView.getChildCount();
        // With no children, or a FlowView not yet measured, only the track is drawn, which also
        // avoids dividing by zero.
        if (count == 0 || flowView.getWidth() == 0) {
            return;
        }
        float barWidth = getWidth() / (float) count;
        // The scroll offset is scaled from FlowView width to indicator width. For example, an
        // indicator of 300 px, 3 items, a FlowView of 720 px and scrollX 720 give a 100 px bar
        // starting at 100.
        float left = scrollX * barWidth / flowView.getWidth();
        canvas.drawRect(left, 0, left + barWidth, getHeight(), bar);
    }
}
