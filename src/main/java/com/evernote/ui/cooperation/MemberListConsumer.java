package com.evernote.ui.cooperation;

import app.note.model.NoteListItem;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;

class MemberListConsumer implements Consumer {

  private final CooperationSpaceDetailFragment detailFragment;

  MemberListConsumer(CooperationSpaceDetailFragment detailFragment) {
    this.detailFragment = detailFragment;
  }

  @Override
  public void accept(Object o) throws Exception {
    // The space's notes, reloaded after one of this screen's uploads (NOTE_UPLOADED in
    // handleSyncEvent). A null list is ignored, which leaves the previous rows in place.
    List<NoteListItem> spaceNotes = (List<NoteListItem>) o;
    if (spaceNotes != null) {
      // The notes are assigned before refreshList, which rebuilds the rows from this field.
      detailFragment.notes = new ArrayList<>(spaceNotes);
      detailFragment.refreshList();
    }
  }
}
