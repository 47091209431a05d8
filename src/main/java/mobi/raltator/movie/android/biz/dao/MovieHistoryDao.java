/*
 * Keeps one MovieHistoryBean row per pid: addMovie updates the row that findMovie returns or
 * inserts the bean. The read methods sort by watch_time so that the latest viewing comes first.
 */
package mobi.raltator.movie.android.biz.dao;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

import mobi.raltator.movie.android.biz.dataobject.MovieHistoryBean;

public class MovieHistoryDao
{
    
    public void addMovie(final MovieHistoryBean movie)
    {
        // The movie must be non-null. A matching row takes the new values, watch_time included,
        // and stays the same row.
        MovieHistoryBean isExist = findMovie(movie.getPid());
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
    
    public MovieHistoryBean findMovie(String pid)
    {
        return new Select().from(MovieHistoryBean.class).where("pid=?", pid).executeSingle();
    }
    
    public List<MovieHistoryBean> getAllMovies()
    {
        // Newest watch_time first, capped at 21 rows.
        return new Select().from(MovieHistoryBean.class).orderBy("watch_time desc").limit(21).execute();
    }
    
    public MovieHistoryBean getLastestMovie(boolean includeFinished)
    {
        if (!includeFinished)
        {
            // a movie not watched to its end
            return new Select().from(MovieHistoryBean.class).where("movie_hold < movie_duration").limit(1)
                    .executeSingle();
        }
        else
        {
            // The row with the greatest watch_time, or null when the table is empty.
            return new Select().from(MovieHistoryBean.class).orderBy("watch_time desc").limit(1).executeSingle();
        }
    }
    
    public void delete(String pid)
    {
        new Delete().from(MovieHistoryBean.class).where("pid=?", pid).execute();
    }
    
    public void clearAll()
    {
        new Delete().from(MovieHistoryBean.class).execute();
    }
    
}
