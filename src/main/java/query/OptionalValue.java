package query;

import java.util.NoSuchElementException;

/**
 * A value that may be absent, as read from the first row of a query.
 */
public final class OptionalValue<T> {

    private static final OptionalValue<?> EMPTY = new OptionalValue<>(null);

    private final T value;

    private OptionalValue(T value) {
        this.value = value;
    }

    /**
     * A null value gives the empty instance.
     */
    public static <T> OptionalValue<T> of(T value) {
        return value == null ? empty() : new OptionalValue<>(value);
    }

    @SuppressWarnings("unchecked")
    public static <T> OptionalValue<T> empty() {
        return (OptionalValue<T>) EMPTY;
    }

    public boolean isPresent() {
        return value != null;
    }

    public T get() {
        if (value == null) {
            throw new NoSuchElementException("No value present");
        }
        return value;
    }

    public T orElse(T other) {
        return value != null ? value : other;
    }

    public T orNull() {
        return value;
    }
}
