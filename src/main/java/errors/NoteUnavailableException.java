package errors;

import java.io.IOException;

/**
 * The local copy of the note is older than the version the caller needs, so it cannot be opened
 * until sync brings the newer one.
 */
public class NoteUnavailableException extends IOException {

    public NoteUnavailableException(String message) {
        super(message);
    }
}
