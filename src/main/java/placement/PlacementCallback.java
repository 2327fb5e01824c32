package placement;

/**
 * Handed with an in-app message to the MessageHost that shows it; the host passes it on to what
 * shows the message (see EvernoteFragmentActivity.show).
 */
public interface PlacementCallback {
}
