package com.evernote.ui.note;

/** Holds a reference to a note fragment. */
class FragmentRefHolder implements NoteRestoreTarget {

  /**
   * Only holds the fragment; no members of its own are added.
   */
  final CeNoteFragment fragment;

  FragmentRefHolder(CeNoteFragment fragment) {
    this.fragment = fragment;
  }
}
