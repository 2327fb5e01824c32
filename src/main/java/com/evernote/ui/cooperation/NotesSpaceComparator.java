/*
 * Orders a cooperation space's notes by the sort key the notes fragment holds, which is read again
 * on every comparison.
 */
package com.evernote.ui.cooperation;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

import app.note.model.NoteListItem;

class NotesSpaceComparator implements Comparator {

  private final CooperationSpaceNotesFragment owner;

  NotesSpaceComparator(CooperationSpaceNotesFragment owner) {
    this.owner = owner;
  }

  // Sort order 0 and 1 order by time, newest first; anything else by title
  @Override
  public int compare(Object o1, Object o2) {
    NoteListItem left = (NoteListItem) o1;
    NoteListItem right = (NoteListItem) o2;
    // Arguments are swapped for newest first: left 200, right 100 gives Long.compare(100, 200) <
    // 0, so left sorts ahead.
    if (owner.getSortKey() == 0) {
      return Long.compare(right.updateTime, left.updateTime);
    } else if (owner.getSortKey() == 1) {
      return Long.compare(right.createTime, left.createTime);
    } else {
      // Titles go ascending under a Chinese-locale Collator rather than by raw char values.
      return Collator.getInstance(
          Locale.CHINA).compare(left.title, right.title);
    }
  }
}
