/*
 * An app-wide singleton over BaseAppContext's cookie file. It adds string accessors for the cached
 * home, search-hot and search-history data, the media library path, the current download and a
 * list of failed downloads. Failed downloads are kept as one comma-joined string under
 * "movie_download_error", with each entry "pid" or "pid_dramaid". Adding or removing reads the
 * whole list, changes it and writes it back. Because all of these live in the cookie file,
 * clearStore erases them as well.
 */
package mobi.raltator.movie.android;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * APP的上下文管理器
 */
public class HdMovieAppContext extends BaseAppContext {

    private static HdMovieAppContext appContext;

    /**
     * Not synchronized; the first caller's context is kept and later contexts are ignored.
     */
    public static HdMovieAppContext getInstance(Context context) {
        if (appContext == null) {
            appContext = new HdMovieAppContext(context);
        }
        return appContext;
    }

    public String getMediaSOPath() {
        return cookie.getString("media_so_path", "");
    }

    public void setMediaSOPath(String path) {
        cookie.edit().putString("media_so_path", path).commit();
    }

    /**
     * Being public, this also allows extra instances, and each one reads and writes the same
     * preference files.
     */
    public HdMovieAppContext(Context context) {
        super(context);
    }

    /**
     * 首页数据不以具体的KEY来区分，统一存储在一个地方
     * 
     * @param homeDatas
     */
    public void setCacheHomeDatas(String homeDatas) {
        this.cookie.edit().putString("cache_homedatas", homeDatas).commit();
    }

    public String getCacheHomeDatas() {
        return this.cookie.getString("cache_homedatas", "");
    }

    /**
     * 搜索页面缓存数据
     * 
     * @param searchHotDatas
     */
    public void setSearchHotDatas(String searchHotDatas) {
        this.cookie.edit().putString("cache_searchhots", searchHotDatas).commit();
    }

    public String getSearchHotDatas() {
        return this.cookie.getString("cache_searchhots", "");
    }

    /**
     * 搜索历史数据缓存
     * 
     * @param searchHistoryDatas
     */
    public void setSearchHistoryDatas(String searchHistoryDatas) {
        this.cookie.edit().putString("cache_search_history", searchHistoryDatas).commit();
    }

    public String getSearchHistoryDatas() {
        return this.cookie.getString("cache_search_history", "");
    }

    /**
     * 存储当前下载的影片
     * 
     * @param currentId
     */
    public void setCurrentDownloadMovie(String currentId) {
        this.cookie.edit().putString("current_download", currentId).commit();
    }

    public String getCurrentDownloadMovie() {
        return this.cookie.getString("current_download", "");
    }

    /**
     * 存储下载错误的电影
     * 
     * @param pid
     * @param dramaid
     */
    public void setDownloadErrorMovie(String pid, String dramaid) {
        List<String> error_movies = getDownloadErrorMovie();
        String store_value = buildStoreDownloadErrorValue(pid, dramaid);
        // Skips duplicates, so adding ("12", "3") twice keeps a single "12_3" entry.
        if (!error_movies.contains(store_value)) {
            error_movies.add(store_value);
        }
        saveErrorMovie(error_movies);
    }

    public String buildStoreDownloadErrorValue(String pid, String dramaid) {
        String store_value = pid;
        // A null or empty dramaid stores only the pid: ("12", "") gives "12".
        if (!TextUtils.isEmpty(dramaid)) {
            store_value = pid + "_" + dramaid;
        }
        return store_value;
    }

    public String[] parseStoreDownloadErrorValue(String str) {
        String[] ret = new String[2];
        // "12_3" gives ["12", "3"] and "12" gives ["12", null]. A pid that itself contains "_"
        // would split into more than two parts.
        if (str.contains("_")) {
            ret = str.split("_");
        } else {
            ret[0] = str;
        }
        return ret;
    }

    public void removeDownloadErrorMovie(String pid, String dramaid) {
        List<String> error_movies = getDownloadErrorMovie();
        // Removes only the first matching entry. The list is rewritten even when nothing matched.
        error_movies.remove(buildStoreDownloadErrorValue(pid, dramaid));
        saveErrorMovie(error_movies);
    }

    public List<String> getDownloadErrorMovie() {
        List<String> result = new ArrayList<String>();
        String movies = this.cookie.getString("movie_download_error", "");
        // The trim check makes an empty or whitespace-only value return an empty list.
        if (!TextUtils.isEmpty(movies.trim())) {
            String[] movies_tmp = movies.split(",");
            for (String m : movies_tmp) {
                result.add(m);
            }
        }
        return result;
    }

    public void removeAllDownloadErrorMovies() {
        this.cookie.edit().putString("movie_download_error", "").commit();
    }

    private void saveErrorMovie(List<String> error_movies) {
        String result = "";
        // Joins entries with commas: ["12_3", "7"] gives "12_3,7", and an empty list stores "",
        // just as removeAllDownloadErrorMovies does.
        for (int i = 0; i < error_movies.size(); i++) {
            if (i == 0) {
                result += error_movies.get(i);
            } else {
                result += "," + error_movies.get(i);
            }
        }
        this.cookie.edit().putString("movie_download_error", result).commit();
    }
}
