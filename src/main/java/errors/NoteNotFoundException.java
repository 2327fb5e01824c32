package errors;

/**
 * The note to open is not in the local database.
 */
public class NoteNotFoundException extends Exception {

    public NoteNotFoundException(String message) {
        super(message);
    }
}
