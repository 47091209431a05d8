/*
 * Checked exception for a response whose status fell outside 2xx, keeping that status for callers
 * to inspect.
 */
package mobi.raltator.framework.network;

/**
 * 服务器返回了非2xx的状态码
 */
public class HdHttpResponseException extends Exception {
    private final int statusCode;

    public HdHttpResponseException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
