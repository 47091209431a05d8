package mobi.raltator.movie.android.activity;

import mobi.raltator.movie.android.BaseFragmentActivity;

/**
 * 播放和详情页
 */
public class MoviePlayerActivity extends BaseFragmentActivity {

    private OnDramasListener onDramasListener;

    public void setOnDramasListener(OnDramasListener onDramasListener) {
        this.onDramasListener = onDramasListener;
    }

    public void loadDrama(String dramaid) {
    }

    public interface OnDramasListener {
        void onDramaSelected(String dramaid);
    }
}
