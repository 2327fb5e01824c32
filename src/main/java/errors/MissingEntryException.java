package errors;

/**
 * A lookup met a key that has no entry (a card type without an icon, a pager position or uri path segment
 * without a page). Unchecked, so callers that catch Exception skip the entry and go on.
 */
public class MissingEntryException extends RuntimeException {

    public MissingEntryException() {
        super();
    }

    public MissingEntryException(String message) {
        super(message);
    }
}
