/*
 * Reads and changes one account's personal and linked-notebook tags in the local SQLite store. It
 * works partly through the account's content providers and partly through raw SQL on the account's
 * database. forAccount picks the implementation: an active account gets a DbTagUtil bound to it,
 * and any other account gets the shared NO_OP object. The list methods join a fixed SQL prefix
 * from this class to an ORDER BY body from sortOrderClause, then hand the open cursor to the
 * caller inside a TagTreeCursor. The conflict and expunge methods move or drop note-to-tag links
 * before they remove a tag row.
 */
package com.evernote.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.client.Account2;
import com.evernote.client.EvernoteService;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.util.AccountUtils;
import com.evernote.util.LikeEscaper;

import query.Converter;
import io.reactivex.Single;
import logging2.Logger2;
import app.clicklisteners.TagTreeCursor;
import app.util.CommonUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public abstract class TagUtil {
  protected static final Logger2 LOG = Logger2.forTag(TagUtil.class.getSimpleName());
  /**
   * The first four query fields end in "ORDER BY " and are incomplete until sortOrderClause's
   * result is appended. tagsBaseQuery and linkedTagsBaseQuery stop before GROUP BY, so callers add
   * their own filters, grouping and ordering. The two subquery fields are WHERE fragments with one
   * placeholder each.
   */
  private static final String linkedTagsQuery;
  private static final String linkedTagsFilteredQuery;
  private static final String allTagsUnionQuery;
  private static final String allTagsFilteredQuery;
  private static final String tagsBaseQuery;
  private static final String noteTagSubquery;
  private static final String linkedTagsBaseQuery;
  private static final String linkedNoteTagSubquery;
  /**
   * Single shared instance for inactive accounts; it holds no state, so one object serves every
   * caller.
   */
  private static final TagUtil NO_OP;

  static {
    // Lists tags from linked notebooks with sync_mode 1 or 2 whose business_id equals the one
    // bound argument, each with tag_type 3. The derived table t collapses linked_tags_table rows
    // that share a guid, so each link joins one name, and t.guid IS NOT NULL drops links whose tag
    // row is missing. note_count adds 1 only for joined notes whose is_active is '1'.
    linkedTagsQuery = "SELECT 3 AS tag_type, t.name as tname,t.guid AS \"guid\", t.parent_guid,  SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\", remote_notebooks.notebook_guid FROM linked_note_tag LEFT JOIN remote_notebooks ON remote_notebooks.guid=linked_note_tag.linked_notebook_guid LEFT JOIN (SELECT name,guid,parent_guid FROM linked_tags_table GROUP BY guid) t ON tag_guid= t.guid LEFT JOIN linked_notes ON linked_notes.guid=linked_note_tag.note_guid WHERE remote_notebooks.sync_mode IN(2,1) AND remote_notebooks.business_id=? AND t.guid IS NOT NULL GROUP BY linked_note_tag.tag_guid ORDER BY ";
    // Same as linkedTagsQuery plus a LIKE on the tag name with backslash as the escape character.
    // Arguments bind in order: business id, then name pattern.
    linkedTagsFilteredQuery = "SELECT 3 AS tag_type, t.name as tname,t.guid AS \"guid\", t.parent_guid,  SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\", remote_notebooks.notebook_guid FROM linked_note_tag LEFT JOIN remote_notebooks ON remote_notebooks.guid=linked_note_tag.linked_notebook_guid LEFT JOIN (SELECT name,guid,parent_guid FROM linked_tags_table GROUP BY guid) t ON tag_guid= t.guid LEFT JOIN linked_notes ON linked_notes.guid=linked_note_tag.note_guid WHERE remote_notebooks.sync_mode IN(2,1) AND remote_notebooks.business_id=? AND t.guid IS NOT NULL AND tname LIKE ? ESCAPE '\\' GROUP BY linked_note_tag.tag_guid  ORDER BY ";
    // Unions personal tags (tag_type 1, nb_guid NULL) with linked tags (tag_type 2) from notebooks
    // whose business_id is NULL or differs from the bound argument. The outer SELECT lets the
    // appended ORDER BY sort the combined rows. The notes filter sits in the LEFT JOIN's ON
    // clause, so it only limits which notes join and are counted. A compound SELECT takes column
    // names from its first branch, so the linked notebook guid is read under nb_guid.
    allTagsUnionQuery = "SELECT * from ( SELECT 1 as tag_type,name as tname, tags_table.guid AS \"guid\", parent_guid,  SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\",  NULL AS nb_guid FROM tags_table LEFT JOIN note_tag ON tag_guid=tags_table.guid LEFT JOIN notes ON notes.guid=note_guid AND "
        + NoteQueryHelper.notesOutsideActiveVelvitraFilter
        + " GROUP BY tags_table.guid UNION ALL  SELECT 2 as tag_type,t.name as tname,t.guid AS \"guid\", t.parent_guid,  SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\", remote_notebooks.notebook_guid FROM linked_note_tag LEFT JOIN remote_notebooks ON remote_notebooks.guid=linked_note_tag.linked_notebook_guid LEFT JOIN (SELECT name,guid,parent_guid FROM linked_tags_table GROUP BY guid) t ON tag_guid= t.guid LEFT JOIN linked_notes ON linked_notes.guid=linked_note_tag.note_guid WHERE (remote_notebooks.sync_mode IN(2,1) AND remote_notebooks.business_id IS NULL AND t.guid IS NOT NULL) OR (remote_notebooks.sync_mode IN(2,1) AND remote_notebooks.business_id!= ? AND t.guid IS NOT NULL) GROUP BY linked_note_tag.tag_guid ) ORDER BY ";
    // Filtered form of the union with three placeholders, bound as name pattern, business id, name
    // pattern. Here the personal half filters by name in a WHERE clause before grouping.
    allTagsFilteredQuery = "SELECT * from ( SELECT 1 as tag_type,name as tname, tags_table.guid AS \"guid\", parent_guid,  SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\",  NULL AS nb_guid FROM tags_table LEFT JOIN note_tag ON tag_guid=tags_table.guid LEFT JOIN notes ON notes.guid=note_guid WHERE tname LIKE ? ESCAPE '\\' GROUP BY tags_table.guid UNION ALL  SELECT 2 as tag_type,t.name as tname,t.guid AS \"guid\", t.parent_guid,  SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\", remote_notebooks.notebook_guid FROM linked_note_tag LEFT JOIN remote_notebooks ON remote_notebooks.guid=linked_note_tag.linked_notebook_guid LEFT JOIN (SELECT name,guid,parent_guid FROM linked_tags_table GROUP BY guid) t ON tag_guid= t.guid LEFT JOIN linked_notes ON linked_notes.guid=linked_note_tag.note_guid WHERE remote_notebooks.sync_mode IN(2,1) AND (remote_notebooks.business_id IS NULL OR remote_notebooks.business_id!= ?) AND t.guid IS NOT NULL  AND tname LIKE ? ESCAPE '\\' GROUP BY linked_note_tag.tag_guid ) ORDER BY ";
    // Personal tags with their note counts, with no WHERE, GROUP BY or ORDER BY yet. Because of
    // the LEFT JOINs, a tag without notes still yields a row whose is_active is NULL, which the
    // CASE turns into 0. Example: a tag on three notes with is_active '1', '1', '0' gets
    // note_count 2 once grouped.
    tagsBaseQuery = "SELECT 1 as tag_type,name as tname, tags_table.guid AS \"guid\", parent_guid,  SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\",  NULL AS nb_guid FROM tags_table LEFT JOIN note_tag ON tag_guid=tags_table.guid LEFT JOIN notes ON notes.guid=note_guid";
    // Keeps note_tag rows whose note also carries the bound tag. ANDing one copy per tag guid
    // narrows the rows to notes carrying every one of those tags.
    noteTagSubquery = "note_tag.note_guid IN ( SELECT sub_note_tag.note_guid FROM note_tag AS sub_note_tag  WHERE sub_note_tag.tag_guid=? )";
    // Linked counterpart of tagsBaseQuery, except that it already ends inside a WHERE clause.
    // Callers therefore continue with " AND ..."; it has no business_id filter and no placeholder.
    linkedTagsBaseQuery = "SELECT 3 AS tag_type, t.name as tname,t.guid AS \"guid\", t.parent_guid,  SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\", remote_notebooks.notebook_guid FROM linked_note_tag LEFT JOIN remote_notebooks ON remote_notebooks.guid=linked_note_tag.linked_notebook_guid LEFT JOIN (SELECT name,guid,parent_guid FROM linked_tags_table GROUP BY guid) t ON tag_guid= t.guid LEFT JOIN linked_notes ON linked_notes.guid=linked_note_tag.note_guid WHERE remote_notebooks.sync_mode IN(2,1) AND t.guid IS NOT NULL";
    linkedNoteTagSubquery = "linked_note_tag.note_guid IN ( SELECT sub_note_tag.note_guid FROM linked_note_tag AS sub_note_tag  WHERE sub_note_tag.tag_guid=? )";
    // Every override logs and returns null, false or nothing, so callers of the list methods get
    // null here rather than an empty TagTreeCursor. countTags alone returns without logging, as a
    // Single of 0.
    NO_OP = new TagUtil() {
      @Override
      public String getTagName(String guid, boolean linked) {
        TagUtil.LOG.debug("Called on no-op tag util",  null);
        return null;
      }

      @Override
      public void sendUpdateTagsIntent(Context context, String guid, ArrayList<String> oldTagNames, ArrayList<String> newTagNames, String linkedNotebookGuid) {
        TagUtil.LOG.debug("Called on no-op tag util",  null);
      }

      @Override
      public boolean isTagDirty(String tagGuid, boolean linked) {
        TagUtil.LOG.debug("Called on no-op tag util",  null);
        return false;
      }

      @Override
      public void expungeTag(String tagGuid) throws Exception {
        TagUtil.LOG.debug("Called on no-op tag util",  null);
      }

      @Override
      public boolean renameTag(String guid, String name) throws Exception {
        TagUtil.LOG.debug("Called on no-op tag util", null);
        return false;
      }

      @Override
      public void setNoteLinkedNotebook(String noteGuid, String linkedNotebookGuid) {
        TagUtil.LOG.debug("Called on no-op tag util",  null);
      }

      @Override
      public void handleTagConflict(String guid, String conflictingGuid) throws Exception {
        TagUtil.LOG.debug("Called on no-op tag util", null);
      }

      @Override
      public void handleLinkedTagConflict(String guid, String conflictingGuid, String linkedNotebookGuid, boolean linked) throws Exception {
        TagUtil.LOG.debug("Called on no-op tag util", null);
      }

      @Override
      public boolean tagNameExists(String name, boolean includeNotebookTags) throws Exception {
        TagUtil.LOG.debug("Called on no-op tag util", null);
        return false;
      }

      @Override
      public boolean tagGuidExists(String guid, boolean linked) {
        TagUtil.LOG.debug("Called on no-op tag util", null);
        return false;
      }

      @Override
      public void expungeUnusedLinkedTag(String guid, String linkedNotebookGuid, boolean linked) {
        TagUtil.LOG.debug("Called on no-op tag util", null);
      }

      @Override
      public void expungeUnusedTag(String guid) {
        TagUtil.LOG.debug("Called on no-op tag util", null);
      }

      @Override
      public String findTagGuidByName(String name) {
        TagUtil.LOG.debug("Called on no-op tag util", null);
        return null;
      }

      @Override
      public String findCleanLinkedTagGuid(String tagName, String linkedNotebookGuid, boolean linked) {
        TagUtil.LOG.debug("Called on no-op tag util", null);
        return null;
      }

      @Override
      public TagTreeCursor listLinkedTags(int orderFlags) throws Exception {
        TagUtil.LOG.debug("Called on no-op tag util", null);
        return null;
      }

      @Override
      @Nullable
      public TagTreeCursor listTagsFiltered(@NonNull String constraint, int orderFlags, boolean linked, boolean startsWith) throws Exception {
        TagUtil.LOG.debug("Called on no-op tag util", null);
        return null;
      }

      @Override
      public TagTreeCursor listLinkedTagsForNotes(Collection<String> guids, int orderFlags) throws Exception {
        TagUtil.LOG.debug("Called on no-op tag util", null);
        return null;
      }

      @Override
      public TagTreeCursor listTagsForNotes(Collection<String> guids, int orderFlags) throws Exception {
        TagUtil.LOG.debug("Called on no-op tag util", null);
        return null;
      }

      @Override
      public TagUtil.NotebookInfo getNotebookInfo(String linkedNotebookTagGuid) {
        TagUtil.LOG.debug("Called on no-op tag util", null);
        return null;
      }

      @Override
      public TagTreeCursor listAllTags(int orderFlags) throws Exception {
        TagUtil.LOG.debug("Called on no-op tag util", null);
        return null;
      }

      @Override
      @NonNull
      public Single<Integer> countTags(boolean linked) {
        return Single.just(0);
      }

      @Override
      public List<String> listTagGuidsForNote(String noteGuid, boolean linked) {
        TagUtil.LOG.debug("Called on no-op tag util", null);
        return null;
      }
    };
  }

  /**
   * Package-level access to the personal base query. Because it has no WHERE clause, appended
   * filters must begin with " WHERE".
   */
  static String getTagsBaseQuery() {
    return tagsBaseQuery;
  }

  /**
   * Returns a new DbTagUtil on each call for an active account, so its synchronized methods
   * serialize only the calls made through that same instance.
   */
  public static TagUtil forAccount(@NonNull Account2 account) {
    return account.isActive() ? new TagUtil.DbTagUtil(account) : NO_OP;
  }

  public abstract String getTagName(String tagGuid, boolean linked);

  public abstract void sendUpdateTagsIntent(Context context, String guid, ArrayList<String> oldTagNames, ArrayList<String> newTagNames, String linkedNotebookGuid);

  public abstract boolean isTagDirty(String tagGuid, boolean linked);

  public abstract void expungeTag(String tagGuid) throws Exception;

  public abstract boolean renameTag(String guid, String name) throws Exception;

  public abstract void setNoteLinkedNotebook(String noteGuid, String linkedNotebookGuid);

  public abstract void handleTagConflict(String guid, String conflictingGuid) throws Exception;

  public abstract void handleLinkedTagConflict(String guid, String conflictingGuid, String linkedNotebookGuid, boolean linked) throws Exception;

  public abstract boolean tagNameExists(String name, boolean includeNotebookTags) throws Exception;

  public abstract boolean tagGuidExists(String guid, boolean linked);

  public abstract void expungeUnusedLinkedTag(String tagGuid, String linkedNotebookGuid, boolean linked);

  public abstract void expungeUnusedTag(String tagGuid);

  public abstract String findTagGuidByName(String tagName);

  public abstract String findCleanLinkedTagGuid(String tagName, String linkedNotebookGuid, boolean linked);

  public abstract TagTreeCursor listLinkedTags(int orderFlags) throws Exception;

  @Nullable
  public abstract TagTreeCursor listTagsFiltered(@NonNull String constraint, int orderFlags, boolean includeNotebookTags,
                                                 boolean startsWith) throws Exception;

  public abstract TagTreeCursor listLinkedTagsForNotes(Collection<String> tagGuids, int orderFlags) throws Exception;

  public abstract TagTreeCursor listTagsForNotes(Collection<String> tagGuids, int orderFlags) throws Exception;

  public abstract TagUtil.NotebookInfo getNotebookInfo(String linkedNotebookTagGuid);

  public abstract TagTreeCursor listAllTags(int orderFlags) throws Exception;

  @NonNull
  public abstract Single<Integer> countTags(boolean linked);

  public abstract List<String> listTagGuidsForNote(String noteGuid, boolean linked);

  /**
   * Implementation tied to one account. In the code below, reads go through getNotesProvider or
   * the database directly, updates through getTimeProvider, and deletes through getSyncStatus.
   */
  private static class DbTagUtil extends TagUtil {
    private Account2 account;

    private DbTagUtil(Account2 account) {
      this.account = account;
    }

    /**
     * Maps orderFlags to an ORDER BY body: 1 and 3 sort by upper-cased name with LOCALIZED
     * collation, and 2 sorts by note_count, highest first. Any other value throws. The list
     * methods call this while building their SQL, so a bad flag fails before any query or
     * transaction starts.
     */
    private static String sortOrderClause(int orderFlags) {
      String nameSort = "UPPER (tname) COLLATE LOCALIZED ASC";
      String countSort = "note_count DESC";
      switch(orderFlags) {
        case 1:
        case 3:
          return nameSort;
        case 2:
          return countSort;
        default:
          throw new RuntimeException("invalid sort filter");
      }
    }

    @Override
    public String getTagName(String tagGuid, boolean linked) {
      Cursor cursor = null;

      String name;
      try {
        if (linked) {
          cursor = this.account.getNotesProvider().query(ProviderContract.LinkedTags.CONTENT_URI, new String[]{"name"}, "guid=?", new String[]{tagGuid}, (String)null);
        } else {
          cursor = this.account.getNotesProvider().query(ProviderContract.Tags.CONTENT_URI, new String[]{"name"}, "guid=?", new String[]{tagGuid}, (String)null);
        }

        if (cursor == null || !cursor.moveToFirst()) {
          return null;
        }

        name = cursor.getString(0);
      } catch (Exception e) {
        TagUtil.LOG.error("Exception while querying for getTagName", e);
        return null;
      } finally {
        if (cursor != null) {
          cursor.close();
        }

      }

      return name;
    }

    @Override
    public void sendUpdateTagsIntent(Context context, String guid, ArrayList<String> oldTagNames, ArrayList<String> newTagNames, String linkedNotebookGuid) {
      Intent intent = new Intent("com.obnevio.action.UPDATE_NOTE_TAGS");
      AccountUtils.accountManager().putAccount(intent, this.account);
      intent.putExtra("guid", guid);
      intent.putStringArrayListExtra("old_tag_list", oldTagNames);
      intent.putStringArrayListExtra("new_tag_list", newTagNames);
      if (linkedNotebookGuid != null) {
        intent.putExtra("linked_notebook_guid", linkedNotebookGuid);
      }

      EvernoteService.enqueueJob(intent);
    }

    @Override
    public boolean isTagDirty(String tagGuid, boolean linked) {
      Cursor cursor = null;

      boolean isDirty;
      try {
        if (linked) {
          cursor = this.account.getNotesProvider().query(ProviderContract.LinkedTags.CONTENT_URI, new String[]{"dirty"}, "guid=?", new String[]{tagGuid}, (String)null);
        } else {
          cursor = this.account.getNotesProvider().query(ProviderContract.Tags.CONTENT_URI, new String[]{"dirty"}, "guid=?", new String[]{tagGuid}, (String)null);
        }

        if (cursor == null || !cursor.moveToFirst()) {
          return false;
        }

        isDirty = cursor.getInt(0) > 0;
      } catch (Exception e) {
        TagUtil.LOG.error("Exception while querying for dirty tag", e);
        return false;
      } finally {
        if (cursor != null) {
          cursor.close();
        }

      }

      return isDirty;
    }

    @Override
    public void expungeTag(String tagGuid) throws Exception {
      SQLiteDatabase db = this.account.getDatabase().getWritableDatabase();
      db.beginTransaction();

      try {
        db.delete("note_tag", "tag_guid=? ", new String[]{tagGuid});
        ContentValues values = new ContentValues();
        values.put("parent_guid", (String)null);
        values.put("dirty", true);
        db.update("tags_table", values, "parent_guid=? ", new String[]{tagGuid});
        db.delete("tags_table", "guid=? ", new String[]{tagGuid});
        db.setTransactionSuccessful();
      } finally {
        db.endTransaction();
      }

    }

    @Override
    public boolean renameTag(String guid, String name) throws Exception {
      SQLiteDatabase db = this.account.getDatabase().getWritableDatabase();
      boolean found = false;
      Cursor cursor = null;

      try {
        cursor = db.query("tags_table", new String[]{"name"}, "guid=?", new String[]{guid}, (String)null, (String)null, (String)null);
        if (cursor == null || !cursor.moveToFirst()) {
          return found;
        }

        ContentValues values = new ContentValues();
        values.put("dirty", true);
        values.put("name", name);
        this.account.getTimeProvider().update(ProviderContract.Tags.CONTENT_URI, values, "guid=?", new String[]{guid});
        found = true;
      } finally {
        if (cursor != null) {
          cursor.close();
        }

      }

      return found;
    }

    @Override
    public void setNoteLinkedNotebook(String noteGuid, String linkedNotebookGuid) {
      ContentValues values = CommonUtils.INSTANCE.newContentValues("linked_notebook_guid", linkedNotebookGuid);
      this.account.getTimeProvider().update(ProviderContract.LinkedNoteTag.CONTENT_URI, values, "note_guid=?", new String[]{noteGuid});
    }

    @Override
    public void handleTagConflict(String guid, String conflictingGuid) throws Exception {
      this.account.getSyncStatus().delete(ProviderContract.NoteTag.CONTENT_URI, "tag_guid = ? AND note_guid IN(SELECT note_guid FROM note_tag WHERE tag_guid = ?)", new String[]{guid, conflictingGuid});
      ContentValues values = CommonUtils.INSTANCE.newContentValues("tag_guid", conflictingGuid);
      int updated = this.account.getTimeProvider().update(ProviderContract.NoteTag.CONTENT_URI, values, "tag_guid=?", new String[]{guid});
      int deleted = this.account.getSyncStatus().delete(ProviderContract.Tags.CONTENT_URI, "guid=?", new String[]{guid});
      TagUtil.LOG.info("tag conflict handled deleted = " + deleted + " updated = " + updated, null);
    }

    @Override
    public void handleLinkedTagConflict(String guid, String conflictingGuid, String linkedNotebookGuid, boolean localTagExists) throws Exception {
      this.account.getSyncStatus().delete(ProviderContract.LinkedNoteTag.CONTENT_URI, "tag_guid = ? AND note_guid IN(SELECT note_guid FROM linked_note_tag WHERE tag_guid=?)", new String[]{guid, conflictingGuid});
      ContentValues values = CommonUtils.INSTANCE.newContentValues("tag_guid", conflictingGuid);
      int updated = this.account.getTimeProvider().update(ProviderContract.LinkedNoteTag.CONTENT_URI, values, "tag_guid=?", new String[]{guid});
      int deleted = 0;
      int rewritten;
      if (localTagExists) {
        Cursor rewriteTag = null;
        boolean conflictingTagInNotebook;

        try {
          // Passing a null projection fetches all columns; only whether a row exists in this
          // notebook is used.
          rewriteTag = this.account.getNotesProvider().query(ProviderContract.LinkedTags.CONTENT_URI, (String[])null, "guid=? AND linked_notebook_guid=?", new String[]{conflictingGuid, linkedNotebookGuid}, (String)null);
          conflictingTagInNotebook = rewriteTag != null && rewriteTag.moveToFirst();
        } finally {
          if (rewriteTag != null) {
            rewriteTag.close();
          }

        }

        if (conflictingTagInNotebook) {
          deleted = this.account.getSyncStatus().delete(ProviderContract.LinkedTags.CONTENT_URI, "guid=?", new String[]{guid});
          rewritten = 0;
        } else {
          // Rewrite the local tag row to carry the conflicting tag's identity
          int usn;
          String parentGuid;
          rewriteTag = null;
          try {
            // usn and parent_guid come from the first conflictingGuid row in any linked notebook.
            // When there is none, usn 0 and a NULL parent are written.
            rewriteTag = this.account.getNotesProvider().query(ProviderContract.LinkedTags.CONTENT_URI, new String[]{"usn", "parent_guid"}, "guid = ?", new String[]{conflictingGuid}, (String)null);
            if (rewriteTag != null && rewriteTag.moveToFirst()) {
              usn = rewriteTag.getInt(0);
              parentGuid = rewriteTag.getString(1);
            } else {
              usn = 0;
              parentGuid = null;
            }
          } finally {
            if (rewriteTag != null) {
              rewriteTag.close();
            }

          }

          // values still holds tag_guid from the link update above; clearing it keeps that column
          // out of the tag-row update.
          values.clear();
          values.put("guid", conflictingGuid);
          values.put("dirty", 0);
          values.put("parent_guid", parentGuid);
          values.put("usn", usn);
          // This matches on guid alone, so rows for the old guid in every linked notebook take the
          // new identity, marked clean.
          rewritten = this.account.getTimeProvider().update(ProviderContract.LinkedTags.CONTENT_URI, values, "guid=?", new String[]{guid});
        }
      } else {
        // Deletes by guid alone, removing the tag's rows in all linked notebooks.
        deleted = this.account.getSyncStatus().delete(ProviderContract.LinkedTags.CONTENT_URI, "guid=?", new String[]{guid});
        rewritten = 0;
      }

      TagUtil.LOG.info("tag conflict handled deleted = " + deleted + " updated = " + updated + " rewrote = " + rewritten, null);
    }

    @Override
    public synchronized boolean tagNameExists(String name, boolean includeNotebookTags) throws Exception {
      SQLiteDatabase db = this.account.getDatabase().getReadableDatabase();
      boolean exists = false;
      Cursor cursor = null;

      try {
        String table = includeNotebookTags ? "linked_tags_table" : "tags_table";
        cursor = db.query(table, new String[]{"name"}, "name" + "=?", new String[]{name}, (String)null, (String)null, (String)null);
        if (cursor == null || !cursor.moveToFirst()) {
          return exists;
        }

        exists = true;
      } finally {
        if (cursor != null) {
          cursor.close();
        }

      }

      return exists;
    }

    @Override
    public boolean tagGuidExists(String guid, boolean linked) {
      boolean exists = false;
      Cursor cursor = null;

      try {
        SQLiteDatabase db = this.account.getDatabase().getReadableDatabase();
        String table;
        if (linked) {
          table = "linked_tags_table";
        } else {
          table = "tags_table";
        }

        cursor = db.query(table, new String[]{"guid"}, "guid" + "=?", new String[]{guid}, (String)null, (String)null, (String)null);
        if (cursor != null && cursor.moveToFirst()) {
          exists = true;
        }
      } catch (Exception e) {
        TagUtil.LOG.error("tagGuidExists error::" + e, null);
        return false;
      } finally {
        if (cursor != null) {
          cursor.close();
        }

      }

      return exists;
    }

    @Override
    public void expungeUnusedLinkedTag(String tagGuid, String linkedNotebookGuid, boolean anyNotebook) {
      Cursor cursor = null;
      boolean isTagOrphan;
      try {
        if (anyNotebook) {
          cursor = this.account.getNotesProvider().query(ProviderContract.LinkedNoteTag.CONTENT_URI, new String[]{"tag_guid"}, "tag_guid = ?", new String[]{tagGuid}, (String)null);
          isTagOrphan = cursor == null || !cursor.moveToFirst();
        } else {
          cursor = this.account.getNotesProvider().query(ProviderContract.LinkedNoteTag.CONTENT_URI, new String[]{"tag_guid"}, "tag_guid = ? AND linked_notebook_guid = ?", new String[]{tagGuid, linkedNotebookGuid}, (String)null);
          if (cursor != null && cursor.moveToFirst()) {
            isTagOrphan = false;
          } else {
            isTagOrphan = true;
          }
        }

      } finally {
        if (cursor != null) {
          cursor.close();
        }

      }

      if (isTagOrphan) {
        TagUtil.LOG.debug("linked tag " + tagGuid + " not in use, deleting...", null);
        if (anyNotebook) {
          this.account.getSyncStatus().delete(ProviderContract.LinkedTags.CONTENT_URI, "guid = ?", new String[]{tagGuid});
        } else {
          this.account.getSyncStatus().delete(ProviderContract.LinkedTags.CONTENT_URI, "guid = ? AND linked_notebook_guid = ?", new String[]{tagGuid, linkedNotebookGuid});
        }
      } else {
        TagUtil.LOG.debug("linked tag " + tagGuid + " still referenced, not deleting...", null);
      }

    }

    @Override
    public void expungeUnusedTag(String tagGuid) {
      Cursor cursor = null;

      boolean isTagOrphan;
      try {
        cursor = this.account.getNotesProvider().query(ProviderContract.NoteTag.CONTENT_URI, new String[]{"tag_guid"}, "tag_guid = ?", new String[]{tagGuid}, (String)null);
        isTagOrphan = cursor == null || !cursor.moveToFirst();
      } finally {
        if (cursor != null) {
          cursor.close();
        }

      }

      if (isTagOrphan) {
        TagUtil.LOG.debug("tag " + tagGuid + " not in use, deleting...", null);
        this.account.getSyncStatus().delete(ProviderContract.Tags.CONTENT_URI, "guid = ?", new String[]{tagGuid});
      } else {
        TagUtil.LOG.debug("tag " + tagGuid + " still referenced, not deleting...", null);
      }

    }

    @Override
    public String findTagGuidByName(String searchName) {
      String search = searchName.toLowerCase();
      Cursor cursor = null;

      try {
        String prefix = searchName.substring(0, 1) + "%";
        cursor = this.account.getNotesProvider().query(ProviderContract.Tags.CONTENT_URI, new String[]{"guid", "name"}, "(name like ? or name like ?) AND (dirty = ? or dirty IS NULL)", new String[]{prefix.toLowerCase(), prefix.toUpperCase(), "0"}, (String)null);
        if (cursor != null && cursor.moveToFirst()) {
          do {
            String name = cursor.getString(1).toLowerCase();
            if (name.equals(search)) {
              return cursor.getString(0);
            }
          } while(cursor.moveToNext());
        }
      } finally {
        if (cursor != null) {
          cursor.close();
        }

      }

      return null;
    }

    @Override
    public String findCleanLinkedTagGuid(String searchName, String linkedNotebookGuid, boolean localNotebook) {
      String search = searchName.toLowerCase();
      Cursor cursor = null;

      try {
        String prefix = searchName.substring(0, 1) + "%";
        String[] projection = new String[]{"linked_tags_table.guid", "linked_tags_table.name"};
        if (localNotebook) {
          cursor = this.account.getNotesProvider().query(ProviderContract.AllLinkedTags.CONTENT_URI, projection, "(linked_tags_table.name like ? or linked_tags_table.name like ?) AND (linked_tags_table.dirty = ? or linked_tags_table.dirty IS NULL)", new String[]{prefix.toLowerCase(), prefix.toUpperCase(), "0"}, (String)null);
        } else {
          cursor = this.account.getNotesProvider().query(ProviderContract.LinkedTags.CONTENT_URI, projection, "(linked_tags_table.name like ? or linked_tags_table.name like ?) AND (linked_tags_table.dirty = ? or linked_tags_table.dirty IS NULL) AND linked_notebook_guid=?", new String[]{prefix.toLowerCase(), prefix.toUpperCase(), "0", linkedNotebookGuid}, (String)null);
        }

        if (cursor == null || !cursor.moveToFirst()) {
          return null;
        }

        do {
          String name = cursor.getString(1).toLowerCase();
          if (name.equals(search)) {
            return cursor.getString(0);
          }
        } while(cursor.moveToNext());
      } catch (Exception e) {
        TagUtil.LOG.error("exception while checking if a clean linked tag exists", e);
        return null;
      } finally {
        if (cursor != null) {
          cursor.close();
        }

      }

      return null;
    }

    @Override
    public synchronized TagTreeCursor listLinkedTags(int orderFlags) throws Exception {
      // The argument array and builder are created fresh on every call.
      String[] queryArgs = new String[1];
      StringBuilder queryBuilder = new StringBuilder();
      queryArgs[0] = String.valueOf(this.account.getAccountInfo().getUserId());
      TagTreeCursor result = new TagTreeCursor(1);
      Cursor cursor = null;
      SQLiteDatabase db = this.account.getDatabase().getWritableDatabase();
      queryBuilder.setLength(0);
      queryBuilder.append(linkedTagsQuery);
      queryBuilder.append(sortOrderClause(orderFlags));

      try {
        // The read runs inside a transaction that is ended without being marked successful; it
        // only reads, so nothing is rolled back.
        db.beginTransaction();
        cursor = db.rawQuery(queryBuilder.toString(), queryArgs);
        if (cursor != null && cursor.moveToFirst()) {
          result.setRowCount(cursor.getCount());
          result.setCursor(cursor);
          // Flag 3 sorts the same way as flag 1 but also marks the result hierarchical.
          if (orderFlags == 3) {
            result.setHierarchical(true);
          }
          return result;
        }
        if (cursor != null) {
          cursor.close();
        }
      } catch (Exception e) {
        if (cursor != null) {
          cursor.close();
        }

        throw e;
      } finally {
        db.endTransaction();
      }

      return result;
    }

    @Override
    @Nullable
    public synchronized TagTreeCursor listTagsFiltered(@NonNull String constraint, int orderFlags,
                                                       boolean checkNotebook, boolean searchWholeWord) throws Exception {
      String queryTerm;
      if (searchWholeWord) {
        queryTerm = LikeEscaper.escape(constraint);
      } else {
        queryTerm = "%" + LikeEscaper.escape(constraint).replaceAll(" ", "%") + "%";
      }

      String accountUserIdString = String.valueOf(this.account.getAccountInfo().getUserId());
      // The argument order must follow the placeholders: the linked-only query takes business id
      // then pattern, and the union takes pattern, business id, pattern.
      String[] queryArgs =
        checkNotebook ? new String[]{accountUserIdString, queryTerm}
                      : new String[]{queryTerm, accountUserIdString, queryTerm};

      String query = (new StringBuilder())
        .append(checkNotebook ? linkedTagsFilteredQuery : allTagsFilteredQuery)
        .append(sortOrderClause(orderFlags))
        .toString();

      TagTreeCursor result = new TagTreeCursor(3);
      Cursor cursor = null;
      SQLiteDatabase db = this.account.getDatabase().getWritableDatabase();

      try {
        cursor = db.rawQuery(query, queryArgs);
        if (cursor == null || !cursor.moveToFirst()) {
          if (cursor != null) {
            cursor.close();
          }
          return result;
        }
        result.setRowCount(cursor.getCount());
        result.setCursor(cursor);
      } catch (Exception e) {
        if (cursor != null) {
          cursor.close();
        }
        throw e;
      }

      return result;
    }

    @Override
    public synchronized TagTreeCursor listLinkedTagsForNotes(Collection<String> tagGuids, int orderFlags) throws Exception {
      if (tagGuids.isEmpty()) {
        return this.listLinkedTags(orderFlags);
      } else {
        String[] queryArgs = new String[tagGuids.size()];
        TagTreeCursor result = new TagTreeCursor(4);
        SQLiteDatabase db = this.account.getDatabase().getWritableDatabase();
        StringBuilder collectionQueryBuilder = new StringBuilder();
        collectionQueryBuilder.setLength(0);
        collectionQueryBuilder.append(linkedTagsBaseQuery);
        collectionQueryBuilder.append(" AND linked_notes.is_active=1");
        int i = 0;

        // Each guid adds one ANDed subquery and fills the matching slot of queryArgs, so n guids
        // give exactly n placeholders.
        for (String guid : tagGuids) {
          collectionQueryBuilder.append(" AND ");
          collectionQueryBuilder.append(linkedNoteTagSubquery);
          queryArgs[i] = guid;
          i++;
        }

        collectionQueryBuilder.append(" GROUP BY linked_note_tag.tag_guid");
        collectionQueryBuilder.append(" ORDER BY ");
        collectionQueryBuilder.append(sortOrderClause(orderFlags));
        Cursor cursor = null;
        Cursor cursor2 = null;

        try {
          db.beginTransaction();
          cursor = db.rawQuery(collectionQueryBuilder.toString(), queryArgs);
          if (cursor != null && cursor.moveToFirst()) {
            result.setRowCount(cursor.getCount());
            result.setCursor(cursor);
            return result;
          }

          // No note carries all the given tags: list the given tags themselves
          collectionQueryBuilder.setLength(0);
          collectionQueryBuilder.append(linkedTagsBaseQuery);
          collectionQueryBuilder.append(" AND (linked_note_tag.tag_guid=?");
          // The first guid is already covered by the opening "tag_guid=?", so the iterator skips
          // it and adds one OR per remaining guid. The fallback query therefore also has n
          // placeholders and reuses queryArgs unchanged.
          Iterator<String> iter = tagGuids.iterator();
          iter.next();
          while (iter.hasNext()) {
            collectionQueryBuilder.append(" OR linked_note_tag.tag_guid=?");
            iter.next();
          }
          collectionQueryBuilder.append(") GROUP BY linked_note_tag.tag_guid");
          collectionQueryBuilder.append(" ORDER BY ");
          collectionQueryBuilder.append(sortOrderClause(orderFlags));
          cursor2 = db.rawQuery(collectionQueryBuilder.toString(), queryArgs);
          if (cursor2 != null && cursor2.moveToFirst()) {
            result.setRowCount(cursor2.getCount());
            result.setCursor(cursor2);
          } else if (cursor2 != null) {
            cursor2.close();
          }

          // The empty first cursor is closed only after the fallback has run; a cursor handed to
          // the result is left open for the caller.
          if (cursor != null) {
            cursor.close();
          }
        } catch (Exception e) {
          if (cursor != null) {
            cursor.close();
          }

          if (cursor2 != null) {
            cursor2.close();
          }

          throw e;
        } finally {
          db.endTransaction();
        }

        return result;
      }
    }

    @Override
    public synchronized TagTreeCursor listTagsForNotes(Collection<String> tagGuids, int orderFlags) throws Exception {
      if (tagGuids.isEmpty()) {
        return this.listAllTags(orderFlags);
      } else {
        String[] queryArgs = new String[tagGuids.size()];
        TagTreeCursor result = new TagTreeCursor(4);
        SQLiteDatabase db = this.account.getDatabase().getWritableDatabase();
        StringBuilder collectionQueryBuilder = new StringBuilder();
        collectionQueryBuilder.setLength(0);
        collectionQueryBuilder.append(getTagsBaseQuery());
        // tagsBaseQuery has no WHERE clause, so this clause opens one, and each per-guid subquery
        // then continues it with AND.
        collectionQueryBuilder.append(" WHERE notes.is_active=1");
        int i = 0;

        for (String guid : tagGuids) {
          collectionQueryBuilder.append(" AND ");
          collectionQueryBuilder.append(noteTagSubquery);
          queryArgs[i] = guid;
          i++;
        }

        collectionQueryBuilder.append(" GROUP BY tags_table.guid");
        collectionQueryBuilder.append(" ORDER BY ");
        collectionQueryBuilder.append(sortOrderClause(orderFlags));
        Cursor cursor = null;
        Cursor cursor2 = null;

        try {
          db.beginTransaction();
          cursor = db.rawQuery(collectionQueryBuilder.toString(), queryArgs);
          if (cursor != null && cursor.moveToFirst()) {
            result.setRowCount(cursor.getCount());
            result.setCursor(cursor);
            return result;
          }

          // No note carries all the given tags: list the given tags themselves
          collectionQueryBuilder.setLength(0);
          collectionQueryBuilder.append(getTagsBaseQuery());
          // Nothing else is in this WHERE clause, so the ORed guid tests need no parentheses;
          // inactive notes are not excluded in this fallback.
          collectionQueryBuilder.append(" WHERE tags_table.guid=?");
          Iterator<String> iterator = tagGuids.iterator();
          iterator.next();
          while (iterator.hasNext()) {
            collectionQueryBuilder.append(" OR tags_table.guid=?");
            iterator.next();
          }
          collectionQueryBuilder.append(" GROUP BY tags_table.guid");
          collectionQueryBuilder.append(" ORDER BY ");
          collectionQueryBuilder.append(sortOrderClause(orderFlags));
          cursor2 = db.rawQuery(collectionQueryBuilder.toString(), queryArgs);
          if (cursor2 != null && cursor2.moveToFirst()) {
            result.setRowCount(cursor2.getCount());
            result.setCursor(cursor2);
          } else if (cursor2 != null) {
            cursor2.close();
          }

          if (cursor != null) {
            cursor.close();
          }
        } catch (Exception e) {
          if (cursor != null) {
            cursor.close();
          }

          if (cursor2 != null) {
            cursor2.close();
          }

          throw e;
        } finally {
          db.endTransaction();
        }

        return result;
      }
    }

    @Override
    public TagUtil.NotebookInfo getNotebookInfo(String notebookTagGuid) {
      Cursor cursor = null;

      try {
        Uri uri = ProviderContract.LinkedTags.CONTENT_URI.buildUpon().appendEncodedPath("nbinfo").build();
        cursor = this.account.getNotesProvider().query(uri, (String[])null, "linked_tags_table.guid=?", new String[]{notebookTagGuid}, (String)null);
        if (cursor == null || !cursor.moveToFirst()) {
          return null;
        }

        TagUtil.NotebookInfo info = new TagUtil.NotebookInfo();
        info.notebookGuid = cursor.getString(1);
        info.count = cursor.getInt(2);
        return info;
      } finally {
        if (cursor != null) {
          try {
            cursor.close();
          } catch (Exception e) {
            // close failures are ignored
          }
        }
      }
    }

    @Override
    public synchronized TagTreeCursor listAllTags(int orderFlags) throws Exception {
      String[] unionQueryArgs = new String[1];
      StringBuilder queryBuilderAlt = new StringBuilder();
      unionQueryArgs[0] = String.valueOf(this.account.getAccountInfo().getUserId());
      TagTreeCursor result = new TagTreeCursor(2);
      Cursor cursor = null;
      SQLiteDatabase db = this.account.getDatabase().getWritableDatabase();
      queryBuilderAlt.setLength(0);
      queryBuilderAlt.append(allTagsUnionQuery);
      queryBuilderAlt.append(sortOrderClause(orderFlags));

      try {
        db.beginTransaction();
        cursor = db.rawQuery(queryBuilderAlt.toString(), unionQueryArgs);
        if (cursor != null && cursor.moveToFirst()) {
          result.setRowCount(cursor.getCount());
          result.setCursor(cursor);
          if (orderFlags == 3) {
            result.setHierarchical(true);
          }
          return result;
        }
        if (cursor != null) {
          cursor.close();
        }
      } catch (Exception e) {
        if (cursor != null) {
          cursor.close();
        }

        throw e;
      } finally {
        db.endTransaction();
      }

      return result;
    }

    @Override
    @NonNull
    public Single<Integer> countTags(boolean linked) {
      // Counts all rows of the chosen table asynchronously; first(0) makes the Single emit 0 if
      // the query yields no value.
      return ((ProviderQueries.TableQueryBuilder)ProviderQueries.forTable(linked ? "linked_tags_table" : "tags_table").columns("count(*)")).executeAsync(this.account, Converter.INTEGER).first(0);
    }

    @Override
    public List<String> listTagGuidsForNote(String noteGuid, boolean linked) {
      Cursor cursor = null;
      ArrayList<String> list = null;

      try {
        SQLiteDatabase db = this.account.getDatabase().getWritableDatabase();
        if (!linked) {
          cursor = db.query("note_tag", new String[]{"tag_guid"}, "note_guid=?", new String[]{noteGuid}, (String)null, (String)null, (String)null);
        } else {
          cursor = db.query("linked_note_tag", new String[]{"tag_guid"}, "note_guid=?", new String[]{noteGuid}, (String)null, (String)null, (String)null);
        }

        if (cursor != null && cursor.moveToFirst()) {
          list = new ArrayList<>();

          while(true) {
            list.add(cursor.getString(0));
            if (!cursor.moveToNext()) {
              break;
            }
          }
        }
      } catch (Throwable e) {
        TagUtil.LOG.error(e, null);
        return list;
      } finally {
        if (cursor != null) {
          try {
            cursor.close();
          } catch (Throwable e) {
            TagUtil.LOG.error(e, null);
          }
        }

      }

      return list;
    }
  }

  /**
   * Plain holder filled by getNotebookInfo: the notebook guid and the count read from the nbinfo
   * query.
   */
  public static class NotebookInfo {
    public String notebookGuid;
    public int count;
  }
}
