/*
 * Observer that passes each emitted value to one of two fragments, chosen by a selector fixed at
 * construction. Selector 0 binds an EverHubNoteSummary into EverHubNoteEditFragment; any other
 * value passes a MindMapMode to MindMapBlockEditorFragment.
 */
package com.obnevio.everhub.fragment;

import androidx.lifecycle.Observer;

import com.evernote.ui.EvernoteFragment;
import com.obnevio.everhub.bean.EverHubNoteSummary;
import com.obnevio.mindmap.MindMapMode;
import com.obnevio.peltelio.outline.ui.MindMapBlockEditorFragment;

public final class DispatchObserver implements Observer {
  public final int selector;
  public final Object target;

  public DispatchObserver(EvernoteFragment target, int selector) {
    this.selector = selector;
    this.target = target;
  }

  @Override
  public final void onChanged(Object object) {
    // The target and the value are both cast unchecked, so the selector must match both the
    // fragment type and the observed value's type.
    switch(this.selector) {
      case 0:
        EverHubNoteEditFragment.bindSummary((EverHubNoteEditFragment)this.target, (EverHubNoteSummary)object);
        return;
      default:
        MindMapBlockEditorFragment.updateModeSelection((MindMapBlockEditorFragment)this.target, (MindMapMode)object);
        return;
    }
  }
}
