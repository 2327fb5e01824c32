package com.evernote.ui.note;

/**
 * Ignores the emitted value and resets share state using the flag captured at construction.
 */
public final class NoteFragmentFlagConsumer implements io.reactivex.functions.Consumer {
    public final CeNoteFragment fragment;
    public final boolean flag;

    @Override
    public final void accept(Object obj) {
        CeNoteFragment cenotefragment = fragment;
        boolean flag1 = flag;
        int defaultFlag = CeNoteFragment.DEFAULT_FLAG;
        cenotefragment.resetShareState(flag1);
    }



    public NoteFragmentFlagConsumer(CeNoteFragment cenotefragment, boolean flag1) {
        fragment = cenotefragment;
        flag = flag1;
    }

}
