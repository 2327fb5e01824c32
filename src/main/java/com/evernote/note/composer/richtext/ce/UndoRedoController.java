package com.evernote.note.composer.richtext.ce;

import com.evernote.note.composer.richtext.RichTextComposerCe;

import logging2.Logger2;

import undo.UndoCapabilities;

/**
 * Holds the latest undo/redo flags reported by the editor and answers the UndoCapabilities
 * queries.
 */
public class UndoRedoController implements UndoCapabilities
{
    protected static final Logger2 LOG = Logger2.forClass(UndoRedoController.class);

    private boolean undoEnabled;
    private boolean redoEnabled;
    private boolean redoAvailable;
    private boolean undoAvailable;


    private RichTextComposerCe richTextComposer;


    public UndoRedoController(RichTextComposerCe richTextComposer)
    {
        this.richTextComposer = richTextComposer;
    }

    @Override
    public boolean canUndo() {
        // The editor's undo flags: enabled and available (the same answer as canClear).
        return canClear();
    }

    @Override
    public boolean canRedo() {
        // The editor's redo flags: enabled and available (the same answer as isDirty).
        return isDirty();
    }

    @Override
    public boolean canClear() {
        // True only when both the enabled flag and the available flag for undo are set.
        return undoEnabled && undoAvailable;
    }

    @Override
    public boolean isDirty() {
        // True only when both the enabled flag and the available flag for redo are set.
        return redoEnabled && redoAvailable;
    }

    /**
     * Returns true only if the stored value actually changed, so callers can skip redundant
     * updates.
     */
    public boolean setRedoAvailableChanged(boolean redoAvailable) {
        boolean result = this.redoAvailable != redoAvailable;
        this.redoAvailable = redoAvailable;

        return result;
    }

    public void setRedoEnabled(boolean redoEnabled) { this.redoEnabled = redoEnabled; }

    /**
     * Returns true only if the stored value actually changed.
     */
    public boolean setUndoAvailableChanged(boolean undoAvailable) {
        boolean result = this.undoAvailable != undoAvailable;
        this.undoAvailable = undoAvailable;
        return result;
    }

    public void setUndoEnabled(boolean undoEnabled) { this.undoEnabled = undoEnabled; }

    /** The editor's undo (CeWebView's ctrl+Z): the UNDO command goes to the editor. */
    public boolean undo() {
        LOG.debug("doUndo()", null);
        return richTextComposer.undo();
    }

    /** The editor's redo (CeWebView's ctrl+shift+Z): the REDO command goes to the editor. */
    public boolean redo() {
        LOG.debug("doRedo()", null);
        return richTextComposer.redo();
    }
}
