/*
 * Loads rows with note counts from the account's content provider into the cursor managed by
 * AbstractCursorList, optionally narrowed to notes carrying every tag in tagGuids. loadNoteCursor
 * queries baseUri/notecount with the tag selection and an ORDER BY clause from SortOrder, and
 * retries without tags when the filtered result is empty. countNotes then reports the number of
 * rows in that cursor, or asks baseUri/count when no open cursor exists. NotebookEntry is the item
 * type, ordered by title and identified by guid.
 */
package com.evernote.ui.helper;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.evernote.client.Account2;
import com.evernote.publicinterface.ProviderContract;

import java.util.ArrayList;

import logging2.Logger2;

/**
 * Loads entries with their note counts through the content resolver, optionally
 * restricted to notes carrying all of the selected tag GUIDs.
 */

public class TagNoteCountHelper extends AbstractCursorList {

  protected static final Logger2 log = Logger2.forTag(TagNoteCountHelper.class.getSimpleName());
  /**
   * Tag GUIDs that a note must all carry; an empty list means no tag filter.
   */
  protected ArrayList<String> tagGuids;
  /**
   * Set to the container URI in the constructor; both query URIs are built under it.
   */
  protected Uri baseUri;

  public static class NotebookEntry extends AbstractCursorList.SortableItem {

    public String title;
    public String guid;
    public int noteCount;
    public String parentGuid;

    public NotebookEntry(String notebookName, String guid, int countOfNotes, String parentGuid) {
      this.title = notebookName;
      this.guid = guid;
      this.noteCount = countOfNotes;
      this.parentGuid = parentGuid;
    }

    public NotebookEntry() {
    }

    @Override
    public int compareTo(AbstractCursorList.SortableItem another) {
      // Returns 0 for null, for another item type, for an entry with the same guid, or when either
      // title is null. Otherwise it returns the case-insensitive title order.
      if (another == null || !(another instanceof NotebookEntry) || another.equals(this)) {
        return 0;
      }
      NotebookEntry entry = (NotebookEntry) another;
      if (entry.title == null || this.title == null) {
        return 0;
      }
      return this.title.compareToIgnoreCase(entry.title);
    }

    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 1;
      // The hash uses only the guid, matching equals.
      result = prime * result + ((this.guid == null) ? 0 : this.guid.hashCode());
      return result;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (obj == null) {
        return false;
      }
      // The exact class check means a subclass instance never equals a NotebookEntry.
      if (NotebookEntry.class != obj.getClass()) {
        return false;
      }
      NotebookEntry other = (NotebookEntry) obj;
      if (this.guid == null) {
        if (other.guid != null) {
          return false;
        }
      } else if (!this.guid.equals(other.guid)) {
        return false;
      }
      return true;
    }

    @Override
    public String toString() {
      StringBuilder sb = new StringBuilder("title=");
      sb.append(this.title);
      sb.append(" guid=");
      sb.append(this.guid);
      sb.append(" noteCount=");
      sb.append(this.noteCount);
      sb.append(" parentGuid=");
      sb.append(this.parentGuid);
      return sb.toString();
    }
  }


  public TagNoteCountHelper(@NonNull Account2 account) {
    super(account);
    new ArrayList<String>();
    new ArrayList<String>();
    new ArrayList<String>();
    this.tagGuids = new ArrayList<>();
    this.baseUri = ProviderContract.ContainerUris.CONTENT_URI;
  }

  /**
   * Loads the note count cursor with the given sort order. If the tag filtered query
   * returns no rows, the query is repeated without the tag selection.
   */
  public boolean loadNoteCursor(int sortOrder, ListOptions bizList) {
    // closeCursor runs before the sort order is checked, so it runs even when a bad order returns
    // false.
    closeCursor();
    // Only sort codes 1 to 6 have clauses in SortOrder; any other code returns false without
    // querying.
    if (sortOrder < 1 || sortOrder > 6) {
      return false;
    }
    Uri uri = this.baseUri.buildUpon().appendEncodedPath("notecount").build();
    try {
      System.currentTimeMillis();
      this.cursor = account.getProvider().query(uri, null, getTagSelection(), null, SortOrder.getSortClause(sortOrder));
      if (this.cursor != null) {
        // On success, moveToFirst leaves the cursor on its first row.
        if (this.cursor.moveToFirst() && this.cursor.getCount() > 0) {
          log.debug("mCursor()::count=" + this.cursor.getCount() + " coulncount=" + this.cursor.getColumnCount(), null);
          return true;
        }
        this.cursor.close();
        // The backup query passes no selection, so the tag filter is dropped.
        this.cursor = account.getProvider().query(uri, null, null, null, SortOrder.getSortClause(sortOrder));
        if (this.cursor != null && this.cursor.moveToFirst() && this.cursor.getCount() > 0) {
          log.debug("backup query mCursor()::count=" + this.cursor.getCount() + " coulncount=" + this.cursor.getColumnCount(), null);
          return true;
        }
        // With a tag filter, a null or empty backup result counts as a failed load.
        return this.tagGuids == null || this.tagGuids.isEmpty();
      }
    } catch (Exception e) {
      // An exception from either query closes and clears the cursor, logs the error and leads to a
      // false return.
      if (this.cursor != null) {
        this.cursor.close();
        this.cursor = null;
      }
      log.error("createList()::error=" + e.toString(), null);
    }
    return false;
  }

  public int countNotes() {
    // An open cursor already holds the loaded rows, so its count is used without a new query.
    if (this.cursor != null && !this.cursor.isClosed()) {
      try {
        return this.cursor.getCount();
      } catch (Exception e) {
        log.error("getCount() failed mCursor: ", e);
      }
    }
    // The fallback reads one integer from the first column of the first row at baseUri/count, and
    // returns 0 when no row comes back or the query throws.
    Uri uri = this.baseUri.buildUpon().appendPath("count").build();
    int count = 0;
    Cursor cursor = null;
    try {
      cursor = account.getProvider().query(uri, null, null, null, null);
      if (cursor == null || !cursor.moveToFirst()) {
        return 0;
      }
      count = cursor.getInt(0);
      return count;
    } catch (Exception e2) {
      log.error("getCountBySql() : failed ", e2);
      return count;
    } finally {
      // This local cursor is always closed here; the field cursor is left untouched.
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  /**
   * Builds a selection that keeps only notes carrying every tag in {@link #tagGuids}.
   *
   * @return the selection, or an empty string when no tags are selected
   */
  protected String getTagSelection() {
    // Tags A and B give two EXISTS clauses joined by AND, so a note must carry both. Each clause
    // refers to note_tag.note_guid, so the query it is used in must have note_tag in scope.
    if (this.tagGuids != null && !this.tagGuids.isEmpty()) {
      boolean firstGuid = true;
      StringBuilder sb = new StringBuilder();
      for (String tagGuid : this.tagGuids) {
        if (!firstGuid) {
          sb.append(" AND ");
        }
        firstGuid = false;
        sb.append("EXISTS (SELECT * FROM notes as notesub WHERE EXISTS (SELECT * from note_tag as nt WHERE nt.note_guid=guid and nt.tag_guid=")
            .append(DatabaseUtils.sqlEscapeString(tagGuid))
            .append(" AND nt.").append("note_guid").append("=notesub.").append("guid")
            .append(") AND notesub.guid=note_tag.note_guid) ");
      }
      return sb.toString();
    }
    return "";
  }


  @Override
  public String getSubtitle(int position) {
    // Reads column 1 of the row at the given position through getString.
    return getString(position, 1);
  }

  @Override
  public String getSectionName(int position) {
    // Reads column 0 of the row at the given position.
    return getString(position, 0);
  }


  public static class SortOrder {
    /**
     * Codes 1 and 5 sort by name ascending, 2 and 6 by name descending, 3 and 4 by note_count
     * ascending or descending with name as the tie-break, and any other code yields null. Names
     * are upper-cased and compared with the LOCALIZED collation.
     */
    public static String getSortClause(int order) {

      // Only index 3, note_count, is read from this array.
      String[] sort_columns = {"name", "guid", "parent_guid", "note_count"};
      String orderBy = " UPPER (name) COLLATE LOCALIZED DESC";
      switch (order) {
        case 1:
        case 5: {
          orderBy = " UPPER (name) COLLATE LOCALIZED ASC";
          break;
        }
        case 2:
        case 6: {
          break;
        }
        case 3: {
          orderBy = sort_columns[3] + " ASC , UPPER (" + "name" + ") COLLATE LOCALIZED ASC";
          break;
        }
        case 4: {
          orderBy = sort_columns[3] + " DESC , UPPER (" + "name" + ") COLLATE LOCALIZED ASC";
          break;
        }
        default: {
          orderBy = null;
          break;
        }
      }
      return orderBy;
    }
  }


}
