/*
 * Switch listener for the note's character counter. It turns the composer's counter display on or
 * off, stores the choice under key_show_note_counter_components in WithoutAccountPrefs, and tracks
 * a char_count event of switch_on or switch_off.
 */
package com.evernote.ui.note;

import com.evernote.Evernote;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.obnevio.utils.WithoutAccountPrefs;

import java.io.Serializable;

public final class CounterSwitchListener implements CheckedChangeListener, Serializable {
    public final CeNoteFragment.CounterParent parent;

    @Override
    public final void checkedChanged(boolean flag) {
        CeNoteFragment.CounterParent counterparent = parent;
        // Without a composer the toggle is ignored entirely: nothing is displayed, stored or
        // tracked.
        if(counterparent.owner.composer != null) {
            counterparent.owner.composer.commandDispatcher.setDisplayCounter(flag);
            boolean flag1;
            if(flag)
                flag1 = true;
            else
                flag1 = false;
            WithoutAccountPrefs.putBoolean(Evernote.getAppContext(), "key_show_note_counter_components", flag1);
            if(flag)
                counterparent.owner.trackNoteEvent("char_count", "switch_on");
            else
                counterparent.owner.trackNoteEvent("char_count", "switch_off");
        }
    }

    public CounterSwitchListener(CeNoteFragment.CounterParent counterparent) {
        parent = counterparent;
    }

}
