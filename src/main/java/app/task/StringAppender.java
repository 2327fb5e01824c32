/*
 * Appends value to source, then appends all of source to dest and returns dest's full text. Both
 * builders are changed.
 */
package app.task;

public final class StringAppender {

    public static String appendAndCopy(StringBuilder source, String value, StringBuilder dest) {
        source.append(value);
        dest.append(source.toString());
        return dest.toString();
    }
}
