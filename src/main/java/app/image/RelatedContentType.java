package app.image;

/**
 * The kind of content a related-content entry is, kept as the number the service sends
 * (findByValue keeps any number; getValue gives it back for the wire). Compared by value.
 */
public final class RelatedContentType {

    private final int value;

    private RelatedContentType(int value) {
        this.value = value;
    }

    public static RelatedContentType findByValue(int value) {
        return new RelatedContentType(value);
    }

    public int getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RelatedContentType && ((RelatedContentType) o).value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }
}
