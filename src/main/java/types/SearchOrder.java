package types;

/**
 * The order in which the service returns the notes of a search.
 */
public enum SearchOrder {
    /** Most recently updated first. */
    UPDATED(1),
    /** Best match first. */
    RELEVANCE(2);

    private final int value;

    SearchOrder(int value) {
        this.value = value;
    }

    /** The value sent in the search request. */
    public int getValue() {
        return value;
    }
}
