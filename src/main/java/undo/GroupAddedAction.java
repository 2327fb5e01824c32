package undo;

import android.os.Bundle;

import com.evernote.note.composer.richtext.Views.RichTextBlock;

/**
 * Records a block insertion. Its state is captured later through applyToView.
 */
public class GroupAddedAction extends GroupAction {


    public GroupAddedAction(int _viewIndex, RichTextBlock _view) {
        super(true, _viewIndex, _view);
    }

    public GroupAddedAction(Bundle state) {
        super(true, state);
    }
}
