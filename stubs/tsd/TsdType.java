// Stand-in for the service API's TsdType (user store): which kind of tier selection display the service asks for.
package tsd;

public enum TsdType {
    REGULAR_TSD(1),
    TARGETED_UPSELL(2);

    private final int value;

    TsdType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The constant with this value, or null if there is none.
     */
    public static TsdType findByValue(int value) {
        for (TsdType item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
