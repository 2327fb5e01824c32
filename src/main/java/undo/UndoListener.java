package undo;

/**
 * Listens to undo actions inserted to the undo stack
 */
public interface UndoListener {

    /**
     * Called when an action is pushed onto the undo stack.
     */
    boolean onActionAdded(UndoAction action);

    boolean onActionRemoved(UndoAction action);
}
