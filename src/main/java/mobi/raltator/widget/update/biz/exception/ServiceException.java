/*
 * A checked exception that only wraps an underlying cause.
 */
package mobi.raltator.widget.update.biz.exception;

/**
 * 更新服务异常
 */
public class ServiceException extends Exception {
    public ServiceException(Throwable cause) {
        super(cause);
    }
}
