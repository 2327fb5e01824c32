/*
 * Observer that routes each emitted value to one of three static handlers, picked by the id fixed
 * at construction. It casts both the stored target and the value to the types that handler needs.
 */
package com.obnevio.ai.preview.fragment;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.obnevio.cyrilin.excerpt.fragment.EMExcerptSyncFragment;
import com.obnevio.peltelio.comment.dialog.SingleThreadDialog;

public final class PreviewFragmentObserver implements Observer {
    public final int id;
    public final Object target;

    public PreviewFragmentObserver(Fragment fragment, int id) {
        this.id = id;
        this.target = fragment;
    }

    @Override
    public final void onChanged(Object value) {
        // Id 0 expects a String for a StartAIPreviewGuideFragment, id 1 an Integer for an
        // EMExcerptSyncFragment, and any other id a String for a SingleThreadDialog; a target of
        // the wrong type throws ClassCastException on the first change.
        switch (this.id) {
            case 0:
                StartAIPreviewGuideFragment.onErrorMessageChanged((StartAIPreviewGuideFragment) this.target, (String) value);
                return;
            case 1:
                EMExcerptSyncFragment.onSyncStateChanged((EMExcerptSyncFragment) this.target, (Integer) value);
                return;
            default:
                SingleThreadDialog.onActionMessageChanged((SingleThreadDialog) this.target, (String) value);
                return;
        }
    }
}
