package placement;

/**
 * Where an in-app message of the comm engine is shown: a banner over a list, a card in a list, or
 * a full screen of its own. The value goes into intents (EXTRA_PLACEMENT).
 */
public enum PlacementType {
    BANNER(1),
    CARD(2),
    FULLSCREEN(3);

    private final int value;

    PlacementType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
