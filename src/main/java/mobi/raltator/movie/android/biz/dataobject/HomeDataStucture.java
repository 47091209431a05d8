/*
 * Holds a title, a target and a YunyingMovieBean list that starts empty.
 */
package mobi.raltator.movie.android.biz.dataobject;

import java.util.ArrayList;
import java.util.List;

public class HomeDataStucture
{
    
    public String title;
    public String target;
    public List<YunyingMovieBean> dataList = new ArrayList<YunyingMovieBean>();
    
}
