package app.image;

/**
 * What kind of content a related-content entry is.
 */
public enum RelatedContentType {
    NEWS_ARTICLE(1),
    PROFILE_PERSON(2),
    PROFILE_ORGANIZATION(3),
    REFERENCE_MATERIAL(4);

    private final int value;

    RelatedContentType(int value) {
        this.value = value;
    }

    /** The number that stands for this constant on the wire. */
    public int getValue() {
        return value;
    }

    /** The constant sent as this number, or null when none is. */
    public static RelatedContentType findByValue(int value) {
        for (RelatedContentType c : values()) {
            if (c.value == value) {
                return c;
            }
        }
        return null;
    }
}
