/*
 * Base for HTTP-backed services: the constructor builds one HdHttpClient with gzip, a main-thread
 * check and timeout-and-retry enabled, and reads the app's version name and a client name once.
 * Subclasses send requests through the shared httpClient field and pass their URLs through
 * addDefaultParams, which appends those two values as the cv and ct query parameters.
 */
package mobi.raltator.widget.update.controller.service;

import android.content.Context;

import java.util.ArrayList;

import mobi.raltator.framework.config.HdConfig;
import mobi.raltator.framework.network.HdHttpClient;
import mobi.raltator.framework.network.HdHttpRequestException;
import mobi.raltator.widget.update.util.ApkInfoHelper;

import org.apache.http.message.BasicNameValuePair;

/**
 * 服务的父类
 * 
 */
public abstract class AbstractHttpService implements HttpService {
    protected Context context;
    protected HdHttpClient httpClient;

    protected String versionName;
    protected String clientName;

    public AbstractHttpService(Context context) {
        this.context = context;
        if (httpClient == null) {
            httpClient = new HdHttpClient().supportGzip().supportMainThreadCheck().supportTimeoutAndRetry();
        }
        versionName = ApkInfoHelper.getVersionName(context);
        // When the config has no app.client value, the client name falls back to "android", so ct
        // is never sent as null.
        clientName = HdConfig.getInstance().getProperty("app.client");
        if (clientName == null) {
            clientName = "android";
        }
    }

    @Override
    public HdHttpClient getHttpClient() {
        return httpClient;
    }

    public String addDefaultParams(String url) {
        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("cv", versionName));
        params.add(new BasicNameValuePair("ct", clientName));
        try {
            if(url.contains("?")){
                url += "&" + httpClient.buildQueryString(params);
            } else {
                url += "?" + httpClient.buildQueryString(params);
            }
        } catch (HdHttpRequestException e) {
            ;
        }
        return url;
    }
}
