/*
 * Grid of play-history records read from MovieHistoryDao, rebuilt on every onResume so that
 * returning from the player shows fresh data. Tapping a poster builds a MovieBean from the
 * record's pid and current drama and opens the player. A delete from the adapter asks for
 * confirmation, then removes the record from the DAO and from the adapter. The edit and done
 * buttons swap the toolbars and the adapter's mode.
 */
package mobi.raltator.movie.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.actionbarsherlock.view.MenuItem;

import mobi.raltator.movie.android.BaseActivity;
import mobi.raltator.movie.android.R;
import mobi.raltator.movie.android.adapter.HistoryGridAdapter;
import mobi.raltator.movie.android.biz.dao.MovieHistoryDao;
import mobi.raltator.movie.android.biz.dataobject.MovieBean;
import mobi.raltator.movie.android.biz.dataobject.MovieHistoryBean;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * 播放历史：最近看过的排在前面，点海报续播，编辑模式下可删除
 */
@ContentView(R.layout.activity_movie_history)
public class MovieHistoryActivity extends BaseActivity {

    @InjectView(R.id.grid)
    GridView mGridView;
    @InjectView(R.id.btn_edit)
    Button btnEdit;
    @InjectView(R.id.edit_toggle)
    LinearLayout mEditToggle;
    @InjectView(R.id.edit_tools)
    LinearLayout mEditTools;
    @InjectView(R.id.btn_done)
    Button btnDone;

    /**
     * One DAO serves the whole activity, both to load the list and to delete from it.
     */
    private final MovieHistoryDao movieHistoryDao = new MovieHistoryDao();
    private HistoryGridAdapter mGridAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("播放历史");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mGridAdapter = new HistoryGridAdapter(this, R.layout.item_history_movie);
        mGridAdapter.setMovieClickListener(new HistoryGridAdapter.MovieClickListener() {
            @Override
            public void onClick(MovieHistoryBean history, View view) {
                // Only pid and current drama are copied; the player receives this partly filled
                // bean under the "movie" extra.
                MovieBean movie = new MovieBean();
                movie.setPid(history.getPid());
                movie.setCurrentDrama(history.getCurrentDrama());
                startActivity(new Intent(MovieHistoryActivity.this, MoviePlayerActivity.class).putExtra("movie", movie));
            }
        });
        mGridAdapter.setDeleteDonwloadListener(new HistoryGridAdapter.DeleteDonwloadListener() {
            @Override
            public void onDelete(final MovieHistoryBean history, View view) {
                new AlertDialog.Builder(MovieHistoryActivity.this).setTitle(R.string.common_confirm)
                        .setMessage("确认要删除这条播放记录吗")
                        .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Runs only from the positive button; the cancel button dismisses
                                // the dialog with no change.
                                movieHistoryDao.delete(history.getPid());
                                mGridAdapter.remove(history);
                            }
                        }).setNegativeButton(R.string.common_cancel, null).show();
            }
        });
        mGridView.setAdapter(mGridAdapter);

        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEditMode(true);
            }
        });
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEditMode(false);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // 返回本页时显示最新的播放记录
        mGridAdapter.clear();
        for (MovieHistoryBean history : movieHistoryDao.getAllMovies()) {
            mGridAdapter.add(history);
        }
        // An empty history hides the edit button, so edit mode can't be entered when there is
        // nothing to delete.
        btnEdit.setVisibility(mGridAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
    }

    private void setEditMode(boolean edit) {
        // The two bars are exact opposites: edit shows the tools and hides the toggle, and done
        // does the reverse.
        mEditToggle.setVisibility(edit ? View.GONE : View.VISIBLE);
        mEditTools.setVisibility(edit ? View.VISIBLE : View.GONE);
        mGridAdapter.setStatus(edit ? HistoryGridAdapter.EDIT_MODE : HistoryGridAdapter.NORMAL_MODE);
        // Invalidated rather than changed, so the grid drops its existing item views and rebuilds
        // them in the new mode.
        mGridAdapter.notifyDataSetInvalidated();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home arrow closes this screen and returns to whatever opened it.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
