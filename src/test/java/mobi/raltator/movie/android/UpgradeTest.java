package mobi.raltator.movie.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apistub.ApiServer;
import mobi.raltator.widget.update.UpgradeAgent;
import mobi.raltator.widget.update.service.UpdateApkService;
import mobi.raltator.widget.update.ui.widget.dialog.BaiduUpgradeDialog;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        ApiServer.latestVersion = 2;
        ApiServer.updateType = 3;
        ApiServer.refused.clear();
    }

    private Activity home;

    /** Opens the home and returns the upgrade dialog it shows, or null within 2 s. */
    private Dialog homeDialog() {
        home = AppHost.launch();
        long end = System.currentTimeMillis() + 2000;
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof BaiduUpgradeDialog || System.currentTimeMillis() > end);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof BaiduUpgradeDialog && dialog.isShowing() ? dialog : null;
    }

    private static Intent nextStarted(Activity activity) {
        Intent[] found = new Intent[1];
        AppHost.waitFor(() -> (found[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return found[0];
    }

    @Test
    public void aNewerVersionAsksAndCancelCloses() {
        Dialog dialog = homeDialog();
        assertEquals("新版本2：修复了一些问题", ((TextView) dialog.findViewById(R.id.beauty_dialog_holo_message_text)).getText().toString());
        dialog.findViewById(R.id.dialog_negative_button).performClick();
        assertFalse(dialog.isShowing());

        ApiServer.latestVersion = 1;
        ShadowDialog.reset();
        assertEquals(null, homeDialog());
    }

    @Test
    public void strictTypeDownloadsInTheForegroundThenInstalls() {
        homeDialog().findViewById(R.id.dialog_positive_button).performClick();
        Intent install = nextStarted(home);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("movie_1.2.apk"));
    }

    @Test
    public void aFailedDownloadSaysSo() {
        ApiServer.refused.add("/apk/movie.apk");
        homeDialog().findViewById(R.id.dialog_positive_button).performClick();
        AppHost.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anInstallAskedForDirectlyDownloadsItsOwnAddress() {
        ApiServer.latestVersion = 1;
        Activity home = AppHost.launch();
        new UpgradeAgent(home, "movie").install(2, "1.2", "http://127.0.0.1:18631/apk/movie.apk", "新版本", 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
        Intent start = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("http://127.0.0.1:18631/apk/movie.apk", start.getStringExtra("downloadURL"));
    }

    @Test
    public void otherTypesDownloadInTheServiceThenOfferTheInstall() {
        ApiServer.updateType = 1;
        homeDialog().findViewById(R.id.dialog_positive_button).performClick();
        Intent start = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdateApkService.class.getName(), start.getComponent().getClassName());

        UpdateApkService service = Robolectric.buildService(UpdateApkService.class, start).create().startCommand(0, 1).get();
        Intent[] install = new Intent[1];
        AppHost.waitFor(() -> (install[0] = shadowOf(service).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertTrue(install[0].getData().getPath().endsWith("movie_1.2.apk"));
    }
}
