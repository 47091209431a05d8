/*
 * Fetches movie details, category lists and paged movie lists from a server API, and downloads a
 * movie as a playlist followed by its numbered segment files. Each server call reads its endpoint
 * from HdConfig, passes it through addDefaultParams and sends a GET with form-style parameters. It
 * then checks the envelope's error number before reading "data". Fetched details are saved through
 * movieDao, so getMovieFromLocal can later rebuild them without the network. HTTP failures become
 * ServiceException with the HTTP status code, and JSON parse failures become ServiceException with
 * code -100.
 */
package mobi.raltator.movie.android.biz.service;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mobi.raltator.framework.config.HdConfig;
import mobi.raltator.framework.network.HdHttpRequestException;
import mobi.raltator.framework.network.HdHttpResponse;
import mobi.raltator.framework.network.HdHttpResponseException;
import mobi.raltator.framwork.utils.L;
import mobi.raltator.movie.android.biz.dao.MovieDao;
import mobi.raltator.movie.android.biz.dao.MovieDownloadDao;
import mobi.raltator.movie.android.biz.dataobject.CateBean;
import mobi.raltator.movie.android.biz.dataobject.MovieBean;
import mobi.raltator.movie.android.biz.dataobject.MovieDownloadBean;
import mobi.raltator.movie.android.biz.exception.ServiceException;
import mobi.raltator.movie.android.biz.result.ResultSupport;
import mobi.raltator.movie.android.utils.JSONUtils;
import mobi.raltator.movie.android.utils.M3U8Parser;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MovieService extends AbstractService {

    /**
     * movieDao caches movie details and movieDownloadDao holds download records; the constructor
     * creates both through init.
     */
    MovieDao movieDao ;
    MovieDownloadDao movieDownloadDao ;
    public MovieService(Context context) {
        super(context);
        init();
    }

    private void init() {
        movieDownloadDao = new MovieDownloadDao();
        movieDao = new MovieDao();
    }

    /**
     * A missing cached movie is not an error: the result is still successful and its "movie" model
     * is null.
     */
    public ResultSupport getMovieFromLocal(String pid, String dramaid) throws ServiceException {
        try {
            MovieBean movieBean = movieDao.findMovie(pid);
            ResultSupport taskResult = new ResultSupport();
            taskResult.setSuccess(true);
            if(movieBean != null){
                // The stored bean keeps dramas and selected photos as raw JSON text, and these are
                // parsed back into lists here; a null raw field leaves that list unset.
                if(movieBean.getDramas_raw() != null){
                    JSONArray jsonDramas = new JSONArray(movieBean.getDramas_raw());
                    movieBean.setDramas(JSONUtils.parseMovieDramas(jsonDramas));
                }
                if(movieBean.getRselectedphotos_raw() != null){
                    JSONArray jsonPhotos = new JSONArray(movieBean.getRselectedphotos_raw());
                    movieBean.setRselectedphotos(JSONUtils.parseMovieSelectPhotos(jsonPhotos));
                }
            }

            taskResult.setModel("movie", movieBean);
            return taskResult;
        } catch (JSONException e) {
            L.e(e);
            // Code -100 marks a malformed JSON string and is separate from any server or HTTP
            // error code.
            throw new ServiceException(-100, e.getMessage(), e);
        }
    }

    public ResultSupport getMovieFromServer(String pid, String dramaid) throws ServiceException {

        try {
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            // A null pid is sent as an empty string, so the "pid" parameter is always present.
            pid = pid==null ? "" : pid;
            params.add(new BasicNameValuePair("pid", pid));
            // The "dramaid" parameter is sent only when it is non-empty; otherwise the server gets
            // just the pid.
            if(!TextUtils.isEmpty(dramaid)){
                params.add(new BasicNameValuePair("dramaid", dramaid));
            }
            String requestUrl = addDefaultParams(HdConfig.getInstance().getProperty("api.v1.movie.details"), true);
            HdHttpResponse res = httpClient.get(requestUrl, params);

            ResultSupport taskResult = new ResultSupport();

            JSONObject obj = res.asJSONObject();
            int errorNo = getErrorNo(obj);
            // A non-zero error number stops processing before "data" is read, so the bean is
            // neither parsed nor cached.
            if (errorNo != 0) {
                throw new ServiceException(errorNo, getErrorMsg(obj));
            }

            taskResult.setSuccess(true);
            JSONObject json = obj.getJSONObject("data");
            MovieBean bean = JSONUtils.parseMovieBean(json);
            // Every successful fetch overwrites the local copy, and downloadMovie relies on this
            // to store details before a download.
            movieDao.addMovie(bean);
            taskResult.setModel("movie", bean);

            return taskResult;
        } catch (HdHttpRequestException e) {
            L.e(e);
            throw new ServiceException(e.getStatusCode(), e.getMessage(), e);
        } catch (HdHttpResponseException e) {
            L.e(e);
            throw new ServiceException(e.getStatusCode(), e.getMessage(), e);
        } catch (JSONException e) {
            L.e(e);
            throw new ServiceException(-100, e.getMessage(), e);
        }
    }

    /**
     * Builds one CateBean per element of "data", each holding a key, a display name and a list of
     * single-entry maps. For example, values [{"key":"1","value":"Action"}] gives dataList
     * [{"1":"Action"}]. optString yields an empty string for a missing field.
     */
    public ResultSupport getCates() throws ServiceException {

        try {
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            String requestUrl = addDefaultParams(HdConfig.getInstance().getProperty("api.v1.movie.cates"), true);
            HdHttpResponse res = httpClient.get(requestUrl, params);

            ResultSupport taskResult = new ResultSupport();

            JSONObject obj = res.asJSONObject();
            int errorNo = getErrorNo(obj);
            if (errorNo != 0) {
                throw new ServiceException(errorNo, getErrorMsg(obj));
            }

            taskResult.setSuccess(true);
            JSONArray json = obj.getJSONArray("data");
            List<CateBean> cateBeans = new ArrayList<CateBean>();
            for(int i = 0 ; i < json.length() ; i ++){
                CateBean cateBean = new CateBean();
                JSONObject jsonObject = json.getJSONObject(i);

                cateBean.key = jsonObject.optString("key");
                cateBean.name = jsonObject.optString("cate");
                cateBean.dataList = new ArrayList<Map<String, String>>();
                // getJSONArray throws when "values" is absent, so one malformed category fails the
                // whole call with -100.
                JSONArray arr = jsonObject.getJSONArray("values");
                for(int j = 0 ; j < arr.length() ; j ++){
                    Map<String, String> dataMap = new HashMap<String, String>();
                    JSONObject option = arr.getJSONObject(j);
                    String key = option.optString("key");
                    String value = option.optString("value");
                    dataMap.put(key, value);
                    cateBean.dataList.add(dataMap);
                }
                cateBeans.add(cateBean);
            }

            taskResult.setModel("cates", cateBeans);

            return taskResult;
        } catch (HdHttpRequestException e) {
            L.e(e);
            throw new ServiceException(e.getStatusCode(), e.getMessage(), e);
        } catch (HdHttpResponseException e) {
            L.e(e);
            throw new ServiceException(e.getStatusCode(), e.getMessage(), e);
        } catch (JSONException e) {
            L.e(e);
            throw new ServiceException(-100, e.getMessage(), e);
        }
    }

    /**
     * The page goes out as "p". Filter entries are appended unchanged, and each value is turned to
     * text by concatenation, so a null value is sent as "null".
     */
    public ResultSupport getMovieListFromServer(int page, Map<String, String> filters) throws ServiceException {

        try {
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("p", page + ""));

            if (filters != null) {
                Iterator iter = filters.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    String key = (String) entry.getKey();
                    Object val = entry.getValue();
                    params.add(new BasicNameValuePair(key, val + ""));
                }
            }

            String requestUrl = addDefaultParams(HdConfig.getInstance().getProperty("api.v1.movie.list"), true);
            HdHttpResponse res = httpClient.get(requestUrl, params);

            ResultSupport taskResult = new ResultSupport();

            JSONObject obj = res.asJSONObject();
            int errorNo = getErrorNo(obj);
            if (errorNo != 0) {
                throw new ServiceException(errorNo, getErrorMsg(obj));
            }

            taskResult.setSuccess(true);
            JSONObject json = obj.getJSONObject("data");
            // Missing page fields fall back to defaults: currentpage 1, eachpage 30, and 0 for
            // totalnum and totalpage.
            JSONObject pageInfoJson = json.getJSONObject("pageInfo");
            JSONArray listJson = json.getJSONArray("list");

            List<MovieBean> movieBeans = new ArrayList<MovieBean>();
            for (int i = 0; i < listJson.length(); i++) {
                MovieBean bean = JSONUtils.parseMovieBean(listJson.getJSONObject(i));
                movieBeans.add(bean);
            }
            taskResult.setModel("list", movieBeans);
            taskResult.setModel("page",pageInfoJson.optInt("currentpage", 1));
            taskResult.setModel("eachpage",pageInfoJson.optInt("eachpage", 30));
            taskResult.setModel("totalnum",pageInfoJson.optInt("totalnum", 0));
            taskResult.setModel("totalpage",pageInfoJson.optInt("totalpage", 0));

            return taskResult;
        } catch (HdHttpRequestException e) {
            L.e(e);
            throw new ServiceException(e.getStatusCode(), e.getMessage(), e);
        } catch (HdHttpResponseException e) {
            L.e(e);
            throw new ServiceException(e.getStatusCode(), e.getMessage(), e);
        } catch (JSONException e) {
            L.e(e);
            throw new ServiceException(-100, e.getMessage(), e);
        }
    }

    /**
     * 下载电影
     */
    public ResultSupport downloadMovie(String pid, String dramaid, String url, File savePath, DownloadProgressListener downloadProgressListener) throws ServiceException {
        // Downloads the playlist, then its segments one by one. The "status" model tells whether the
        // download record is gone, stopped, or done with every segment.
        try {
            pid = pid==null ? "" : pid;
            // This stores the movie's details locally; the result is ignored, but a
            // ServiceException from it ends the download before anything is fetched.
            getMovieFromServer(pid, null);
            // The playlist is saved to savePath first, and M3U8Parser then reads its segment links
            // from that file.
            httpClient.download(url, savePath.getAbsolutePath(), false);
            downloadProgressListener.onPrepare();
            M3U8Parser m3U8Parser = new M3U8Parser();
            m3U8Parser.parse(savePath);
            List<String> videoLinks = m3U8Parser.getVideoLinks();
            L.d("total:"+videoLinks.size());
            for(int i = 0; i<videoLinks.size();i++){

                // The record is read again before every segment, so deleting it or setting its
                // breakpoint to 1 from elsewhere stops the loop at the next segment.
                MovieDownloadBean movieDownloadBean = movieDownloadDao.findMovie(pid, dramaid);

                if(movieDownloadBean ==null){
                    ResultSupport taskResult = new ResultSupport();
                    taskResult.setModel("status", MovieDownloadBean.DOWNLOAD_STATUS_DELETE);
                    taskResult.setSuccess(true);
                    return taskResult;
                }
                else if(movieDownloadBean.getBreakpoint()==1){
                    ResultSupport taskResult = new ResultSupport();
                    taskResult.setModel("status", MovieDownloadBean.DOWNLOAD_STATUS_PAUSE);
                    taskResult.setSuccess(true);
                    return taskResult;
                }
                else if((i==0 && movieDownloadBean.getDownloadsize()==0) || movieDownloadBean.getDownloadsize()<i){
                    String link = videoLinks.get(i);
                    // Segments are named ts_<index>.ts beside the playlist;
                    // MovieDownloadService.shouldRestartDownload checks for the same names.
                    httpClient.download(link, savePath.getParent() + "/ts_" + i + ".ts", false);
                    downloadProgressListener.onTransfered(i, videoLinks.size());
                }
            }
            // build runs only after every index has been passed without a deleted or paused
            // record.
            m3U8Parser.build(savePath);
            ResultSupport taskResult = new ResultSupport();
            taskResult.setModel("status", MovieDownloadBean.DOWNLOAD_STATUS_FINISH);
            taskResult.setSuccess(true);
            return taskResult;
        } catch (HdHttpRequestException e) {
            L.e(e);
            throw new ServiceException(e.getStatusCode(), e.getMessage(), e);
        } catch (HdHttpResponseException e) {
            L.e(e);
            throw new ServiceException(e.getStatusCode(), e.getMessage(), e);
        }
    }

    /**
     * onPrepare fires once after the playlist is saved, and onTransfered(i, total) fires after
     * each segment is fetched.
     */
    public interface DownloadProgressListener{
        void onPrepare();
        void onTransfered(int num, int count);
    }

}
