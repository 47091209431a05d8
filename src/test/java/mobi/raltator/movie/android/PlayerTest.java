/*
 * Robolectric tests for MoviePlayerActivity, which reads a Parcelable "movie" and an int "from"
 * from its intent. `open` builds and sets up the activity, then waits until `videoUri` reports a
 * URI, which marks that the movie's details were fetched and playback was started; HistoryTest
 * reuses both helpers. The tests cover each bean kind, the media controls, an unknown movie,
 * episode choice and auto-advance, download queuing and the history row written on pause.
 */
package mobi.raltator.movie.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.MediaController;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import mobi.raltator.movie.android.activity.MoviePlayerActivity;
import mobi.raltator.movie.android.biz.dao.MovieDownloadDao;
import mobi.raltator.movie.android.biz.dao.MovieHistoryDao;
import mobi.raltator.movie.android.biz.dataobject.MovieBean;
import mobi.raltator.movie.android.biz.dataobject.MovieDownloadBean;
import mobi.raltator.movie.android.biz.dataobject.MovieHistoryBean;
import mobi.raltator.movie.android.biz.dataobject.YunyingDramaBean;
import mobi.raltator.movie.android.biz.dataobject.YunyingMovieBean;
import mobi.raltator.movie.android.service.MovieDownloadService;
import mobi.raltator.movie.android.ui.widget.HdVideoView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class PlayerTest {
    /**
     * The local test server's base URL; expected video URIs are this plus a path.
     */
    private static final String SERVER = "http://127.0.0.1:18631";
    /**
     * The options-menu item id fired through `performPanelIdentifierAction` to trigger download.
     */
    private static final int MENU_DOWNLOAD = 0x65;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
    }

    /**
     * `setup` takes the activity through create, start and resume. The wait means a caller can use
     * the video view at once. If no URI is ever set, for example for an unknown pid, the wait does
     * not return, so such cases build the activity directly.
     */
    static ActivityController<MoviePlayerActivity> open(Parcelable movie, int from) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoviePlayerActivity.class);
        intent.putExtra("movie", movie);
        intent.putExtra("from", from);
        ActivityController<MoviePlayerActivity> controller = Robolectric.buildActivity(MoviePlayerActivity.class, intent).setup();
        AppHost.waitFor(() -> videoUri(controller.get()) != null);
        return controller;
    }

    static String videoUri(MoviePlayerActivity player) {
        // The shadow records the URI handed to the video view, so it stays null until the player
        // has loaded the movie.
        return shadowOf((HdVideoView) player.findViewById(R.id.video)).getVideoURIString();
    }

    @Test
    public void eachKindOfBeanOpensItsMovieAndVideo() {
        MovieBean movie = new MovieBean();
        movie.setPid("m2");
        YunyingMovieBean home = new YunyingMovieBean();
        home.setPid("m3");
        YunyingDramaBean season = new YunyingDramaBean();
        season.setPid("s1-2");
        MovieDownloadBean download = new MovieDownloadBean();
        download.setPid("s2-1");
        download.setCurrentDrama("s2-1-e3");

        // Each row holds a bean, its `from` value, the expected action-bar title and the expected
        // video path. A season (s1-2) starts at episode 1, while a download bean plays its own
        // `currentDrama` (s2-1-e3).
        Object[][] cases = {{movie, 0, "午夜旅程2", "/video/m2.m3u8"}, {home, 1, "远方告白3", "/video/m3.m3u8"},
                {season, 2, "少年故事31 第2季", "/video/s1-2-e1.m3u8"}, {download, 3, "夏日旅程32 第1季", "/video/s2-1-e3.m3u8"}};
        for (Object[] c : cases) {
            MoviePlayerActivity player = open((Parcelable) c[0], (Integer) c[1]).get();
            assertEquals(c[2], player.getSupportActionBar().getTitle());
            assertEquals(SERVER + c[3], videoUri(player));
        }
    }

    @Test
    public void theMediaControlsPauseAndResumeThePlay() {
        MovieBean movie = new MovieBean();
        movie.setPid("m5");
        HdVideoView video = (HdVideoView) open(movie, 0).get().findViewById(R.id.video);
        // The controller is read from the video view's private `mMediaController` field. Its pause
        // button is found by the framework's own "pause" id in the android package, and the button
        // toggles playback each click.
        MediaController controls = ReflectionHelpers.getField(video, "mMediaController");
        View pause = controls.findViewById(Resources.getSystem().getIdentifier("pause", "id", "android"));
        assertTrue(video.isPlaying());
        pause.performClick();
        assertFalse(video.isPlaying());
        pause.performClick();
        assertTrue(video.isPlaying());
    }

    @Test
    public void anUnknownMovieShowsTheErrorToast() {
        MovieBean movie = new MovieBean();
        movie.setPid("nothing");
        // The server knows no movie "nothing", so the player is expected to show the generic error
        // toast.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoviePlayerActivity.class).putExtra("movie", movie);
        MoviePlayerActivity player = Robolectric.buildActivity(MoviePlayerActivity.class, intent).setup().get();
        AppHost.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(player.getString(R.string.error_common_unknow), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void choosingAnEpisodePlaysAndMarksItAndTheNextFollows() {
        YunyingDramaBean season = new YunyingDramaBean();
        season.setPid("s1-1");
        MoviePlayerActivity player = open(season, 2).get();
        // Season s1-1 shows five non-empty episode cells.
        List<TextView> cells = cells(player.findViewById(R.id.dramas));
        assertEquals(5, cells.size());

        ((View) cells.get(2).getParent()).performClick();
        AppHost.waitFor(() -> videoUri(player).endsWith("s1-1-e3.m3u8"));
        assertEquals(R.drawable.xuanji_bg_selected, shadowOf(cells.get(2).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.xuanji_bg_normal, shadowOf(cells.get(0).getBackground()).getCreatedFromResId());

        // Calling the completion listener directly stands in for the end of playback. The next
        // episode (e4) must load and cell 3 must become the selected one.
        shadowOf((HdVideoView) player.findViewById(R.id.video)).getOnCompletionListener().onCompletion(null);
        AppHost.waitFor(() -> videoUri(player).endsWith("s1-1-e4.m3u8"));
        assertEquals(R.drawable.xuanji_bg_selected, shadowOf(cells.get(3).getBackground()).getCreatedFromResId());
    }

    @Test
    public void downloadQueuesTheEpisodeAndDownloadAllQueuesEveryEpisode() {
        YunyingDramaBean season = new YunyingDramaBean();
        season.setPid("s3-1");
        MoviePlayerActivity player = open(season, 2).get();

        // The menu item queues only the current episode, e1, with its video URL, and it starts
        // MovieDownloadService.
        player.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, MENU_DOWNLOAD, 0);
        MovieDownloadBean queued = new MovieDownloadDao().findMovie("s3-1", "s3-1-e1");
        assertNotNull(queued);
        assertEquals(SERVER + "/video/s3-1-e1.m3u8", queued.getVideo_baidupan());
        assertEquals(MovieDownloadService.class.getName(), shadowOf(player).getNextStartedService().getComponent().getClassName());

        // The download button queues the whole season asynchronously. A count of five, with e1
        // already queued, shows every episode e1..e5 is stored with its own URL.
        player.findViewById(R.id.download_btn).performClick();
        AppHost.waitFor(() -> new MovieDownloadDao().getAllMovies().size() == 5);
        for (int e = 1; e <= 5; e++) {
            assertEquals(SERVER + "/video/s3-1-e" + e + ".m3u8", new MovieDownloadDao().findMovie("s3-1", "s3-1-e" + e).getVideo_baidupan());
        }
    }

    @Test
    public void leavingRecordsThePlayInTheHistory() {
        YunyingDramaBean season = new YunyingDramaBean();
        season.setPid("s4-2");
        ActivityController<MoviePlayerActivity> controller = open(season, 2);
        // Pausing is what writes the history row.
        controller.pause();

        MovieHistoryBean history = new MovieHistoryDao().findMovie("s4-2");
        // The row stores the season title, the first episode with order "1" as a string, type 1,
        // and a watch time in milliseconds within the last minute.
        assertEquals("午夜列车34 第2季", history.getName());
        assertEquals("s4-2-e1", history.getCurrentDrama());
        assertEquals("1", history.getCurrentDramaOrder());
        assertEquals(1, history.getType());
        assertTrue(System.currentTimeMillis() - history.getWatchTime() < 60000);
    }

    /**
     * Walks the tree depth-first and keeps episode cells that have text. Empty cells are skipped,
     * so the list index matches the episode order shown.
     */
    private static List<TextView> cells(View view) {
        List<TextView> out = new ArrayList<>();
        if (view.getId() == R.id.btn_drama && ((TextView) view).length() > 0) {
            out.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(cells(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
