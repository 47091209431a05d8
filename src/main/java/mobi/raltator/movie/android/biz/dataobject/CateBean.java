/*
 * Holds a key, a name and a list of string maps that starts empty.
 */
package mobi.raltator.movie.android.biz.dataobject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CateBean
{
    public String key;
    public String name;
    public List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
}
