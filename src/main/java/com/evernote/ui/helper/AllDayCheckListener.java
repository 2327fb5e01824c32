/*
 * Handles a long click on a note list item: views without a note-position tag are left unconsumed,
 * others pass the long click to their parent, and errors are logged but still count as consumed.
 */
package com.evernote.ui.helper;

import android.view.View;

import com.obnevio.R;

class AllDayCheckListener implements View.OnLongClickListener {
  AllDayCheckListener(NoteListAdapterSnippet adapter) {}

  @Override
  public boolean onLongClick(View paramView) {
    try {
      Integer integer = (Integer)paramView.getTag(R.integer.note_position);
      if (integer == null)
        return false; 
      View view = (View)paramView.getParent();
      view.performLongClick(); 
    } catch (Exception exception) {
      NoteListAdapterSnippet.LOG.error("fillNoteContent/onLongClick - exception thrown: ", exception);
    } 
    return true;
  }
}
