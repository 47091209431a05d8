/*
 * Stores one MovieBean row per pid through ActiveAndroid queries: addMovie updates the row that
 * findMovie returns or inserts a new one, and the other methods read or delete rows by pid or all
 * at once.
 */
package mobi.raltator.movie.android.biz.dao;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

import mobi.raltator.movie.android.biz.dataobject.MovieBean;

public class MovieDao
{
    
    /**
     * The movie must be non-null, since its pid is read first. A matching row keeps its identity
     * and takes the new values before it is saved.
     */
    public void addMovie(final MovieBean movie)
    {
        MovieBean isExist = findMovie(movie.getPid());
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
    
    public MovieBean findMovie(String pid)
    {
        return new Select().from(MovieBean.class).where("pid=?", pid).executeSingle();
    }
    
    public List<MovieBean> getAllMovies()
    {
        return new Select().from(MovieBean.class).execute();
    }
    
    public void delete(String pid)
    {
        new Delete().from(MovieBean.class).where("pid=?", pid).execute();
    }
    
    public void clearAll()
    {
        new Delete().from(MovieBean.class).execute();
    }
    
}
