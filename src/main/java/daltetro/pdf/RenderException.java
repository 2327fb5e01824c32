package daltetro.pdf;

/**
 * A checked exception with no fields or message of its own.
 */
public class RenderException extends Exception {
}
