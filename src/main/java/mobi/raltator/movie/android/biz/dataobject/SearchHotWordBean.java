/*
 * Holds a word's name with an int rate.
 */
package mobi.raltator.movie.android.biz.dataobject;

public class SearchHotWordBean
{
    public String name;
    public int rate;
}
