package mobi.raltator.movie.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command (not part of the test run): starts the API stand-in, launches the
 * app on Robolectric, follows the splash into the home and prints what the home shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h1400dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.startServer();
        Activity home = AppHost.launch();
        View root = home.getWindow().getDecorView();
        AppHost.waitFor(() -> !AppHost.texts(root, R.id.movie_rec_title).isEmpty());
        // Then the covers from the image host.
        long end = System.currentTimeMillis() + 2000;
        AppHost.waitFor(() -> System.currentTimeMillis() > end);
        ActionBar bar = ((SherlockFragmentActivity) home).getSupportActionBar();
        StringBuilder out = new StringBuilder("\n== " + home.getClass().getSimpleName() + " ==\n");
        out.append("action bar: ").append(bar.getTitle()).append('\n');
        out.append("tabs:");
        for (int i = 0; i < bar.getTabCount(); i++) {
            out.append(i == bar.getSelectedNavigationIndex() ? " [" : " ").append(bar.getTabAt(i).getText())
                    .append(i == bar.getSelectedNavigationIndex() ? "]" : "");
        }
        out.append('\n');
        out.append("carousel: ").append(AppHost.texts(root, R.id.movie_rec_title)).append(' ')
                .append(AppHost.texts(root, R.id.movie_name)).append('\n');
        out.append("hot: ").append(AppHost.texts(root, R.id.movie_hot_title_text)).append(' ')
                .append(AppHost.texts(root.findViewById(R.id.movie_hot), R.id.movie_title)).append('\n');
        ListView list = root.findViewById(R.id.list).findViewById(android.R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View block = list.getChildAt(i).findViewById(R.id.poi_item_parent);
            if (block != null) {
                out.append("block: ").append(AppHost.texts(block, R.id.movie_theme_title)).append(' ')
                        .append(AppHost.texts(block, R.id.movie_title)).append('\n');
            }
        }
        try {
            endFadeIns(root);
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream png = new FileOutputStream("target/home.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
            out.append("screen: target/home.png\n");
        } catch (RuntimeException | LinkageError e) {
            out.append("screen: no PNG (").append(e).append(")\n");
        }
        System.out.println(out);
    }

    /** Robolectric draws no frames, so a fade-in would stay at its first, clear one in the picture. */
    private static void endFadeIns(View view) {
        view.clearAnimation();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                endFadeIns(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
