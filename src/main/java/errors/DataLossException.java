package errors;

/**
 * Reported (not thrown) when the editor hands back content that would lose data if saved, such as
 * a resource without a uri.
 */
public class DataLossException extends RuntimeException {

    public DataLossException(String message) {
        super(message);
    }
}
