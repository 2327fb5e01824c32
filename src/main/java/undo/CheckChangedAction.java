package undo;

import android.os.Bundle;

import com.evernote.note.composer.richtext.Views.RichTextBlock;
import com.evernote.note.composer.richtext.Views.ToDoViewGroup;
import com.evernote.note.composer.richtext.Views.ToDoViewItem;

import logging2.Logger2;

/**
 * Records a to-do item's checked state changing to checkedTo. Only the index is needed, so no view
 * state is captured.
 */
@SuppressWarnings("HardCodedStringLiteral")
public class CheckChangedAction extends UndoAction {

    static {
        Logger2.forTag(CheckChangedAction.class.getSimpleName());
    }

    private boolean checkedTo = false;

    public CheckChangedAction(RichTextBlock view, int nViewIndex, boolean bCheckedTo) {
        super(ActionType.CheckChanged, true, ((ToDoViewItem)view).getViewGroupId(), false);
        checkedTo = bCheckedTo;
        viewIndex = nViewIndex;
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = buildBaseBundle();
        bundle.putBoolean("SI_CHECK_TO", checkedTo);
        return bundle;
    }

    @Override
    public boolean isInvalid() {
        return viewIndex < 0;
    }

    @Override
    public boolean applyToView(UndoTarget composer) {
        return !isInvalid();
    }

    @Override
    public boolean applyToBlock(RichTextBlock view) {
        return !isInvalid();
    }

    public boolean apply(ToDoViewGroup toDoViewGroup) {
        // Returns false and changes nothing when the group already has the target state.
        if (toDoViewGroup.isChecked() == checkedTo) {
            return false;
        }
        toDoViewGroup.setChecked(checkedTo);
        return true;
    }

    public boolean revert(ToDoViewGroup toDoViewGroup) {
        // Reverts only while the group still holds checkedTo, and then flips it to the opposite
        // state.
        if (toDoViewGroup.isChecked() != checkedTo) {
            return false;
        }
        toDoViewGroup.setChecked(!checkedTo);
        return true;
    }

    @SuppressWarnings("nls")
    @Override
    public String toString() {
        return super.toString() + String.format(" toCheckState='%b'", checkedTo);
    }
}
