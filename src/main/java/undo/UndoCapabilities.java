package undo;

/**
 * Reports which undo stack operations are currently possible.
 */
public interface UndoCapabilities {

    boolean canUndo();

    boolean canRedo();

    boolean canClear();
    
    boolean isDirty();
}
