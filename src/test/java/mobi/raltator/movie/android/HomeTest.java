/*
 * Robolectric tests for the home screen, run at a fixed 411×1400 dp configuration. Some tests
 * launch the app through AppHost against the local test server and check the movie and series
 * tabs, cache-versus-server precedence and error toasts. Others build the home adapters directly
 * to check de-duplication, empty-cell placeholders and recycled carousel views. `appContext` is
 * the shared holder of the cached home JSON; the tests both read it and seed it.
 */
package mobi.raltator.movie.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.raltator.framework.config.HdConfig;
import mobi.raltator.movie.android.activity.MoviePlayerActivity;
import mobi.raltator.movie.android.adapter.DramaFlowPhotoAdapter;
import mobi.raltator.movie.android.adapter.FlowPhotoAdapter;
import mobi.raltator.movie.android.adapter.HomeDramaAdapter;
import mobi.raltator.movie.android.adapter.MovieHotTableGridAdapter;
import mobi.raltator.movie.android.adapter.MovieTableGridAdapter;
import mobi.raltator.movie.android.biz.dataobject.YunyingDramaBean;
import mobi.raltator.movie.android.biz.dataobject.YunyingMovieBean;
import mobi.raltator.movie.android.biz.exception.ServiceException;
import mobi.raltator.movie.android.biz.service.HdService;
import mobi.raltator.movie.android.biz.service.HomeDataService;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class HomeTest {
    private HdMovieAppContext appContext;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        // Holds the cached home JSON string that one test checks after a load and others overwrite
        // before launching.
        appContext = HdMovieAppContext.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void launcherOpensHomeWithServerData() {
        Activity home = AppHost.launch();
        View root = home.getWindow().getDecorView();
        // The home data arrives asynchronously, so the test waits for the first recommendation
        // title before asserting.
        AppHost.waitFor(() -> !AppHost.texts(root, R.id.movie_rec_title).isEmpty());

        assertEquals(Arrays.asList("本周推荐"), AppHost.texts(root, R.id.movie_rec_title));
        assertEquals(Arrays.asList("海边故事1", "午夜旅程2", "远方告白3"), AppHost.texts(root, R.id.movie_name));
        assertEquals(Arrays.asList("热门电影"), AppHost.texts(root, R.id.movie_hot_title_text));
        assertEquals(6, AppHost.texts(root.findViewById(R.id.movie_hot), R.id.movie_title).size());
        assertTrue(AppHost.texts(root, R.id.movie_theme_title).contains("最新上映"));
        // After a server load, the answer (version 1) is written to the cache.
        // `cacheNewerThanShownIsShown` seeds version 5 to beat it.
        assertTrue(appContext.getCacheHomeDatas().contains("\"version\":1"));
        // The first hot cover comes from the image host: a portrait poster, not the square placeholder.
        ImageView cover = (ImageView) root.findViewById(R.id.movie_hot).findViewById(R.id.photo);
        // A wait rather than an immediate check, because the bitmap replaces the placeholder only
        // after the image download finishes. `findViewById` returns the first photo in depth-first
        // order.
        AppHost.waitFor(() -> {
            Bitmap shown = ((BitmapDrawable) cover.getDrawable()).getBitmap();
            return shown.getHeight() > shown.getWidth();
        });
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void seriesTabShowsWholeSeasonLabelsThatOpenThePlayer() {
        Activity home = AppHost.launch();
        ((SherlockFragmentActivity) home).getSupportActionBar().setSelectedNavigationItem(1);
        View root = home.getWindow().getDecorView();
        AppHost.waitFor(() -> AppHost.texts(root, R.id.drama_title).contains("夏日旅程32"));

        List<Button> seasons = new ArrayList<>();
        // Flattens the buttons of every season row, in order, so index 1 is the second season
        // button of the first series.
        for (View row : AppHost.views(root, R.id.drama_season)) {
            for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
                seasons.add((Button) ((ViewGroup) row).getChildAt(i));
            }
        }
        assertTrue(seasons.size() >= 4);
        for (Button season : seasons) {
            assertEquals(1, season.getLineCount());
        }
        assertEquals("第2季", seasons.get(1).getText().toString());
        seasons.get(1).performClick();
        Intent player = shadowOf(home).getNextStartedActivity();
        assertEquals(MoviePlayerActivity.class.getName(), player.getComponent().getClassName());
        // `from` 2 is the value the player uses for series seasons, the same pairing as the
        // YunyingDramaBean case in PlayerTest.
        assertEquals(2, player.getIntExtra("from", 0));
        assertEquals("s1-2", ((YunyingDramaBean) player.getParcelableExtra("movie")).getPid());
        // the row's own bean still carries the series' pid
        View list = seasons.get(1);
        // Climbs from the button to the enclosing ListView. Its adapter is a HeaderViewListAdapter
        // because the list has headers, so the real HomeDramaAdapter is unwrapped below.
        while (!(list instanceof ListView)) {
            list = (View) list.getParent();
        }
        HomeDramaAdapter rows = (HomeDramaAdapter) ((HeaderViewListAdapter) ((ListView) list).getAdapter()).getWrappedAdapter();
        assertEquals("s1-1", rows.getItem(0).getPid());
    }

    /**
     * Builds a series bean carrying only a pid, which is all the de-duplication check needs.
     */
    private static YunyingDramaBean drama(String pid) {
        YunyingDramaBean bean = new YunyingDramaBean();
        bean.setPid(pid);
        return bean;
    }

    @Test
    public void seriesRowsKeepTheGivenOrderAndShowAPidOnce() {
        HomeDramaAdapter rows = new HomeDramaAdapter(RuntimeEnvironment.getApplication());
        rows.add(drama("s3"));
        // Starting from [s3], inserting [s1, s2, s3] at 0 would naively give s1, s2, s3, s3. The
        // expected s1, s2, s3 shows that the duplicate pid is kept once and the given order is
        // kept.
        rows.insert(Arrays.asList(drama("s1"), drama("s2"), drama("s3")), 0);
        List<String> pids = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            pids.add(rows.getItem(i).getPid());
        }
        assertEquals(Arrays.asList("s1", "s2", "s3"), pids);
    }

    @Test
    public void anEmptyCellOfTheHomeGridsShowsThePlaceholder() {
        Context context = RuntimeEnvironment.getApplication();
        // Both grid adapters get the same arguments and a null item at cell (0, 1). The loop
        // expects an empty title and a non-null drawable, the placeholder, for each.
        MovieTableGridAdapter block = new MovieTableGridAdapter(context, 1, 2, new TableLayout(context), 100, 140, null);
        MovieHotTableGridAdapter hot = new MovieHotTableGridAdapter(context, 1, 2, new TableLayout(context), 100, 140, null);
        block.addPhoto(null, 0, 1, true);
        hot.addPhoto(null, 0, 1, true);
        for (View cell : new View[]{block.getView(0, 1), hot.getView(0, 1)}) {
            assertEquals("", ((TextView) cell.findViewById(R.id.movie_title)).getText().toString());
            assertTrue(((ImageView) cell.findViewById(R.id.photo)).getDrawable() != null);
        }
    }

    @Test
    public void aReusedCarouselPictureKeepsTheImageOfItsNewItem() {
        Context context = RuntimeEnvironment.getApplication();
        FlowPhotoAdapter movies = new FlowPhotoAdapter(context, R.layout.item_photo_movie_header);
        for (String cover : new String[]{"reuse/m0.jpg", "reuse/m1.jpg"}) {
            YunyingMovieBean movie = new YunyingMovieBean();
            movie.setCover(cover);
            movies.add(movie);
        }
        DramaFlowPhotoAdapter photos = new DramaFlowPhotoAdapter(context, R.layout.item_photo_drama_header);
        photos.add("reuse/p0.jpg");
        photos.add("reuse/p1.jpg");
        for (ArrayAdapter<?> adapter : Arrays.<ArrayAdapter<?>>asList(movies, photos)) {
            ViewGroup parent = new FrameLayout(context);
            // Position 1 is built with no convertView. The wait holds until its landscape image
            // (width greater than height) has loaded.
            View view = adapter.getView(1, null, parent);
            ImageView photo = (ImageView) view.findViewById(R.id.photo);
            AppHost.waitFor(() -> ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() > ((BitmapDrawable) photo.getDrawable()).getBitmap().getHeight());
            Bitmap second = ((BitmapDrawable) photo.getDrawable()).getBitmap();
            // the view shows item 0, whose image is still on its way, then item 1 again
            adapter.getView(0, view, parent);
            adapter.getView(1, view, parent);
            // `waitFor` is given a clock condition so it serves as a one-second pause. Any late
            // image load for item 0 has time to land before the check.
            long end = System.currentTimeMillis() + 1000;
            AppHost.waitFor(() -> System.currentTimeMillis() > end);
            // `assertSame` requires the very same bitmap object, so a late item-0 result must not
            // have replaced item 1's image.
            assertSame(second, ((BitmapDrawable) photo.getDrawable()).getBitmap());
        }
    }

    @Test
    public void cacheNewerThanShownIsShown() {
        // The seeded cache is version 5, newer than the server's version 1, with one recommended
        // item. The home must show the cached title and name instead of the server data.
        appContext.setCacheHomeDatas("{\"no\":0,\"data\":{\"version\":5,\"dramas\":[],\"movies\":{"
                + "\"lunbo\":{\"title\":\"缓存推荐\",\"items\":[{\"pid\":\"c1\",\"name\":\"缓存片\"}]},"
                + "\"hots\":{\"title\":\"缓存热门\",\"items\":[]},\"structure\":[]}}}");
        Activity home = AppHost.launch();
        View root = home.getWindow().getDecorView();
        AppHost.waitFor(() -> !AppHost.texts(root, R.id.movie_rec_title).isEmpty());

        assertEquals(Arrays.asList("缓存推荐"), AppHost.texts(root, R.id.movie_rec_title));
        assertEquals(Arrays.asList("缓存片"), AppHost.texts(root, R.id.movie_name));
    }

    @Test
    public void errorAnswerOrUnreachableServerShowsErrorToast() throws Exception {
        // One URL is a path the test server answers with an error; the other is port 1 on
        // localhost, where no server answers. Each URL overrides the home-data property by loading
        // a one-line properties stream.
        for (String url : new String[]{"http://127.0.0.1:18631/api/v1/nothing", "http://127.0.0.1:1/api/v1/home/datas"}) {
            HdConfig.getInstance().loadProperties(new ByteArrayInputStream(("api.v1.home.datas=" + url).getBytes("UTF-8")));
            // Clears earlier toasts so the wait below reacts only to this launch's toast.
            ShadowToast.reset();
            Activity home = AppHost.launch();
            AppHost.waitFor(() -> ShadowToast.getLatestToast() != null);

            assertEquals(home.getString(R.string.error_common_unknow), ShadowToast.getTextOfLatestToast());
            // On failure, no recommendation section is shown and the activity stays open.
            assertTrue(AppHost.texts(home.getWindow().getDecorView(), R.id.movie_rec_title).isEmpty());
            assertFalse(home.isFinishing());
        }
    }

    @Test
    public void badCachedJsonIsAParseError() {
        // The JSON stops mid-value. Reading the cache must raise a ServiceException with the JSON
        // parse error code rather than return partial data.
        appContext.setCacheHomeDatas("{\"no\":0,\"data\":{\"version\":");
        try {
            new HomeDataService(RuntimeEnvironment.getApplication()).getHomeDataFromCache();
            fail("a broken cache must not parse");
        } catch (ServiceException e) {
            assertEquals(HdService.ERROR_JSON_PARSER, e.getErrorCode());
        }
    }
}
