/*
 * Robolectric tests of separate app pieces: closing open screens from the home, network-change
 * listeners, the resource loader's download, copy and cancel paths, the locale behind date labels,
 * the photo viewer's title and tap toggling, and keeping screens whole through rotation and
 * recreation. setUp makes sure the local API server runs and the app store is cleared. It also
 * forgets any paths an earlier test told the server to refuse.
 */
package mobi.raltator.movie.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import apistub.ApiServer;
import mobi.raltator.framework.resourceloader.HdResourceCallback;
import mobi.raltator.framework.resourceloader.HdResourceLoaderExtraInfo;
import mobi.raltator.framwork.utils.LanguageSettingUtil;
import mobi.raltator.movie.android.activity.MoviePlayerActivity;
import mobi.raltator.movie.android.activity.PhotoViewerActivity;
import mobi.raltator.movie.android.activity.SearchHomeActivity;
import mobi.raltator.movie.android.biz.dataobject.MovieBean;
import mobi.raltator.movie.android.biz.dataobject.YunyingDramaBean;
import mobi.raltator.movie.android.receiver.NetworkChangeReceiver;
import mobi.raltator.movie.android.utils.CommonUtils;
import mobi.raltator.movie.android.utils.MediaSoLoader;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import uk.co.senab.photoview.PhotoView;

@RunWith(RobolectricTestRunner.class)
public class AppPartsTest {
    /**
     * A segment served by the local API server; its last path part names the file the loader
     * writes.
     */
    private static final String SEGMENT = "http://127.0.0.1:18631/video/m1/seg0.ts";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        // ApiServer.refused is shared static state, so paths refused by another test would
        // otherwise make this test's downloads fail.
        ApiServer.refused.clear();
    }

    @Test
    public void backOnTheHomeFinishesEveryBaseActivity() {
        Activity home = AppHost.launch();
        // A second screen left open beside the home, to check that leaving the home closes it as
        // well.
        Activity search = Robolectric.buildActivity(SearchHomeActivity.class).setup().get();
        // another app's broadcast of the quit action ends nothing
        app.sendBroadcast(new Intent(AppConstants.QUITAPP_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(home.isFinishing() || search.isFinishing());
        // Back on the home finishes both the home and the search screen once the main looper has
        // run.
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
        assertTrue(search.isFinishing());
    }

    @Test
    public void everyNetworkListenerHearsAChange() {
        AtomicInteger heard = new AtomicInteger();
        NetworkChangeReceiver.addNetowrkListener("a", heard::incrementAndGet);
        NetworkChangeReceiver.addNetowrkListener("b", heard::incrementAndGet);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // Listeners are removed before the assertion, so the static registrations are gone even
        // when the count is wrong; one broadcast reaching both gives 2.
        NetworkChangeReceiver.removeNetowrkListener("a");
        NetworkChangeReceiver.removeNetowrkListener("b");
        assertEquals(2, heard.get());
    }

    @Test
    public void resourceLoaderDownloadsOnceCopiesLocalFilesAndCancels() throws Exception {
        MediaSoLoader loader = MediaSoLoader.getInstance();
        // The first load fetches the segment and returns the path of seg0.ts in the app's files
        // directory.
        String path = loader.loadResource(SEGMENT);
        assertEquals(new File(app.getFilesDir(), "seg0.ts").getPath(), path);
        // With the server now refusing that path, an equal result shows the second call is served
        // from the earlier file, not from a new download.
        ApiServer.refused.add("/video/m1/seg0.ts");
        assertEquals(path, loader.loadResource(SEGMENT));
        ApiServer.refused.add("/video/m1/seg1.ts");
        // A refused download with no earlier copy returns null.
        assertNull(loader.loadResource("http://127.0.0.1:18631/video/m1/seg1.ts"));

        File local = File.createTempFile("lib", ".so");
        Files.write(local.toPath(), new byte[]{1, 2, 3});
        // A local path is copied rather than downloaded, and the copy keeps the exact bytes 1, 2,
        // 3.
        assertTrue(Arrays.equals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(loader.loadResource(local.getPath())).toPath())));

        AtomicReference<String> cancelled = new AtomicReference<>();
        AtomicReference<String> heard = new AtomicReference<>();
        // With a callback, the call returns null at once and loads in the background; the extra
        // info tags the request "t", so cancel can find it by URL and tag.
        assertNull(loader.loadResource("http://127.0.0.1:18631/video/m1/seg2.ts", callback(cancelled), new HdResourceLoaderExtraInfo("t")));
        loader.cancel("http://127.0.0.1:18631/video/m1/seg2.ts", "t");
        // A different folder with the same file name still lands on seg1.ts in the files
        // directory, as the next assertion shows.
        assertNull(loader.loadResource("http://127.0.0.1:18631/video/m2/seg1.ts", callback(heard)));
        AppHost.waitFor(() -> heard.get() != null);
        assertEquals(new File(app.getFilesDir(), "seg1.ts").getPath(), heard.get());
        // Checked only after the second load finished, which gives the cancelled load time to
        // report had it not been cancelled.
        assertNull(cancelled.get());
    }

    /**
     * Records the loaded resource's path in the given reference and ignores progress.
     */
    private static HdResourceCallback<String, Long> callback(AtomicReference<String> heard) {
        return new HdResourceCallback<String, Long>() {
            public void onResourceLoaded(String source, String resource) {
                heard.set(resource);
            }

            public void onProgress(String source, Long progress) {
            }
        };
    }

    @Test
    public void theChosenLanguageIsKeptAndDrivesDateLabels() {
        long monday = 1700438400000L; // 2023-11-20 00:00 UTC
        LanguageSettingUtil.getInstance().setLocale("en");
        // Adding 12 hours puts the instant at noon UTC, so it is Monday in every zone from UTC-12
        // through UTC+11 and the check does not hang on the machine's zone.
        assertEquals("Mon", CommonUtils.dateFormat(monday + 12 * 3600000L, "E"));
        // setLocale also stores the choice, which getLocale reads back.
        assertEquals("en", LanguageSettingUtil.getInstance().getLocale());
        LanguageSettingUtil.getInstance().setLocale("zh", "CN");
        // Switching to Chinese (China) changes the same "E" pattern's output to the Chinese
        // weekday.
        assertEquals("周一", CommonUtils.dateFormat(monday + 12 * 3600000L, "E"));
    }

    @Test
    public void photoViewerShowsThePhotoUnderAReadableTitleAndATapTogglesTheDetails() {
        SherlockFragmentActivity viewer = openViewer().get();
        // The title shows the 1-based position and the photo count.
        assertEquals("1 / 3", viewer.getSupportActionBar().getTitle());
        TextView title = (TextView) viewer.getWindow().getDecorView().findViewById(android.content.res.Resources.getSystem()
                .getIdentifier("action_bar_title", "id", "android"));
        // A luminance above 0.5 means the title text has a light color.
        assertTrue(Color.luminance(title.getCurrentTextColor()) > 0.5f);
        ((ViewPager) viewer.findViewById(R.id.viewpager)).setCurrentItem(1);
        // Moving the pager to index 1 updates the title to the second photo.
        assertEquals("2 / 3", viewer.getSupportActionBar().getTitle());

        PhotoView photo = (PhotoView) viewer.findViewById(R.id.viewpager).findViewById(R.id.photo);
        // The photo loads in the background, so the tap waits for its drawable.
        AppHost.waitFor(() -> photo.getDrawable() != null);
        tap(photo);
        // A single tap hides the action bar together with the details such as the username; a
        // second tap brings both back.
        assertFalse(viewer.getSupportActionBar().isShowing());
        assertEquals(View.GONE, viewer.findViewById(R.id.username).getVisibility());
        tap(photo);
        assertTrue(viewer.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.username).getVisibility());
    }

    @Test
    public void turningThePhoneKeepsThePlayerAndTheViewerWhole() {
        ActivityController<PhotoViewerActivity> viewer = openViewer();
        YunyingDramaBean season = new YunyingDramaBean();
        season.setPid("s1-1");
        // Opens the player for this season through PlayerTest.open.
        ActivityController<MoviePlayerActivity> player = PlayerTest.open(season, 2);
        Activity shown = viewer.get();

        // Switching the resource qualifiers to landscape before configurationChange acts like
        // turning the phone.
        RuntimeEnvironment.setQualifiers("+land");
        viewer.configurationChange();
        player.configurationChange();
        AppHost.waitFor(() -> PlayerTest.videoUri(player.get()) != null);
        // The same instance shows the viewer handled the change without being rebuilt.
        assertSame(shown, viewer.get());
        // The details and dramas containers each hold exactly one child, so nothing was added
        // twice after the change.
        assertEquals(1, ((ViewGroup) player.get().findViewById(R.id.movie_details)).getChildCount());
        assertEquals(1, ((ViewGroup) player.get().findViewById(R.id.movie_dramas)).getChildCount());

        // rebuilt after the process was restored, the viewer brings back its pages
        viewer.recreate();
        assertEquals("1 / 3", viewer.get().getSupportActionBar().getTitle());
        assertEquals(3, ((ViewPager) viewer.get().findViewById(R.id.viewpager)).getAdapter().getCount());
    }

    /**
     * Builds, creates, starts and resumes the viewer for a movie with three photos, passed under
     * the "movie" extra.
     */
    private ActivityController<PhotoViewerActivity> openViewer() {
        MovieBean movie = new MovieBean();
        movie.setName("午夜旅程2");
        movie.setRselectedphotos(Arrays.asList("p1.jpg", "p2.jpg", "p3.jpg"));
        Intent intent = new Intent(app, PhotoViewerActivity.class).putExtra("movie", movie);
        return Robolectric.buildActivity(PhotoViewerActivity.class, intent).setup();
    }

    /** A finger's tap, confirmed once no second tap can follow. */
    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            AppHost.touch(view, t, action, view.getWidth() / 2f, view.getHeight() / 2f);
        }
        // Runs the looper 50 ms past the double-tap timeout, so the detector stops waiting for a
        // second tap and delivers the single tap; with a 300 ms timeout that is 350 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 50));
    }
}
