package undo;

import android.os.Bundle;

import com.evernote.note.composer.richtext.RichTextComposerNative;
import com.evernote.note.composer.richtext.Views.RVGSavedInstance;
import com.evernote.note.composer.richtext.Views.RichTextBlock;

/**
 * Insertion or removal of a block at viewIndex. A removed block's state is saved at construction.
 * An added block's state is captured later by applyToView from the block at that index.
 */
public abstract class GroupAction extends UndoAction {

    private boolean added;

    private RVGSavedInstance savedInstance = null;

    public GroupAction(boolean _bAdded, int _viewIndex, RichTextBlock _view) {
        super((_bAdded) ? ActionType.GroupAdded : ActionType.GroupRemoved, false, _view.getViewGroupId(), false);
        added = _bAdded;
        viewIndex = _viewIndex;
        if (!_bAdded) {
            savedInstance = _view.saveInstanceState();
        }
    }

    public GroupAction(boolean _bAdded, Bundle state) {
        super((_bAdded) ? ActionType.GroupAdded : ActionType.GroupRemoved, state);
        added = _bAdded;
        savedInstance = state.getParcelable("SI_VG_ACTION_SAVED_INSTANCE");
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = buildBaseBundle();
        bundle.putParcelable("SI_VG_ACTION_SAVED_INSTANCE", savedInstance);
        return bundle;
    }

    @Override
    public boolean isInvalid() {
        // Both the index and the saved state are needed, because reinsertion uses savedInstance.
        return viewIndex < 0 || savedInstance == null;
    }

    @Override
    public boolean applyToView(UndoTarget composer) {

        // State is captured only once. A valid action returns immediately.
        if (!isInvalid()) {
            return true;
        }

        if (viewIndex < 0) {
            return false;
        }

        // Only a RichTextComposerNative target is supported; any other type makes the cast throw.
        RichTextComposerNative composerNative = (RichTextComposerNative)composer;
        RichTextBlock view = composerNative.getBlockAt(viewIndex);

        // Returns false when no block exists at viewIndex, and the action stays invalid.
        if (view == null) {
            return false;
        }

        savedInstance = view.saveInstanceState();
        return true;
    }

    @Override
    public boolean applyToBlock(RichTextBlock view) {
        if (!isInvalid()) {
            return true;
        }
        if (viewIndex < 0) {
            return false;
        }

        if (view == null) {
            return false;
        }
        savedInstance = view.saveInstanceState();
        return true;
    }

    protected boolean applyGroupChange(UndoTarget composer, boolean redo) {
        // When redo equals added (redoing a GroupAdded or undoing a GroupRemoved), the saved
        // block is inserted at viewIndex. Otherwise the block at viewIndex is removed.
        if (redo == added) {
            RichTextComposerNative composerNative = (RichTextComposerNative)composer;
            return composerNative.insertGroup(savedInstance, viewIndex);
        } else {
            RichTextComposerNative composerNative = (RichTextComposerNative)composer;
            return composerNative.removeGroup(viewIndex);
        }
    }

    public boolean undo(UndoTarget composer) {

        return applyGroupChange(composer, false);
    }

    public boolean redo(UndoTarget composer) {

        return applyGroupChange(composer, true);
    }

    @Override
    public String toString() {
        String str = super.toString();
        if (savedInstance != null) {
            str += String.format(" viewType=%s", savedInstance.mViewType);
        } else {
            str += String.format(" _savedInstance == null", savedInstance != null);
        }
        return str;
    }
}
