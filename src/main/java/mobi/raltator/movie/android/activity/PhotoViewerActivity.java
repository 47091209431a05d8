/*
 * Shows a movie's selected photos as swipeable full-screen pages, with the action bar and the
 * movie's name, rating, region and year laid over them. onCreate reads the movie from the "movie"
 * intent extra, fills the captions and gives the pager an adapter that builds one fragment per
 * photo string. A tap on a photo calls the activity's hideDetailInfo or showDetailInfo, chosen by
 * the shared isHideDetails flag. Only showDetailInfo starts a five-second timer; its task posts a
 * message to the handler, which hides the captions on the UI thread, so at start the captions stay
 * until the first tap.
 */
package mobi.raltator.movie.android.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import mobi.raltator.movie.android.BaseFragmentActivity;
import mobi.raltator.movie.android.R;
import mobi.raltator.movie.android.activity.fragment.BaseRoboSupportFragment;
import mobi.raltator.movie.android.biz.dataobject.MovieBean;
import mobi.raltator.movie.android.utils.CommonUtils;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

@ContentView(R.layout.activity_photo_viewer)
public class PhotoViewerActivity extends BaseFragmentActivity {
    /**
     * Set to true by hideDetailInfo and to false by showDetailInfo; the fragment's tap listener
     * reads it to decide which of the two to call.
     */
    boolean isHideDetails = false;
    /**
     * This is a daemon timer, so a pending hide never keeps the process alive. It is cancelled
     * when the activity is destroyed.
     */
    Timer    hideDetailsTimer = new Timer("hideTimer", true);
    /**
     * Read from the "movie" intent extra in onCreate; if the extra is missing, the next call on it
     * throws.
     */
    MovieBean movieBean;
    LayoutInflater inflater;
    @InjectView(R.id.viewpager)
    ViewPager      viewPager;

    /**
     * Photo strings for the pager; their count is the denominator of every "n / total" title.
     */
    List<String> mediaBeanList;

    ProgressDialog progressDialog;

    @InjectView(R.id.username)
    TextView username;

    @InjectView(R.id.userinfo)
    TextView userInfo;

    @InjectView(R.id.portrait_bg)
    ImageView portraitBg;

    /**
     * The only message code; the handler answers it by hiding the details and never by showing
     * them.
     */
    private static final int TOGGLE_DETAILS = 1;

    /**
     * Built during field initialisation on the thread that creates the activity, so its messages
     * run there; the timer thread therefore only posts here and never touches views itself.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TOGGLE_DETAILS:
                    hideDetailInfo();
                    break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Requested before super.onCreate because window features must be set before any content
        // is added, and the injected views are used only after that call.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

        super.onCreate(savedInstanceState);
        progressDialog = new ProgressDialog(this);

        movieBean = getIntent().getParcelableExtra("movie");
        mediaBeanList = movieBean.getRselectedphotos();
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Must come after mediaBeanList is set, because the title it sets reads that list's size.
        initActionBar();

        // Builds the caption from name and rate, e.g. name "Up" with rate 8.3 gives "Up(8.3分)".
        username.setText(movieBean.getName() + "(" + movieBean.getRate() + "分)");
        userInfo.setText(movieBean.getRegion()+"  "+movieBean.getYear()+"  ");


        List<String> medias = movieBean.getRselectedphotos();

        MyAdapter adapter = new MyAdapter(getSupportFragmentManager(), medias);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Show the current page number in the action bar title
            public void onPageSelected(int position) {
                // Positions are zero-based, so with ten photos the third page shows "3 / 10".
                getSupportActionBar().setTitle((position + 1) + " / " + mediaBeanList.size());
            }

            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    /**
     * Runs on the Timer's background thread, so it only posts TOGGLE_DETAILS and leaves the view
     * changes to the handler.
     */
    private class MyTimerTask extends TimerTask {
        public void run() {
            Message message = new Message();
            message.what = TOGGLE_DETAILS;
            handler.sendMessage(message);
        }
    }

    TimerTask task = new MyTimerTask();

    /**
     * Cancelling the timer drops any hide that is still pending and leaves this Timer unable to
     * take new tasks, so showDetailInfo must build a fresh one.
     */
    private void hideDetailInfo() {
        getSupportActionBar().hide();
        userInfo.setVisibility(View.GONE);
        username.setVisibility(View.GONE);
        portraitBg.setVisibility(View.GONE);

        isHideDetails = true;

        hideDetailsTimer.cancel();
    }

    private void showDetailInfo() {

        getSupportActionBar().show();
        userInfo.setVisibility(View.VISIBLE);
        username.setVisibility(View.VISIBLE);
        portraitBg.setVisibility(View.VISIBLE);
        isHideDetails = false;

        // Hide the details again after five seconds
        hideDetailsTimer.cancel();
        // A cancelled Timer rejects new schedules, and a TimerTask can be scheduled only once, so
        // both are replaced before each countdown.
        hideDetailsTimer = new Timer("hideTimer", true);
        task = new MyTimerTask();
        hideDetailsTimer.schedule(task, 5000);
    }

    /**
     * Styles the action bar with a black background, no logo and an Up arrow. The title starts at
     * page one; onPageSelected sets later titles.
     */
    protected void initActionBar() {

        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.ab_bg_black));
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("1 / " + mediaBeanList.size());

    }

    /**
     * FragmentPagerAdapter keeps the fragments it has made in the fragment manager, so getItem
     * runs only for a page whose fragment does not exist yet.
     */
    public class MyAdapter extends FragmentPagerAdapter {
        private List<String> medias;

        public MyAdapter(FragmentManager fm, List<String> medias) {
            super(fm);
            this.medias = medias;
        }

        @Override
        public int getCount() {
            return medias.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Position and photo string travel in the arguments Bundle, so a fragment the
            // framework rebuilds still knows which photo to load.
            ArrayListFragment fragment = new ArrayListFragment();
            Bundle args = new Bundle();
            args.putInt("num", position);
            args.putString("media", medias.get(position));
            fragment.setArguments(args);
            return fragment;
        }

    }

    /**
     * Static, so the framework can rebuild it when the activity is recreated. A tap reaches the
     * activity's show and hide methods through getActivity().
     */
    public static class ArrayListFragment extends BaseRoboSupportFragment {
        int mNum;
        String media;
        DisplayImageOptions options;

        /**
         * Reads the position and photo string from the arguments (0 and null when there are none)
         * and builds load options that reset the view first, cache in memory and on disc, and
         * decode as ARGB_8888.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mNum = getArguments() != null ? getArguments().getInt("num") : 0;
            media = getArguments() != null ? getArguments().getString("media") : null;


            // 使用DisplayImageOptions.Builder()创建DisplayImageOptions
            options = new DisplayImageOptions.Builder()
                    .resetViewBeforeLoading()
                    .cacheInMemory()
                    .cacheOnDisc()
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .build();

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            // The layout is not attached here; the pager adds the returned view itself.
            View layout = inflater.inflate(R.layout.fragment_photo_viewer, container, false);

            final PhotoView photoView = (PhotoView) layout.findViewById(R.id.photo);
            photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

                @Override
                public void onViewTap(View view, float x, float y) {
                    // Switches between showing and hiding on every tap, using the activity's
                    // current flag.
                    PhotoViewerActivity activity = (PhotoViewerActivity) getActivity();
                    if (activity.isHideDetails) {
                        activity.showDetailInfo();
                    } else {
                        activity.hideDetailInfo();
                    }
                }

            });

            // The loading overlay is hidden only in onLoadingComplete.
            final RelativeLayout photoLoading = (RelativeLayout) layout.findViewById(R.id.loading);

            // The URL is built from the photo string and "lunbo" by CommonUtils. loadImage does
            // not bind the result to a view, so the callback sets the bitmap itself.
            ImageLoader.getInstance().loadImage(CommonUtils.getImageURL(media, "lunbo"), options,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            photoView.setImageBitmap(loadedImage);
                            photoLoading.setVisibility(View.GONE);
                        }
                    });

            return layout;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A pending hide must not reach the finished activity.
        hideDetailsTimer.cancel();
    }

    /** Handle item selection */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the activity; every other item goes to the superclass, whose result is
        // returned.
        boolean retValue = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
        }

        return retValue;

    }
}
