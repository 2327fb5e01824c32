package messaging;

import placement.PlacementCallback;
import placement.PlacementType;

/**
 * A screen part registered with the comm engine (CommEngine.registerListener) that shows its
 * messages in its own placements (a list's banner and cards) and removes them again.
 */
public interface MessageListener {

    /**
     * Shows the message (its html content) in the placement; false when it could not be shown. The
     * listener reports the outcome with CommEngine.onMessageShown / onMessageNotShown.
     */
    boolean show(PlacementType placement, String html, PlacementCallback callback);

    /** Removes the message shown in the placement; false when none could be removed. */
    boolean dismissMessage(PlacementType placement);
}
