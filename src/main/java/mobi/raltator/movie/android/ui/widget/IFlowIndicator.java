/*
 * Contract for an indicator that follows a FlowView's view switches and scroll offsets.
 */
package mobi.raltator.movie.android.ui.widget;

public interface IFlowIndicator extends FlowView.ViewSwitchListener {

	public void setFlowView(FlowView flowView);

	public void onScrolled(int h, int v, int oldh, int oldv);

}
