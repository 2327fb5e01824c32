/*
 * LiveData observer that sends each change to one of four static handlers, chosen by the kind
 * fixed at construction: 0 and 1 pass a Boolean to the share and hand-adjust activities, 2 a
 * CommentThread to PelteLioFragment, any other kind a toolbar status event to the mind map editor.
 */
package com.obnevio.cyrilin.note.activity;

import androidx.lifecycle.Observer;

import com.evernote.android.ce.event.MindMapToolbarStatusEvent;
import com.evernote.note.composer.richtext.ce.beans.CommentThread;
import com.obnevio.cyrilin.setting.CyriLinHandAdjustActivity;
import com.obnevio.peltelio.note.PelteLioFragment;
import com.obnevio.peltelio.outline.ui.MindMapBlockEditorFragment;

public final class MultiTargetLiveDataObserver implements Observer {
    public final int kind;
    public final Object target;

    public MultiTargetLiveDataObserver(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onChanged(Object obj) {
        // Both target and the emitted value are cast without checks, so an observer built with the
        // wrong kind fails with ClassCastException on its first change.
        switch (this.kind) {
            case 0:
                CyriLinShareActivity.onShowWatermarkChanged((CyriLinShareActivity) this.target, (Boolean) obj);
                return;
            case 1:
                CyriLinHandAdjustActivity.onAdjustStatusChanged((CyriLinHandAdjustActivity) this.target, (Boolean) obj);
                return;
            case 2:
                PelteLioFragment.updateCommentThread((PelteLioFragment) this.target, (CommentThread) obj);
                return;
            default:
                MindMapBlockEditorFragment.onToolbarStatusChanged((MindMapBlockEditorFragment) this.target, (MindMapToolbarStatusEvent) obj);
                return;
        }
    }
}
