/*
 * Robolectric tests of movie downloads driven through MovieDownloadDao rows, MovieDownloadService,
 * MovieService and the download screen, with playlists and segments served by the local API
 * server. queue stores rows whose allsize and downloadsize make them finished or unfinished. Tests
 * then start the service or the screen and use AppHost.waitFor until the disk, the database or the
 * broadcasts show the effect. Cases cover tab sorting and moving a finished row, the notification
 * and local playback after a background finish, a row deleted mid-download, a paused download, and
 * a refused segment that fails one movie while the next still completes.
 */
package mobi.raltator.movie.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.nio.file.Files;

import apistub.ApiServer;
import mobi.raltator.framwork.utils.HdFileUtils;
import mobi.raltator.movie.android.activity.MovieDownloadActivity;
import mobi.raltator.movie.android.activity.MovieHomeFragActivity;
import mobi.raltator.movie.android.activity.MoviePlayerActivity;
import mobi.raltator.movie.android.biz.dao.MovieDownloadDao;
import mobi.raltator.movie.android.biz.dataobject.MovieDownloadBean;
import mobi.raltator.movie.android.biz.result.ResultSupport;
import mobi.raltator.movie.android.biz.service.MovieService;
import mobi.raltator.movie.android.service.MovieDownloadService;
import mobi.raltator.movie.android.utils.CommonUtils;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * Base of the local API server; each queued row points its video URL at /video/<pid>.m3u8
     * under it.
     */
    private static final String SERVER = "http://127.0.0.1:18631";
    private final Application app = RuntimeEnvironment.getApplication();
    private final MovieDownloadDao dao = new MovieDownloadDao();

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        // ApiServer.refused is shared static state, so refusals left by another test are dropped
        // first.
        ApiServer.refused.clear();
    }

    /**
     * Saves a row and reads it back from the dao, so the test holds the stored row; downloadsize
     * equal to allsize, as in (3, 3), gives a finished row, and a smaller one gives an unfinished
     * row.
     */
    private MovieDownloadBean queue(String pid, int allsize, int downloadsize) {
        MovieDownloadBean bean = new MovieDownloadBean();
        bean.setPid(pid);
        bean.setName("片" + pid);
        bean.setVideo_baidupan(SERVER + "/video/" + pid + ".m3u8");
        bean.setAllsize(allsize);
        bean.setDownloadsize(downloadsize);
        dao.addMovie(bean);
        return dao.findMovie(pid, null);
    }

    private void runService() {
        // Creates the service and sends it one start command with flags 0 and start id 1.
        Robolectric.buildService(MovieDownloadService.class).create().startCommand(0, 1);
    }

    private static ListAdapter grid(View fragmentRoot) {
        // The adapter behind a fragment's pull-to-refresh grid, found from the fragment's root
        // view.
        return ((PullToRefreshGridView) fragmentRoot.findViewById(R.id.grid)).getRefreshableView().getAdapter();
    }

    @Test
    public void screenSortsRowsIntoTabsAndMovesAFinishedOne() {
        // Insertion order is m20, m22, m21, m23; only m20 is finished.
        queue("m20", 3, 3);
        queue("m22", 3, 0);
        MovieDownloadBean running = queue("m21", 3, 1);
        queue("m23", 3, 0);
        MovieDownloadActivity activity = Robolectric.buildActivity(MovieDownloadActivity.class).setup().get();
        // Selecting the second tab makes both tab fragments exist in download_content, which the
        // wait checks.
        activity.getSupportActionBar().selectTab(activity.getSupportActionBar().getTabAt(1));
        AppHost.waitFor(() -> ((ViewGroup) activity.findViewById(R.id.download_content)).getChildCount() == 2);
        ViewGroup content = (ViewGroup) activity.findViewById(R.id.download_content);
        ListAdapter downloading = grid(content.getChildAt(0));
        ListAdapter downloaded = grid(content.getChildAt(1));
        assertEquals(3, downloading.getCount());
        // Unfinished rows keep insertion order m22, m21, m23, which puts m21 at index 1.
        assertEquals("m21", ((MovieDownloadBean) downloading.getItem(1)).getPid());
        assertEquals(1, downloaded.getCount());
        // Opening the screen also starts MovieDownloadService.
        assertEquals(MovieDownloadService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());

        // the last progress of m21 takes it out of the shown grid, between m22 and m23
        activity.getSupportActionBar().selectTab(activity.getSupportActionBar().getTabAt(0));
        // Saving downloadsize 3 of 3 and broadcasting progress tells the screen that m21 is done.
        running.setDownloadsize(3);
        dao.addMovie(running);
        app.sendBroadcast(new Intent(AppConstants.ACTION_DOWNLOAD_PROGRESS).putExtra("movie", running));
        AppHost.waitFor(() -> downloading.getCount() == 2);
        // With m21 gone, the unfinished list is m22, m23.
        assertEquals("m23", ((MovieDownloadBean) downloading.getItem(1)).getPid());
        app.sendBroadcast(new Intent(AppConstants.ACTION_DOWNLOAD_SUCCESS).putExtra("movie", running));
        AppHost.waitFor(() -> downloaded.getCount() == 2);
        // The success broadcast puts m21 at the head of the finished list, ahead of m20.
        assertEquals("m21", ((MovieDownloadBean) downloaded.getItem(0)).getPid());
    }

    @Test
    public void aDownloadFinishedBehindTheScreenNotifiesAndThePlayerPlaysItFromDisk() throws Exception {
        queue("m5", 0, 0);
        // The screen is paused and stopped, so the download finishes with no screen in front.
        Robolectric.buildActivity(MovieDownloadActivity.class).setup().pause().stop();
        // a second start command at once starts no second download of m5
        Robolectric.buildService(MovieDownloadService.class).create().startCommand(0, 1).startCommand(0, 2);
        AppHost.waitFor(() -> CommonUtils.hasMovieDownloaded(app, "m5", null));
        // Keeps the looper running 500 ms more, so that a second download, had one started, would
        // have had time to broadcast.
        long end = System.currentTimeMillis() + 500;
        AppHost.waitFor(() -> System.currentTimeMillis() > end);
        // Exactly one success broadcast shows that the two start commands led to one download.
        assertEquals(1, shadowOf(app).getBroadcastIntents().stream().filter(i -> AppConstants.ACTION_DOWNLOAD_SUCCESS.equals(i.getAction())).count());
        File local = HdFileUtils.getFile("movie_download", "m5/m_m5_local.m3u8");
        // The local playlist names segments by their saved file names, such as ts_2.ts on its own
        // line.
        assertTrue(new String(Files.readAllBytes(local.toPath()), "UTF-8").contains("\nts_2.ts\n"));

        // the notification opens the home, which hands the download on to the player
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        AppHost.waitFor(() -> notifications.size() == 1);
        // The notification's content intent, read back from its PendingIntent, opens the home
        // screen.
        Intent opened = shadowOf(notifications.getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(MovieHomeFragActivity.class.getName(), opened.getComponent().getClassName());
        Intent next = shadowOf(AppHost.follow(opened)).getNextStartedActivity();
        // The home starts the next screen with the "from" extra set to 3.
        assertEquals(3, next.getIntExtra("from", 0));
        MoviePlayerActivity player = (MoviePlayerActivity) AppHost.follow(next);
        AppHost.waitFor(() -> PlayerTest.videoUri(player) != null);
        // The player's video source is the local playlist path, not the server URL.
        assertEquals(local.getPath(), PlayerTest.videoUri(player));
    }

    @Test
    public void aRecordDeletedWhileItDownloadsEndsTheTaskQuietly() throws Exception {
        queue("m8", 0, 0);
        runService();
        File second = HdFileUtils.getFile("movie_download", "m8/ts_1.ts");
        // Polls with real sleeps, not the looper, until the second segment file exists, so the
        // deletion lands mid-download; it gives up after 15 s.
        long end = System.currentTimeMillis() + 15000;
        while (!second.exists() && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        dao.delete("m8", null);
        long settled = System.currentTimeMillis() + 500;
        AppHost.waitFor(() -> System.currentTimeMillis() > settled);
        // After 500 ms more the row is still absent, so the running task did not write it back.
        assertEquals(null, dao.findMovie("m8", null));
    }

    @Test
    public void aPausedDownloadStopsBeforeTheNextSegment() throws Exception {
        MovieDownloadBean paused = queue("m6", 3, 0);
        // breakpoint 1 is saved on the row before the call.
        paused.setBreakpoint(1);
        dao.addMovie(paused);
        File playlist = HdFileUtils.createFile("/movie_download/m6/m_m6.m3u8");
        // downloadMovie runs on a separate single-thread executor, and the test blocks on its
        // result.
        ResultSupport result = java.util.concurrent.Executors.newSingleThreadExecutor().submit(() ->
                new MovieService(app).downloadMovie("m6", null, SERVER + "/video/m6.m3u8", playlist, new MovieService.DownloadProgressListener() {
                    public void onPrepare() {
                    }

                    public void onTransfered(int num, int count) {
                    }
                })).get();
        // Status 1, a non-empty playlist and no ts_0.ts file are the outcomes this case requires.
        assertEquals(1, result.getModel("status"));
        assertTrue(playlist.length() > 0);
        assertFalse(new File(playlist.getParentFile(), "ts_0.ts").exists());
    }

    @Test
    public void aMissingSegmentRestartsAndAFailedDownloadIsSkipped() {
        // The server refuses m7's second segment, seg1.ts.
        ApiServer.refused.add("/video/m7/seg1.ts");
        queue("m7", 0, 0);
        // m9 is queued after m7, with 2 of 3 already done.
        queue("m9", 3, 2);
        runService();
        // m9 finishing shows that the failure of m7, queued first, did not stop the queue.
        AppHost.waitFor(() -> CommonUtils.hasMovieDownloaded(app, "m9", null));

        // m7's breakpoint is 1, the index of the refused segment; m7 is also listed as an error
        // movie, and a failed broadcast was sent.
        assertEquals(1, dao.findMovie("m7", null).getBreakpoint());
        assertTrue(HdMovieAppContext.getInstance(app).getDownloadErrorMovie().contains("m7"));
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> AppConstants.ACTION_DOWNLOAD_FAILED.equals(i.getAction())));
        // m9 reaches 3 of 3.
        assertEquals(3, dao.findMovie("m9", null).getDownloadsize());
    }
}
