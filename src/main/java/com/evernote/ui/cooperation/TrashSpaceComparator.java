/*
 * Orders trashed spaces by the list fragment's sort key, read on each call: key 0 uses
 * lastSyncTime, key 1 lastModifiedTime.
 */
package com.evernote.ui.cooperation;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

import app.note.model.SyncItem;

class TrashSpaceComparator implements Comparator {

  private final CooperationSpaceListTrashFragment owner;

  TrashSpaceComparator(CooperationSpaceListTrashFragment owner) {
    this.owner = owner;
  }

  // Sort key 0 and 1 order by time, newest first; anything else by name
  @Override
  public int compare(Object o1, Object o2) {
    if (owner.getSortKey() == 0) {
      // o2 comes first for newest first: o1 at 200 and o2 at 100 give Long.compare(100, 200) < 0,
      // so o1 sorts ahead.
      return Long.compare(((SyncItem) o2).lastSyncTime, ((SyncItem) o1).lastSyncTime);
    } else if (owner.getSortKey() == 1) {
      return Long.compare(((SyncItem) o2).lastModifiedTime, ((SyncItem) o1).lastModifiedTime);
    } else {
      // Names go ascending under a Chinese-locale Collator rather than by raw char values.
      return Collator.getInstance(
          Locale.CHINA).compare(((SyncItem) o1).name, ((SyncItem) o2).name);
    }
  }
}
