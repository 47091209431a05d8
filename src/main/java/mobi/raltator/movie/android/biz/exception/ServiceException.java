/*
 * A checked exception that carries an integer error code beside its message; the player copies
 * both into a failed result.
 */
package mobi.raltator.movie.android.biz.exception;

/**
 * 业务服务异常，errorCode为服务端的"no"、HTTP状态码或HdService中的错误常量
 */
public class ServiceException extends Exception {
    /**
     * Fixed at construction; there is no setter.
     */
    private final int errorCode;

    public ServiceException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public ServiceException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
