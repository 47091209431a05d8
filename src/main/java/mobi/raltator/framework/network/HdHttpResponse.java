/*
 * Immutable pairing of a status and the raw body bytes, decoded only on demand: asString reads the
 * bytes as UTF-8, and asJSONObject parses that text and throws JSONException when it isn't a JSON
 * object.
 */
package mobi.raltator.framework.network;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * 一次成功请求的状态码和响应内容
 */
public class HdHttpResponse {
    private final int statusCode;
    private final byte[] body;

    public HdHttpResponse(int statusCode, byte[] body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public byte[] getBody() {
        // Returns the stored array itself, so a caller's changes show in later calls.
        return body;
    }

    public String asString() {
        try {
            return new String(body, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public JSONObject asJSONObject() throws JSONException {
        return new JSONObject(asString());
    }
}
