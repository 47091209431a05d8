/*
 * Base class for HTTP-backed services. The constructor builds a client with gzip, main-thread
 * checking and timeout with retry, and reads the app's version name and code from the Context.
 * Subclasses pass request URLs through addDefaultParams, then read the response's no and msg
 * fields with getErrorNo and getErrorMsg, which fall back to -1 and "" when a field is absent or
 * unreadable.
 */
package mobi.raltator.movie.android.biz.service;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import mobi.raltator.framework.network.HdHttpClient;
import mobi.raltator.framework.network.HdHttpRequestException;
import mobi.raltator.framwork.utils.ApkUtils;
import mobi.raltator.framwork.utils.DeviceUtils;
import mobi.raltator.framwork.utils.L;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractService implements HdService {
    /** 平台 */
    public static final String    CLIENT        = "android";

    /** 对象为null错误码 */
    public static final int       ERROR_OBJECT_NULL = -2;

    /** JSON格式 */
    public static final String    FORMAT_JSON   = "json";

    /** Context */
    protected Context             context;

    /** HTTP请求类 */
    protected HdHttpClient         httpClient;

    /** 应用版本名称 */
    protected String              versionName;

    /** 应用版本号 */
    protected int                 versionCode;

    /** 返回数据格式 */
    protected String              format;

    /**
     * 构造函数，初始化Service
     * 
     * @param context
     */
    public AbstractService(Context context) {
        this.context = context;
        if(httpClient == null) {
            httpClient = new HdHttpClient()
                    .supportGzip()
                    .supportMainThreadCheck()
                    .supportTimeoutAndRetry();
        }
        versionName = ApkUtils.getVersionName(context);
        versionCode = ApkUtils.getVersionCode(context);
    }

    @Override
    public HdHttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * Appends client, version (if known), cuid and versioncode, plus format when set; if building
     * the query fails, the error is logged and the URL is returned unchanged.
     */
    public String addDefaultParams(String url, boolean isToken) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        // 添加平台信息
        params.add(new BasicNameValuePair("client", CLIENT));
        // 添加版本号
        if(!TextUtils.isEmpty(versionName)) {
            params.add(new BasicNameValuePair("version", versionName));
        }
        // 添加设备标识信息
        params.add(new BasicNameValuePair("cuid", DeviceUtils.getUID(context) + ""));
        // 添加版本号Code
        params.add(new BasicNameValuePair("versioncode", versionCode + ""));
        // 返回数据格式
        if (!TextUtils.isEmpty(format)) {
            // format only decides whether the parameter is sent; any non-empty value sends json.
            params.add(new BasicNameValuePair("format", FORMAT_JSON));
        }
        try {
            // Picks the joiner from the URL, e.g. ".../home?a=1" gets "&client=android&..." while
            // ".../home" gets "?client=android&...".
            if (url.contains("?")) {
                url = url + "&" + httpClient.buildQueryString(params);
            } else {
                url = url + "?" + httpClient.buildQueryString(params);
            }
        } catch (HdHttpRequestException e) {
            L.e(e);
        }
        return url;
    }

    public String addDefaultParams(String url) {
        return addDefaultParams(url, false);
    }

    /**
     * Callers treat only 0 as success, so the -1 returned for a missing or non-integer no counts
     * as failure.
     */
    public int getErrorNo(JSONObject object) {
        if(object.has("no")) {
            try {
                return object.getInt("no");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    public String getErrorMsg(JSONObject object) {
        if(object.has("msg")) {
            try {
                return object.getString("msg");
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }
}
