/*
 * A VideoView that adds nothing to playback; its one extra is a static helper that writes a
 * seconds count into a TextView through CommonUtils.getMovieTimeFormat.
 */
package mobi.raltator.movie.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;
import android.widget.VideoView;

import mobi.raltator.movie.android.utils.CommonUtils;

/**
 * 视频播放控件
 */
public class HdVideoView extends VideoView {

    public HdVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows a time given in seconds as "HH:mm:ss", e.g. 3725 as "01:02:05".
     */
    public static void updateTextViewWithTimeFormat(TextView view, long seconds) {
        view.setText(CommonUtils.getMovieTimeFormat(seconds));
    }
}
