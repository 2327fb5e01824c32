package undo;

import android.os.Bundle;

import com.evernote.note.composer.richtext.Views.RichTextBlock;

/**
 * Records a block removal. The block's state is saved at construction.
 */
public class GroupRemovedAction extends GroupAction {


    public GroupRemovedAction(int _viewIndex, RichTextBlock _view) {
        super(false, _viewIndex, _view);
    }

    public GroupRemovedAction(Bundle state) {
        super(false, state);
    }
}
