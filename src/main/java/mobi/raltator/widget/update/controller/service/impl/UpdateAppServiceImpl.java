/*
 * Fetches the update-check URL with the inherited client and maps the JSON reply into a
 * ResultSupport. Default cv and ct parameters are appended first, then the body is parsed and its
 * fields are stored as named models. Request, response and JSON errors all become
 * ServiceException.
 */
package mobi.raltator.widget.update.controller.service.impl;

import android.content.Context;

import java.util.ArrayList;

import mobi.raltator.framework.network.HdHttpRequestException;
import mobi.raltator.framework.network.HdHttpResponse;
import mobi.raltator.framework.network.HdHttpResponseException;
import mobi.raltator.widget.update.biz.exception.ServiceException;
import mobi.raltator.widget.update.biz.result.ResultSupport;
import mobi.raltator.widget.update.controller.service.AbstractHttpService;
import mobi.raltator.widget.update.controller.service.UpdateAppService;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAppServiceImpl extends AbstractHttpService implements UpdateAppService {
    public UpdateAppServiceImpl(Context context) {
        super(context);
    }

	@Override
	public ResultSupport checkNewVersion(String url) throws ServiceException {
        ResultSupport result = new ResultSupport();
        try {
            // Appending cv and ct lets the server see the calling app's version name and client
            // name.
            url = addDefaultParams(url);
            ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            HdHttpResponse response = httpClient.get(url);
            JSONObject json = response.asJSONObject();
            result.setSuccess(true);
            // version, url and updateInfo are required: a missing key or a value of the wrong type
            // throws JSONException, which surfaces as ServiceException.
            result.setModel("version", json.getInt("version")); // version code
            result.setModel("url", json.getString("url")); // download url
            result.setModel("updateInfo", json.getString("updateInfo")); // update info
            // versionName and updateType are optional: absent keys give "" and 1 instead of
            // failing.
            result.setModel("versionName", json.optString("versionName", "")); // version for display
            result.setModel("updateType", json.optInt("updateType", 1)); // update type, 1 installs directly
            return result;
        } catch (HdHttpRequestException e) {
            result.setSuccess(false);
            throw new ServiceException(e);
        } catch (JSONException e) {
            result.setSuccess(false);
            throw new ServiceException(e);
        } catch (HdHttpResponseException e) {
            result.setSuccess(false);
            throw new ServiceException(e);
        }
	}

}
