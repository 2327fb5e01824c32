package edam;

/**
 * The service refused a call because of what the user sent or may do: the error code says why,
 * the parameter names the offending field, when there is one.
 */
public class EDAMUserException extends Exception {

    private ErrorCode errorCode;
    private String parameter;

    public EDAMUserException() {
    }

    public EDAMUserException(ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    @Override
    public String getMessage() {
        return "EDAMUserException(errorCode:" + errorCode + ", parameter:" + parameter + ")";
    }
}
