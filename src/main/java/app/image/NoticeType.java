package app.image;

/**
 * The kind of notice the service attaches to a subscription, kept as the number the service sends
 * (findByValue keeps any number; getValue gives it back for the wire). Compared by value.
 */
public final class NoticeType {

    private final int value;

    private NoticeType(int value) {
        this.value = value;
    }

    public static NoticeType findByValue(int value) {
        return new NoticeType(value);
    }

    public int getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NoticeType && ((NoticeType) o).value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }
}
