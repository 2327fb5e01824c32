// Stand-in for the service API's TsdVariation (user store): the layout variation of the tier selection display.
package tsd;

public enum TsdVariation {
    FULLSCREEN3BUTTONS_DEFAULT(1);

    private final int value;

    TsdVariation(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The constant with this value, or null if there is none.
     */
    public static TsdVariation findByValue(int value) {
        for (TsdVariation item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
