package storage;

/**
 * A database write was asked for without its table, or with a where clause but no arguments.
 */
public class InvalidQueryException extends Exception {

    public InvalidQueryException() {
        super("Invalid query: table missing, or where clause without arguments");
    }
}
