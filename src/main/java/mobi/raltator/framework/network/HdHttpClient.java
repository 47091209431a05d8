/*
 * Fetches URLs with HttpURLConnection and either buffers each 2xx body into an HdHttpResponse or
 * writes it to a file. The support* calls set fields that request and connect read, so they apply
 * to every later call on the same client. request checks the URL and the calling thread, then
 * calls connect once, or twice when timeouts are on. connect sends the default GET, rejects
 * non-2xx statuses and unwraps gzip. I/O failures come out as HdHttpRequestException and bad
 * statuses as HdHttpResponseException.
 */
package mobi.raltator.framework.network;

import android.os.Looper;

import org.apache.http.message.BasicNameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
 * 基于HttpURLConnection的HTTP客户端，各项能力通过support*方法按需开启
 */
public class HdHttpClient {
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 30000;

    private boolean gzip;
    private boolean mainThreadCheck;
    private boolean timeoutAndRetry;

    public HdHttpClient supportGzip() {
        gzip = true;
        return this;
    }

    public HdHttpClient supportMainThreadCheck() {
        mainThreadCheck = true;
        return this;
    }

    public HdHttpClient supportTimeoutAndRetry() {
        timeoutAndRetry = true;
        return this;
    }

    /**
     * "a=1&b=x+y", each name and value URL-encoded as UTF-8.
     */
    public String buildQueryString(List<BasicNameValuePair> params) throws HdHttpRequestException {
        StringBuilder sb = new StringBuilder();
        try {
            for (BasicNameValuePair p : params) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=');
                // A null value becomes an empty string, so a=null gives "a=".
                sb.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new HdHttpRequestException(e.getMessage(), e);
        }
        return sb.toString();
    }

    public HdHttpResponse get(String url) throws HdHttpRequestException, HdHttpResponseException {
        return get(url, null);
    }

    public HdHttpResponse get(String url, List<BasicNameValuePair> params)
            throws HdHttpRequestException, HdHttpResponseException {
        return request(withParams(url, params));
    }

    public void download(String url, String path) throws HdHttpRequestException, HdHttpResponseException {
        download(url, path, false);
    }

    /**
     * Writes the body to path, creating its folder; append keeps what the file already holds.
     */
    public void download(String url, String path, boolean append)
            throws HdHttpRequestException, HdHttpResponseException {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        // The whole body is held in memory before the file is opened, so a failed request leaves
        // the file untouched, though its folder may already have been made.
        byte[] body = request(url).getBody();
        OutputStream out = null;
        try {
            out = new FileOutputStream(file, append);
            out.write(body);
        } catch (IOException e) {
            throw new HdHttpRequestException(e.getMessage(), e);
        } finally {
            close(out);
        }
    }

    private String withParams(String url, List<BasicNameValuePair> params) throws HdHttpRequestException {
        if (params == null || params.isEmpty()) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + buildQueryString(params);
    }

    private HdHttpResponse request(String url) throws HdHttpRequestException, HdHttpResponseException {
        if (url == null) {
            throw new HdHttpRequestException("no url", null);
        }
        // myLooper is null on plain worker threads, so only the main thread itself is refused.
        if (mainThreadCheck && Looper.myLooper() == Looper.getMainLooper()) {
            throw new HdHttpRequestException("network request on the main thread: " + url, null);
        }
        // supportTimeoutAndRetry allows one more attempt after a failed connection or read
        for (int attempt = timeoutAndRetry ? 1 : 2; ; attempt++) {
            // An HdHttpResponseException from connect is not caught here, so a non-2xx status is
            // never retried.
            try {
                return connect(url);
            } catch (IOException e) {
                if (attempt == 2) {
                    throw new HdHttpRequestException(e.getMessage(), e);
                }
            }
        }
    }

    private HdHttpResponse connect(String url) throws IOException, HdHttpResponseException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        InputStream in = null;
        try {
            // Without this the connection keeps HttpURLConnection's default timeouts of 0, which
            // wait indefinitely.
            if (timeoutAndRetry) {
                conn.setConnectTimeout(CONNECT_TIMEOUT);
                conn.setReadTimeout(READ_TIMEOUT);
            }
            if (gzip) {
                conn.setRequestProperty("Accept-Encoding", "gzip");
            }
            // getResponseCode sends the request and reads the status; a 304 or 404, for example,
            // falls outside 200..299 and throws.
            int status = conn.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new HdHttpResponseException(status, "HTTP " + status + " " + url);
            }
            in = conn.getInputStream();
            // Unwraps only when the server reports gzip encoding, whatever was asked for.
            if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
                in = new GZIPInputStream(in);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return new HdHttpResponse(status, out.toByteArray());
        } finally {
            close(in);
            conn.disconnect();
        }
    }

    /**
     * Close failures are dropped so they can't replace the result or the exception already in
     * flight.
     */
    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
