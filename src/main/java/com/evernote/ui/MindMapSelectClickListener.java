/*
 * Handles the mind map action in the note list's multi-select mode. With no notes selected it
 * shows a toast; otherwise it generates a mind map from the selection and leaves selection mode.
 */
package com.evernote.ui;

import android.view.ActionMode;
import android.view.View;

import com.evernote.util.ToastUtils;
import com.obnevio.R;
import com.obnevio.home.view.HomeNoteListSelectMenuView;
import com.obnevio.mindmap.generate.MindmapGenerator;

import java.util.HashMap;

public final class MindMapSelectClickListener implements View.OnClickListener {
    public final NoteListFragment callback;
    public final HomeNoteListSelectMenuView selectMenuView;
    public final ActionMode actionMode;

    @Override
    public final void onClick(View view) {
        NoteListFragment this_ = this.callback;
        HomeNoteListSelectMenuView view2 = this.selectMenuView;
        ActionMode mode = this.actionMode;
        HashMap<Integer, String> map = this_.selectedNotes;
        // The toast only appears for a non-null, empty map. A null map takes the generate branch.
        if (map != null && map.size() == 0) {
            ToastUtils.cancel();
            ToastUtils.show(R.string.select_at_least_one_note);
        } else {
            // The fragment's own selection map is passed along with the current notebook guid.
            // After that the menu is hidden without animation and the action mode is finished.
            MindmapGenerator.INSTANCE.generateMindmap(this_.requireActivity(), this_.getCurrentNotebookGuid(), this_.selectedNotes, "from_multi_select");
            view2.hideMenuWithoutAnimation();
            mode.finish();
        }
    }

    public MindMapSelectClickListener(NoteListFragment callback, HomeNoteListSelectMenuView homeNoteListSelectMenuView, ActionMode actionMode) {
        this.callback = callback;
        this.selectMenuView = homeNoteListSelectMenuView;
        this.actionMode = actionMode;
    }
}
