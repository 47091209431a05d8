/*
 * Checked exception carrying a message, a cause and a status code; the two-argument form stores -1
 * as the status.
 */
package mobi.raltator.framework.network;

/**
 * 请求未能完成：参数错误、网络不可达、主线程调用等
 */
public class HdHttpRequestException extends Exception {
    private final int statusCode;

    public HdHttpRequestException(String message, Throwable cause) {
        this(-1, message, cause);
    }

    public HdHttpRequestException(int statusCode, String message, Throwable cause) {
        super(message, cause);
        this.statusCode = statusCode;
    }

    /**
     * The HTTP status when a response arrived, otherwise -1.
     */
    public int getStatusCode() {
        return statusCode;
    }
}
