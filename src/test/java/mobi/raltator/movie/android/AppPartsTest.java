package mobi.raltator.movie.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import apistub.ApiServer;
import mobi.raltator.framework.resourceloader.HdResourceCallback;
import mobi.raltator.framework.resourceloader.HdResourceLoaderExtraInfo;
import mobi.raltator.framwork.utils.LanguageSettingUtil;
import mobi.raltator.movie.android.activity.PhotoViewerActivity;
import mobi.raltator.movie.android.activity.SearchHomeActivity;
import mobi.raltator.movie.android.biz.dataobject.MovieBean;
import mobi.raltator.movie.android.receiver.NetworkChangeReceiver;
import mobi.raltator.movie.android.utils.CommonUtils;
import mobi.raltator.movie.android.utils.MediaSoLoader;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import uk.co.senab.photoview.PhotoView;

@RunWith(RobolectricTestRunner.class)
public class AppPartsTest {
    private static final String SEGMENT = "http://127.0.0.1:18631/video/m1/seg0.ts";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        ApiServer.refused.clear();
    }

    @Test
    public void backOnTheHomeFinishesEveryBaseActivity() {
        Activity home = AppHost.launch();
        Activity search = Robolectric.buildActivity(SearchHomeActivity.class).setup().get();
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
        NetworkChangeReceiver.removeNetowrkListener("a");
        NetworkChangeReceiver.removeNetowrkListener("b");
        assertEquals(2, heard.get());
    }

    @Test
    public void resourceLoaderDownloadsOnceCopiesLocalFilesAndCancels() throws Exception {
        MediaSoLoader loader = MediaSoLoader.getInstance();
        String path = loader.loadResource(SEGMENT);
        assertEquals(new File(app.getFilesDir(), "seg0.ts").getPath(), path);
        ApiServer.refused.add("/video/m1/seg0.ts");
        assertEquals(path, loader.loadResource(SEGMENT));
        ApiServer.refused.add("/video/m1/seg1.ts");
        assertNull(loader.loadResource("http://127.0.0.1:18631/video/m1/seg1.ts"));

        File local = File.createTempFile("lib", ".so");
        Files.write(local.toPath(), new byte[]{1, 2, 3});
        assertTrue(Arrays.equals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(loader.loadResource(local.getPath())).toPath())));

        AtomicReference<String> cancelled = new AtomicReference<>();
        AtomicReference<String> heard = new AtomicReference<>();
        assertNull(loader.loadResource("http://127.0.0.1:18631/video/m1/seg2.ts", callback(cancelled), new HdResourceLoaderExtraInfo("t")));
        loader.cancel("http://127.0.0.1:18631/video/m1/seg2.ts", "t");
        assertNull(loader.loadResource("http://127.0.0.1:18631/video/m2/seg1.ts", callback(heard)));
        AppHost.waitFor(() -> heard.get() != null);
        assertEquals(new File(app.getFilesDir(), "seg1.ts").getPath(), heard.get());
        assertNull(cancelled.get());
    }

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
        assertEquals("Mon", CommonUtils.dateFormat(monday + 12 * 3600000L, "E"));
        assertEquals("en", LanguageSettingUtil.getInstance().getLocale());
        LanguageSettingUtil.getInstance().setLocale("zh", "CN");
        assertEquals("周一", CommonUtils.dateFormat(monday + 12 * 3600000L, "E"));
    }

    @Test
    public void photoViewerTitleFollowsThePageAndATapTogglesTheDetails() {
        MovieBean movie = new MovieBean();
        movie.setName("午夜旅程2");
        movie.setRselectedphotos(Arrays.asList("p1.jpg", "p2.jpg", "p3.jpg"));
        Intent intent = new Intent(app, PhotoViewerActivity.class).putExtra("movie", movie);
        SherlockFragmentActivity viewer = Robolectric.buildActivity(PhotoViewerActivity.class, intent).setup().get();
        assertEquals("1 / 3", viewer.getSupportActionBar().getTitle());
        ((ViewPager) viewer.findViewById(R.id.viewpager)).setCurrentItem(1);
        assertEquals("2 / 3", viewer.getSupportActionBar().getTitle());

        shadowOf(Looper.getMainLooper()).idle();
        PhotoView photo = (PhotoView) viewer.findViewById(R.id.viewpager).findViewById(R.id.photo);
        photo.getOnViewTapListener().onViewTap(photo, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(viewer.getSupportActionBar().isShowing());
        assertEquals(View.GONE, viewer.findViewById(R.id.username).getVisibility());
        photo.getOnViewTapListener().onViewTap(photo, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(viewer.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.username).getVisibility());
    }
}
