package undo;

import android.os.Bundle;

import com.evernote.note.composer.richtext.Views.RichTextBlock;

import logging2.Logger2;

/**
 * Base of one undoable edit. Subclasses write their data through toBundle and restore it with a
 * Bundle constructor that calls the base one.
 */
public abstract class UndoAction {

    protected static final Logger2 LOG = Logger2.forTag(UndoAction.class.getSimpleName());

    protected final ActionType type;

    /**
     * Stays -1 until a subclass sets it. Subclasses treat a negative index as invalid.
     */
    protected int viewIndex = -1;
    
    protected boolean performedByView;

    // last action in a sequence of actions
    protected boolean lastInGroup = false;

    protected long viewId = 0;

    protected boolean mergeable = false; // do consecutive actions of this type always merge together?
    
    
    public static enum ActionType {
        TextReplace,
        GroupAdded,
        GroupRemoved,
        CheckChanged;

        @Override
        public String toString() {
            return name();
        }
    }

    public UndoAction(ActionType type, boolean performedByView, long viewId, boolean bMergeable) {
        this.type = type;
        this.performedByView = performedByView;
        this.viewId = viewId;
        this.mergeable = bMergeable;
    }

    /**
     * Restores the fields written by buildBaseBundle. The type comes from the caller, and
     * mergeable is not read, so it keeps its default of false.
     */
    public UndoAction(ActionType type, Bundle state) {
        this.type = type;
        performedByView = state.getBoolean("SI_ACTION_PERFORMED_BY_VIEW");
        viewIndex = state.getInt("SI_ACTION_VIEW_INDEX");
        viewId = state.getLong("SI_ACTION_VIEW_ID");
        lastInGroup = state.getBoolean("SI_ACTION_LAST_IN_GROUP");
    }

    /**
     * Keys must match those read by the Bundle constructor. SI_ACTION_TYPE is written here but not
     * read back there.
     */
    protected Bundle buildBaseBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("SI_ACTION_TYPE", type.name());
        bundle.putBoolean("SI_ACTION_PERFORMED_BY_VIEW", performedByView);
        bundle.putInt("SI_ACTION_VIEW_INDEX", viewIndex);
        bundle.putLong("SI_ACTION_VIEW_ID", viewId);
        bundle.putBoolean("SI_ACTION_LAST_IN_GROUP", lastInGroup);
        return bundle;
    }

    public abstract Bundle toBundle();

    public ActionType getType() {
        return type;
    }

    public long getViewId() {
        return viewId;
    }
    
    public int getViewIndex() {
        return viewIndex;
    }
    
    /**
     * @return <code>true</code> if data required to apply the action is missing, <code>false</code> otherwise.
     */
    public abstract boolean isInvalid();

    /**
     * By default actions never merge. TextReplaceAction overrides this.
     */
    public boolean canMergeWith(UndoAction other) {
        return false;
    }

    /**
     * @return <code>true</code> if the action has the data it needs to be applied, <code>false</code> otherwise.
     */
    public abstract boolean applyToView(UndoTarget composer);

    /**
     * @return <code>true</code> if the action has the data it needs to be applied, <code>false</code> otherwise.
     */
    public abstract boolean applyToBlock(RichTextBlock block);

    public boolean isPerformedByView() {
        return performedByView;
    }
    

    @Override
    public String toString() {
        return String.format("Undo Action: %s performedByView=%b _viewIndex=%s _bLastInGroup=%b _ViewGroupId=%d",
            type.toString(), performedByView, viewIndex, lastInGroup, viewId);
    }
}
