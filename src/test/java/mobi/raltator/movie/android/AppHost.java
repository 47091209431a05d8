package mobi.raltator.movie.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.BindException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import apistub.ApiServer;
import mobi.raltator.movie.android.activity.SplashActivity;

/**
 * Test helper: runs the API stand-in and drives the app the way Android would under Robolectric.
 */
public final class AppHost {
    private static boolean serverStarted;

    private AppHost() {
    }

    /** Starts the stand-in once, on the port appConfig.properties names. */
    public static synchronized void startServer() throws Exception {
        if (!serverStarted) {
            try {
                ApiServer.start(ApiServer.DEFAULT_PORT);
            } catch (BindException e) {
                // Another Robolectric sandbox in this JVM (one of another graphics mode) started it.
            }
            serverStarted = true;
        }
        HdMovieAppContext.getInstance(RuntimeEnvironment.getApplication()).clearStore();
    }

    /** Launches the splash, lets its 2 s pass and opens the activity it starts. */
    public static Activity launch() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next == null || !splash.isFinishing()) {
            throw new AssertionError("the splash did not move on after 2 s");
        }
        return follow(next);
    }

    /** Builds and shows the activity the intent names, as Android would. */
    public static Activity follow(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds, letting background tasks finish. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the view one finger event of the gesture that began at downTime, as the window would. */
    public static void touch(View view, long downTime, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Scrolls the grid to its end (or start), then drags it up (or down) by half its height in steps and lets go, as a finger would. */
    public static void pull(PullToRefreshGridView ptr, boolean up) {
        GridView grid = ptr.getRefreshableView();
        grid.setSelection(up ? grid.getCount() - 1 : 0);
        shadowOf(Looper.getMainLooper()).idle();
        float x = ptr.getWidth() / 2f;
        float y = ptr.getHeight() * (up ? 0.8f : 0.2f);
        float step = (up ? -1 : 1) * ptr.getHeight() / 20f;
        long t = SystemClock.uptimeMillis();
        touch(ptr, t, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 10; i++) {
            touch(ptr, t, MotionEvent.ACTION_MOVE, x, y + i * step);
        }
        touch(ptr, t, MotionEvent.ACTION_UP, x, y + 10 * step);
    }

    /** The texts of the shown TextViews with this id, in layout order. */
    public static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<>();
        for (View view : views(root, id)) {
            if (view instanceof TextView) {
                out.add(((TextView) view).getText().toString());
            }
        }
        return out;
    }

    /** The shown views with this id, in layout order. */
    public static List<View> views(View root, int id) {
        List<View> out = new ArrayList<>();
        collect(root, id, out);
        return out;
    }

    private static void collect(View view, int id, List<View> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() == id) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, out);
            }
        }
    }
}
