/*
 * On confirmation, removes dialog 2103 and sends a copy of the selected notes to
 * VelviTraNoteRepository.partitionGuids, subscribing a NoteDeleteSubscriber that gets the fragment
 * and two new empty maps.
 */
package com.evernote.ui;

import android.content.DialogInterface;

import com.obnevio.velvitra.dbhelperwrapper.VelviTraNoteRepository;

import java.util.HashMap;

class NoteListRemoveAllClickListener implements DialogInterface.OnClickListener {
    final NoteListFragment fragment;

    NoteListRemoveAllClickListener(NoteListFragment noteListFragment) {
        this.fragment = noteListFragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        this.fragment.betterRemoveDialog(2103);
        NoteListFragment noteListFragment = this.fragment;
        HashMap hashMap = new HashMap<>();
        HashMap hashMap2 = new HashMap<>();
        // A new HashMap is built from selectedNotes, so later changes to the selection do not
        // change the map given to the repository.
        VelviTraNoteRepository.INSTANCE.partitionGuids(new HashMap<>(noteListFragment.selectedNotes))
                .subscribe(new NoteDeleteSubscriber(noteListFragment, hashMap, hashMap2));
    }
}
