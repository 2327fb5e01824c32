/*
 * Runs one of four static fragment actions, chosen by kind, so a single Runnable class can be
 * posted from several unrelated screens with its target captured.
 */
package com.evernote.task.ui.fragment;

import com.evernote.ui.NewNoteFragment;
import com.obnevio.cyrilin.excerpt.fragment.EMExcerptListFragment;
import com.obnevio.calrazo.ui.detail.CalraZoDeviceDetailFragment;


public final class DispatchRunnable implements Runnable {

    // Selects which target action this shared runnable performs.
    public final int kind;
    public final Object target;

    public DispatchRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // Kinds 0 to 3 open the task detail priority picker, run smart tags on a new note, clear
        // the excerpt list adapter and save device material, in that order. Any other kind does
        // nothing. The target must match the kind's fragment type, or the cast throws.
        switch (kind) {
            case 0:
                TaskDetailFragment.showTitlePriorityPicker((TaskDetailFragment) target);
                return;
            case 1:
                NewNoteFragment.runSmartTags((NewNoteFragment) target);
                return;
            case 2:
                EMExcerptListFragment.clearAdapter((EMExcerptListFragment) target);
                return;
            case 3:
                CalraZoDeviceDetailFragment.saveMaterial((CalraZoDeviceDetailFragment) target);
                return;
        }
    }

}
