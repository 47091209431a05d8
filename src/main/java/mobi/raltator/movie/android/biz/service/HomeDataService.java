/*
 * Loads home-page data and hot search words from the server, or home data from the JSON string
 * cached in the app context, and turns the JSON into ResultSupport models. Both home paths run the
 * same parser, throw ServiceException with the payload's no and msg when no is not 0, and
 * overwrite the cache only after a successful parse. HTTP errors become ServiceException with the
 * status code, and any JSON error becomes ERROR_JSON_PARSER.
 */
package mobi.raltator.movie.android.biz.service;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.raltator.framework.config.HdConfig;
import mobi.raltator.framework.network.HdHttpRequestException;
import mobi.raltator.framework.network.HdHttpResponse;
import mobi.raltator.framework.network.HdHttpResponseException;
import mobi.raltator.framwork.utils.L;
import mobi.raltator.movie.android.HdMovieAppContext;
import mobi.raltator.movie.android.biz.dataobject.HomeDataStucture;
import mobi.raltator.movie.android.biz.dataobject.SearchHotWordBean;
import mobi.raltator.movie.android.biz.dataobject.YunyingDramaBean;
import mobi.raltator.movie.android.biz.dataobject.YunyingMovieBean;
import mobi.raltator.movie.android.biz.exception.ServiceException;
import mobi.raltator.movie.android.biz.result.ResultSupport;
import mobi.raltator.movie.android.utils.JSONUtils;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeDataService extends AbstractService {

    public HomeDataService(Context context) {
        super(context);

        init();
    }

    private void init() {

    }

    /**
     * A cached string that is not a parsable JSON object fails with ERROR_JSON_PARSER.
     */
    public ResultSupport getHomeDataFromCache() throws ServiceException {
        try {
            ResultSupport taskResult = new ResultSupport();

            JSONObject cache = new JSONObject(
                    HdMovieAppContext.getInstance(context).getCacheHomeDatas());
            taskResult = parseHomeDatas(cache);
            if (!taskResult.isSuccess()) {
                // A cached payload whose no is not 0 is rejected with the no and msg it carries.
                throw new ServiceException(getErrorNo(cache), getErrorMsg(cache));
            }
            
            // 成功的情况下，替换缓存的内容
            HdMovieAppContext.getInstance(context).setCacheHomeDatas(cache.toString());

            return taskResult;
        } catch (JSONException e) {
            L.e(e);
            throw new ServiceException(ERROR_JSON_PARSER, e.getMessage(), e);
        }
    }

    /**
     * Requests the URL configured under api.v1.home.datas; the parameter list passed to get is
     * empty, so only what addDefaultParams put in the URL is added.
     */
    public ResultSupport getHomeDataFromServer() throws ServiceException {
        try {
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

            ResultSupport taskResult = new ResultSupport();

            String requestUrl = HdConfig.getInstance().getProperty(
                    "api.v1.home.datas");
            requestUrl = addDefaultParams(requestUrl, true);
            // Request and response failures are caught below and mapped to ServiceException
            // carrying the HTTP status code.
            HdHttpResponse res = httpClient.get(requestUrl, params);
            JSONObject obj = res.asJSONObject();
            taskResult = parseHomeDatas(obj);
            if (!taskResult.isSuccess()) {
                throw new ServiceException(getErrorNo(obj), getErrorMsg(obj));
            }
            
            // 成功的情况下，替换缓存的内容
            HdMovieAppContext.getInstance(context).setCacheHomeDatas(obj.toString());

            return taskResult;
        } catch (HdHttpRequestException e) {
            L.e(e);
            throw new ServiceException(e.getStatusCode(), e.getMessage(), e);
        } catch (HdHttpResponseException e) {
            L.e(e);
            throw new ServiceException(e.getStatusCode(), e.getMessage(), e);
        } catch (JSONException e) {
            L.e(e);
            throw new ServiceException(ERROR_JSON_PARSER, e.getMessage(), e);
        }
    }

    /**
     * Succeeds only when no is 0; any other value, including -1 for a missing field, returns an
     * unsuccessful result with no models and no exception. On success it requires data.dramas and,
     * under data.movies, lunbo.items, hots.items and structure, so a missing key throws
     * JSONException, while title, reason and version fall back to "" or 0.
     */
    private ResultSupport parseHomeDatas(JSONObject obj) throws JSONException {
        ResultSupport taskResult = new ResultSupport();
        int errorNo = getErrorNo(obj);
        if (errorNo == 0) {
            taskResult.setSuccess(true);
            JSONObject json = obj.getJSONObject("data");

            int version = json.optInt("version");

            JSONArray jsonDramas = json.getJSONArray("dramas");
            List<YunyingDramaBean> dramaList = new ArrayList<YunyingDramaBean>();
            for (int j = 0; j < jsonDramas.length(); j++) {
                JSONObject tobj = jsonDramas.getJSONObject(j);
                YunyingDramaBean bean = JSONUtils.parseYunyingDramaJson(tobj);
                dramaList.add(bean);
            }

            JSONObject jsonMovies = json.getJSONObject("movies");
            JSONObject jsonLunbo = jsonMovies.getJSONObject("lunbo");
            String movieRecTitle = jsonLunbo.optString("title");
            String movieRecReason = jsonLunbo.optString("reason");
            JSONArray movieRecItems = jsonLunbo.getJSONArray("items");
            List<YunyingMovieBean> movieRecItemList = new ArrayList<YunyingMovieBean>();
            for (int j = 0; j < movieRecItems.length(); j++) {
                JSONObject tobj = movieRecItems.getJSONObject(j);
                YunyingMovieBean bean = JSONUtils.parseYunyingMovieJson(tobj);
                movieRecItemList.add(bean);
            }
            JSONObject jsonHots = jsonMovies.getJSONObject("hots");
            String movieHotTitle = jsonHots.optString("title");
            JSONArray movieHotItems = jsonHots.getJSONArray("items");
            List<YunyingMovieBean> movieHotList = new ArrayList<YunyingMovieBean>();
            for (int j = 0; j < movieHotItems.length(); j++) {
                JSONObject tobj = movieHotItems.getJSONObject(j);
                YunyingMovieBean bean = JSONUtils.parseYunyingMovieJson(tobj);
                movieHotList.add(bean);
            }
            JSONArray json_structure = jsonMovies.getJSONArray("structure");
            List<HomeDataStucture> movieList = new ArrayList<HomeDataStucture>();
            for (int i = 0; i < json_structure.length(); i++) {
                JSONObject jobj = json_structure.getJSONObject(i);
                HomeDataStucture item = new HomeDataStucture();
                item.title = jobj.optString("title");
                item.target = jobj.optString("target");

                // Each structure entry names another array in movies through its target, e.g.
                // {title:"New", target:"news"} reads movies.news; a target with no matching array
                // throws JSONException and fails the whole parse.
                JSONArray target = jsonMovies.getJSONArray(item.target);
                for (int j = 0; j < target.length(); j++) {
                    JSONObject tobj = target.getJSONObject(j);
                    YunyingMovieBean bean = JSONUtils.parseYunyingMovieJson(tobj);
                    item.dataList.add(bean);
                }
                movieList.add(item);
            }

            // Callers read the models back under these fixed keys; version is stored as a boxed
            // Integer.
            taskResult.setModel("version", version);
            taskResult.setModel("dramas", dramaList);
            taskResult.setModel("movies", movieList);
            taskResult.setModel("movie_rec_title", movieRecTitle);
            taskResult.setModel("movie_rec_reason", movieRecReason);
            taskResult.setModel("movie_rec_items", movieRecItemList);
            taskResult.setModel("movie_hots_title", movieHotTitle);
            taskResult.setModel("movie_hots_items", movieHotList);
        }
        return taskResult;
    }

    /**
     * Requests api.v1.movie.searchhot from the server and, when no is 0, parses data into
     * SearchHotWordBean items stored under beans.
     */
    public ResultSupport getSearchHot(boolean isFromCache) throws ServiceException {
        try {
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

            ResultSupport taskResult = new ResultSupport();

            String requestUrl = HdConfig.getInstance().getProperty(
                    "api.v1.movie.searchhot");
            requestUrl = addDefaultParams(requestUrl, true);
            HdHttpResponse res = httpClient.get(requestUrl, params);
            JSONObject obj = res.asJSONObject();
            int errorNo = getErrorNo(obj);
            if (errorNo == 0) {
                // Success is set before the loop, but a parse failure throws, so callers never
                // receive a successful result without its beans.
                taskResult.setSuccess(true);
                
                // If parsing the array throws, the error is reported as ERROR_JSON_PARSER and the
                // cache keeps what it held.
                JSONArray json = obj.getJSONArray("data");
                List<SearchHotWordBean> beans = new ArrayList<SearchHotWordBean>();
                for (int j = 0; j < json.length(); j++) {
                    JSONObject tobj = json.getJSONObject(j);
                    SearchHotWordBean bean = JSONUtils.parseSearchHotWordJson(tobj);
                    beans.add(bean);
                }
                
                // 成功的情况下，替换缓存的内容
                HdMovieAppContext.getInstance(context).setSearchHotDatas(obj.toString());
                // The cache receives the whole response JSON, not just the data array.
                taskResult.setModel("beans", beans);
            } else {
                // No second read of no here: the value already checked is reused for the
                // exception.
                throw new ServiceException(errorNo, getErrorMsg(obj));
            }
            return taskResult;
        } catch (HdHttpRequestException e) {
            L.e(e);
            throw new ServiceException(e.getStatusCode(), e.getMessage(), e);
        } catch (HdHttpResponseException e) {
            L.e(e);
            throw new ServiceException(e.getStatusCode(), e.getMessage(), e);
        } catch (JSONException e) {
            L.e(e);
            throw new ServiceException(ERROR_JSON_PARSER, e.getMessage(), e);
        }
    }
}
