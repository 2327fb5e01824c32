package messaging;

import android.app.Activity;

import placement.PlacementCallback;
import placement.PlacementType;

/**
 * A screen that can show the in-app messages of the comm engine in its placements.
 */
public interface MessageHost {

    Activity self();

    /**
     * Shows the message (html content or the name of its template) in the placement; false when the
     * host has no such placement.
     */
    boolean show(PlacementType placement, String html, PlacementCallback callback);

    /**
     * Removes the message shown in the placement; false when the host has no such placement.
     */
    boolean dismissMessage(PlacementType placement);
}
