package errors;

/**
 * The account's database file has no usable path: the stored path is gone or lies on a storage
 * card that cannot be reached.
 */
public class DbPathException extends Exception {

    public DbPathException() {
        super();
    }

    public DbPathException(String message) {
        super(message);
    }
}
