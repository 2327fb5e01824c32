package provider;

/**
 * A query of the notes provider that failed (the database could not answer it).
 */
public class ProviderException extends RuntimeException {

    public ProviderException(String message) {
        super(message);
    }
}
