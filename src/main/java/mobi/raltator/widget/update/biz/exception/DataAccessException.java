/*
 * Checked exception that carries a string error code and an optional argument array alongside the
 * usual message and cause. Constructors without an explicit code set it to "0", except the
 * no-argument one, which leaves it null.
 */
package mobi.raltator.widget.update.biz.exception;

/**
 * 
 * Data access exception
 */
public class DataAccessException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Mutable after construction through setErrorCode, so a thrower can refine the code before
     * throwing.
     */
    private String            errorCode;

    /**
     * Starts null in every constructor and is only set through setArguments, which stores the
     * given array reference as is.
     */
    private Object[]          arguments;

    /**
     * Leaves errorCode null, unlike every other constructor.
     */
    public DataAccessException() {
        super();
    }

    /**
     * constructor
     */
    public DataAccessException(String sErrorMessage) {
        super(sErrorMessage);
        errorCode = "0";
    }

    /**
     * constructor
     */
    public DataAccessException(String sErrorMessage, Throwable throwable) {
        super(sErrorMessage, throwable);
        errorCode = "0";
    }

    /**
     * constructor
     */
    public DataAccessException(String errorCode, String sErrorMessage,
                               Throwable throwable) {
        super(sErrorMessage, throwable);
        this.errorCode = errorCode;
    }

    /**
     * constructor
     */
    public DataAccessException(String errorCode, String sErrorMessage) {
        super(sErrorMessage);
        this.errorCode = errorCode;
    }

    /**
     * constructor
     * 
     * @param throwable
     */
    public DataAccessException(Throwable throwable) {
        super(throwable);
        this.errorCode = "0";
    }

    /**
     * method for getting the errorCode
     * 
     * @return
     */
    public String getErrorCode() {
        return errorCode;
    }

    /**
     * method for setting the errorCode
     * 
     * @param errorCode
     */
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
