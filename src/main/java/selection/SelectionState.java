package selection;

/**
 * The selected (highlighted) state of a list pane: a pane shows its selected item only while it
 * holds the focus, so a pane that shows a selection hears when it gains or loses the focus.
 */
public final class SelectionState {

    private SelectionState() {
    }

    /** A pane that shows a selected item. */
    public interface ActionListener {
        /** focused: the pane now holds the focus and shows its selected item; false hides it. */
        void onFocusChanged(boolean focused);
    }
}
