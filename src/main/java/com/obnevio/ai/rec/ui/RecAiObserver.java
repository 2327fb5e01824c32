/*
 * Observer that hands each emitted value to one of three receivers chosen by the construction-time
 * id. It casts the target and the value to what that receiver takes.
 */
package com.obnevio.ai.rec.ui;

import androidx.lifecycle.Observer;

import com.obnevio.everhub.fragment.EverHubClipNoteFragment;
import com.obnevio.cyrilin.setting.CyriLinDeleteActivity;

import kotlin.Pair;

public final class RecAiObserver implements Observer {
    public final int id;
    public final Object target;

    public RecAiObserver(Object target, int id) {
        this.id = id;
        this.target = target;
    }

    @Override
    public final void onChanged(Object value) {
        // Id 0 passes a raw kotlin Pair to a RecAiTidyupPage, and the Pair's element types are not
        // checked here; id 1 passes a String to an EverHubClipNoteFragment handler.
        switch (this.id) {
            case 0:
                ((RecAiTidyupPage) this.target).onTidyupResult((Pair) value);
                return;
            case 1:
                EverHubClipNoteFragment.onClipMessageChanged((EverHubClipNoteFragment) this.target, (String) value);
                return;
            // Every other id falls through here, so the target must be an
            // CyriLinDeleteActivity.
            default:
                ((CyriLinDeleteActivity) this.target).onMacReady((String) value);
                return;
        }
    }
}
