/*
 * Robolectric tests for the watch history screen. `setUp` plays two episodes of one series through
 * the real player so the history DAO holds two rows. The tests then check the history grid's
 * order, labels and resume position, check that a history bean survives a Parcel round trip, and
 * check deletion in edit mode. `play` uses `PlayerTest.open`, and it relies on the player writing
 * a history row when it is paused.
 */
package mobi.raltator.movie.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Parcel;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import mobi.raltator.movie.android.activity.MovieHistoryActivity;
import mobi.raltator.movie.android.activity.MoviePlayerActivity;
import mobi.raltator.movie.android.biz.dao.MovieHistoryDao;
import mobi.raltator.movie.android.biz.dataobject.MovieBean;
import mobi.raltator.movie.android.biz.dataobject.MovieHistoryBean;
import mobi.raltator.movie.android.ui.widget.HdVideoView;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    /**
     * Reads and edits saved history rows directly, with no UI in between, so a test can arrange or
     * check stored state.
     */
    private final MovieHistoryDao dao = new MovieHistoryDao();

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        // the player records season 2 of a series stopped at 30 s, then season 1, which reads as watched to its end
        play("s2-2", 30000);
        // Order matters: s2-1 is played last, so it is the newest row and is expected as grid
        // child 0, with s2-2 as child 1.
        play("s2-1", 0);
    }

    /**
     * Opens the player with `from` 0, the value used for a plain MovieBean, and seeks to
     * `positionMs`. Pausing stores the history row at that position. The 5 ms sleep gives the two
     * plays different millisecond watch times; without it they could tie, and the newest-first
     * order the tests assert would be undecided.
     */
    private static void play(String pid, int positionMs) throws InterruptedException {
        MovieBean movie = new MovieBean();
        movie.setPid(pid);
        org.robolectric.android.controller.ActivityController<MoviePlayerActivity> player = PlayerTest.open(movie, 0);
        ((HdVideoView) player.get().findViewById(R.id.video)).seekTo(positionMs);
        player.pause();
        Thread.sleep(5);
    }

    /**
     * A GridView creates no child rows until it is measured and laid out, so `getChildCount` would
     * be 0 without these calls. It is forced to exactly 1080×1920 px at the origin.
     */
    private static GridView grid(MovieHistoryActivity activity) {
        GridView grid = (GridView) activity.findViewById(R.id.grid);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void playsShowNewestFirstUnderWholeTitlesAndATapResumes() {
        // Native graphics mode gives real text layout, so the ellipsis check below measures actual
        // glyph widths.
        MovieHistoryActivity activity = Robolectric.buildActivity(MovieHistoryActivity.class).setup().get();
        GridView grid = grid(activity);
        assertEquals(2, grid.getChildCount());
        // Row 0 is s2-1, saved at position 0, which shows the watched-to-end label. Row 1 is s2-2,
        // saved at 30000 ms, which shows the resume label and 00:00:30 (30000 ms = 30 s).
        assertEquals(Arrays.asList("夏日旅程32 第1季 第1集", "已看完"), Arrays.asList(text(grid.getChildAt(0), R.id.movie_title), text(grid.getChildAt(0), R.id.movie_play_text)));
        assertEquals(Arrays.asList("夏日旅程32 第2季 第1集", "续播", "已看到 00:00:30"), Arrays.asList(text(grid.getChildAt(1), R.id.movie_title),
                text(grid.getChildAt(1), R.id.movie_play_text), text(grid.getChildAt(1), R.id.movie_play_history)));
        TextView title = (TextView) grid.getChildAt(0).findViewById(R.id.movie_title);
        // A last line with no ellipsized characters means the whole season-and-episode title fits.
        assertEquals(0, title.getLayout().getEllipsisCount(title.getLineCount() - 1));

        MovieHistoryBean unfinished = dao.findMovie("s2-2");
        // The stored duration is set below the saved position. The assertion at the end shows the
        // tap still resumes at the stored 30000 ms.
        unfinished.setDuration(100);
        unfinished.save();
        grid.getChildAt(1).findViewById(R.id.photo).performClick();
        // Turns the intent recorded by the shadow into the running player so its video view can be
        // read.
        MoviePlayerActivity player = (MoviePlayerActivity) AppHost.follow(shadowOf(activity).getNextStartedActivity());
        // The position is only meaningful once the player has received its video URI.
        AppHost.waitFor(() -> PlayerTest.videoUri(player) != null);
        assertEquals(30000, ((HdVideoView) player.findViewById(R.id.video)).getCurrentPosition());
    }

    @Test
    public void aNewHistoryBeanTravelsInAParcel() {
        // Only the pid is set. The round trip must carry the unset fields as well, so `mid` comes
        // back null rather than failing or becoming a value.
        MovieHistoryBean bean = new MovieHistoryBean();
        bean.setPid("s2-1");
        Parcel parcel = Parcel.obtain();
        bean.writeToParcel(parcel, 0);
        // Rewinds to the start; reading from the write position would find nothing.
        parcel.setDataPosition(0);
        MovieHistoryBean read = MovieHistoryBean.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals("s2-1", read.getPid());
        assertNull(read.getMid());
    }

    @Test
    public void editModeDeletesARowAfterConfirmation() {
        MovieHistoryActivity activity = Robolectric.buildActivity(MovieHistoryActivity.class).setup().get();
        // Edit mode is what exposes the per-row delete buttons used next.
        activity.findViewById(R.id.btn_edit).performClick();
        GridView grid = grid(activity);
        // Deletes row 1, the older s2-2 entry. The dialog's positive button confirms it.
        grid.getChildAt(1).findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work that the confirmation posted to the main thread before the DAO and adapter are
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertNull(dao.findMovie("s2-2"));
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("s2-1", ((MovieHistoryBean) grid.getAdapter().getItem(0)).getPid());
        // Leaving edit mode with done must bring the edit button back.
        activity.findViewById(R.id.btn_done).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_edit).getVisibility());
    }
}
