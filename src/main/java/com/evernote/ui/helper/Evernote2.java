/*
 * Sends a click on a note view to the adapter's list fragment, along with the note position stored
 * in the view's tag. Untagged views are ignored, and exceptions are logged instead of propagating.
 */
package com.evernote.ui.helper;

import android.view.View;

import com.obnevio.R;

class Evernote2 implements View.OnClickListener {
  final NoteListAdapterSnippet adapter;

  Evernote2(NoteListAdapterSnippet adapter) {
    this.adapter = adapter;
  }

  @Override
  public void onClick(View paramView) {
    try {
      Integer integer = (Integer)paramView.getTag(R.integer.note_position);
      if (integer == null)
        return;
      adapter.listFragment.onItemSelected(paramView, integer);
    } catch (Exception exception) {
      NoteListAdapterSnippet.LOG.error("fillNoteContent/onClick - exception thrown: ", exception);
    } 
  }
}
