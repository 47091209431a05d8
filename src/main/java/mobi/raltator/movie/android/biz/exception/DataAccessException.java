/*
 * Checked exception that carries a string error code and an optional argument array alongside the
 * usual message and cause. Constructors that take a message or cause but no code set the code to
 * "0", and both fields can be replaced later through the setters.
 */
package mobi.raltator.movie.android.biz.exception;

public class DataAccessException extends Exception {
    private String   errorCode;

    private Object[] arguments;

    /**
     * Unlike the other constructors without a code, this one leaves errorCode null.
     */
    public DataAccessException() {
        super();
    }

    public DataAccessException(String message) {
        super(message);
        errorCode = "0";
    }

    public DataAccessException(String message, Throwable cause) {
        super(message, cause);
        errorCode = "0";
    }

    public DataAccessException(String errorCode, String message,
            Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public DataAccessException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public DataAccessException(Throwable cause) {
        super(cause);
        errorCode = "0";
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public Object[] getArguments() {
        return arguments;
    }

    public void setArguments(Object[] arguments) {
        this.arguments = arguments;
    }

}
