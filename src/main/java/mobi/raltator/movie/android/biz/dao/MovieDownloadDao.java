/*
 * Keeps MovieDownloadBean rows keyed by pid, or by pid plus drama id for type 1 entries, using
 * ActiveAndroid Select and Delete queries. addMovie looks up the matching row and either updates
 * it in place or saves the new bean as a new row. findMovie and delete narrow to one episode only
 * when a drama id is given.
 */
package mobi.raltator.movie.android.biz.dao;

import android.text.TextUtils;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

import mobi.raltator.movie.android.biz.dataobject.MovieDownloadBean;

public class MovieDownloadDao
{
    
    public void addMovie(final MovieDownloadBean movie)
    {
        // A null bean, or one with a null or empty pid, is dropped without saving.
        if (movie == null || TextUtils.isEmpty(movie.getPid()))
        {
            return;
        }
        MovieDownloadBean isExist = null;
        // type 1 entries are stored once per drama episode
        if (movie.getType() == 1)
        {
            // Example: saving pid "A" with drama "3" and then with drama "4" gives two rows, while
            // saving "A" with drama "3" again overwrites the first.
            isExist =
                    new Select().from(MovieDownloadBean.class)
                            .where("pid=? and dramaid=?", movie.getPid(), movie.getCurrentDrama()).executeSingle();
        }
        else
        {
            isExist = new Select().from(MovieDownloadBean.class).where("pid=?", movie.getPid()).executeSingle();
        }
        if (isExist != null)
        {
            isExist.updateMovie(movie);
            isExist.save();
        }
        else
        {
            movie.save();
        }
    }
    
    public MovieDownloadBean findMovie(String pid, String dramaid)
    {
        // A null or empty dramaid matches on pid alone and returns the first row found with that
        // pid, or null.
        if (TextUtils.isEmpty(dramaid))
        {
            return new Select().from(MovieDownloadBean.class).where("pid=?", pid).executeSingle();
        }
        else
        {
            return new Select().from(MovieDownloadBean.class).where("pid=? and dramaid=?", pid, dramaid)
                    .executeSingle();
        }
    }
    
    public List<MovieDownloadBean> getAllMovies()
    {
        return new Select().from(MovieDownloadBean.class).execute();
    }
    
    public void delete(String pid, String drama)
    {
        if (!TextUtils.isEmpty(pid))
        {
            // With no drama id, every row for the pid is deleted, all episodes at once. An empty
            // pid deletes nothing.
            if (TextUtils.isEmpty(drama))
            {
                new Delete().from(MovieDownloadBean.class).where("pid=?", pid).execute();
            }
            else
            {
                new Delete().from(MovieDownloadBean.class).where("pid=? and dramaid=?", pid, drama).execute();
            }
        }
    }
    
    public void clearAll()
    {
        new Delete().from(MovieDownloadBean.class).execute();
    }
    
}
