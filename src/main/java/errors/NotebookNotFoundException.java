package errors;

/**
 * A notebook guid that the account does not have (no local or remote notebook row for it).
 */
public class NotebookNotFoundException extends Exception {

    public NotebookNotFoundException(String message) {
        super(message);
    }
}
