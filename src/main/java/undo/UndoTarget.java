package undo;

/**
 * The editor that undo actions are applied to. The rich text composer of the native editor is the
 * one target (GroupAction casts to it to insert and remove its blocks).
 */
public interface UndoTarget {
}
