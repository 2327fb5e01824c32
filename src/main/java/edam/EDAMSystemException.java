package edam;

/**
 * The service failed a call on its side (a shard down, a rate limit): the error code says why,
 * the message gives the service's text.
 */
public class EDAMSystemException extends Exception {

    private ErrorCode errorCode;
    private String message;

    public EDAMSystemException() {
    }

    public EDAMSystemException(ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String getMessage() {
        return "EDAMSystemException(errorCode:" + errorCode + ", message:" + message + ")";
    }
}
