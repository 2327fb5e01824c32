/*
 * Keeps local sharing tables in step with an account's notebook sharing: user_info rows describe
 * share recipients or owners, and shared_nb rows link a notebook guid to a user_info rowid.
 * forAccount gives an active account a database-backed instance and any other account one shared
 * no-op instance, which only logs warnings and returns 0 from row lookups. In the database
 * version, each of the three update methods gets a SharedNotebook list and hands it to
 * saveSharedNotebooks. The list comes from a Notebook, from linked notebook info, or, in
 * updateSharingInfo, from a fetch over a sync connection. saveSharedNotebooks upserts a user_info
 * row per recipient, links it to the notebook, and then deletes links for rows no longer listed.
 */
package app.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import app.auth.rpc.PublicUserInfo;
import app.image.LinkedNotebook;
import app.image.Notebook;
import app.image.SharedNotebook;
import app.model2.NoteStoreClient;
import app.types.NotebookPrivilegeLevel;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.LinkedNotebookInfo;
import com.evernote.client.SyncConnection;
import com.evernote.client.SyncService;
import com.evernote.provider.TagUtil;
import com.evernote.publicinterface.ProviderContract;

import logging2.Logger2;

import java.util.HashSet;
import java.util.List;

public abstract class ShareUtil {

  public abstract void updateNotebookSharing(Notebook nb) throws Exception;

  public abstract void updateLinkedNotebookSharing(LinkedNotebookInfo linkNbInfo,
      PublicUserInfo publicInfo) throws Exception;

  public abstract long getUserRowId(SQLiteDatabase db, int userId);

  public abstract void updateSharingInfo(String quid, boolean isLinked, boolean isBusiness);

  /**
   * Inactive accounts share the single noOp instance, so nothing is written to any account
   * database for them.
   */
  public static ShareUtil forAccount(@NonNull Account2 account) {
    return account.isActive() ? new DbShareUtil(account) : noOp;
  }

  /**
   * The log tag is taken from TagUtil's simple class name, not from ShareUtil.
   */
  protected static final Logger2 log = Logger2.forTag(TagUtil.class.getSimpleName());

  private static final ShareUtil noOp = new ShareUtil() {
    @Override
    public long getUserRowId(SQLiteDatabase db, int userId) {
      log.warn("Called on no-op share util", null);
      return 0L;
    }

    @Override
    public void updateLinkedNotebookSharing(LinkedNotebookInfo linkNbInfo,
        PublicUserInfo publicInfo) throws Exception {
      log.warn("Called on no-op share util", null);
    }

    @Override
    public void updateNotebookSharing(Notebook nb) throws Exception {
      log.warn("Called on no-op share util", null);
    }

    @Override
    public void updateSharingInfo(String notebookGuid, boolean isLinkedNotebook,
        boolean isBusinessNotebook) {
      log.warn("Called on no-op share util", null);
    }
  };

  /**
   * Database-backed implementation; every read and write goes through the account's writable
   * SQLite database or its notes provider.
   */
  private static class DbShareUtil extends ShareUtil {

    Account2 account;

    public DbShareUtil(@NonNull Account2 account) {
      this.account = account;
    }

    @Override
    public long getUserRowId(SQLiteDatabase db, int userId) {
      long userRowId = -1;
      Cursor curUser = null;
      try {
        curUser = db.query("user_info", new String[]{"rowid"}, "user_id=?",
            new String[]{String.valueOf(userId)}, null, null, null);
        if (curUser != null) {
          if (curUser.moveToFirst()) {
            userRowId = curUser.getLong(0);
          }
        }
      } catch (Exception e) {
        log.error(e.toString(), null);
      } finally {
        if (curUser != null) {
          curUser.close();
        }
      }
      return userRowId;
    }

    @Override
    public void updateLinkedNotebookSharing(LinkedNotebookInfo linkNbInfo,
        PublicUserInfo publicInfo) throws Exception {
      // When the info carries no shared notebook, nothing is saved; otherwise links are stored
      // under the linked notebook's guid rather than the shared notebook's own guid.
      Notebook nb = linkNbInfo.sharedNotebookUser;
      if (nb != null) {
        List<SharedNotebook> sharedNbs = nb.getSharedNotebooks();
        saveSharedNotebooks(linkNbInfo.linkedNotebook.getGuid(), sharedNbs);
      }
    }

    @Override
    public void updateNotebookSharing(Notebook nb) throws Exception {
      // nb must be non-null; its own guid keys the shared_nb rows.
      List<SharedNotebook> sharedNbs = nb.getSharedNotebooks();
      saveSharedNotebooks(nb.getGuid(), sharedNbs);
    }

    /**
     * @param isLinkedNotebook whether notebookGuid belongs to a linked notebook
     */
    @Override
    public void updateSharingInfo(final String notebookGuid, boolean isLinkedNotebook,
        boolean isBusinessNotebook) {

      // Any Throwable below is logged and swallowed, so callers never see a failure; the finally
      // block closes the sync connection if one was opened.
      log.debug("updateSharingInfo", null);

      BaseSession session;
      SyncConnection conn = null;

      try {

        final Context context = Evernote.getAppContext();

        final EvernoteSession evernoteSession =
            EvernoteService.getSession(context, account.getAccountInfo());

        // Session choice: a business notebook uses the business session, a linked notebook uses
        // the session for its mapped linked-notebook guid, and anything else uses the account's
        // own session.
        if (isBusinessNotebook) {
          session = EvernoteService.getSession(context, account.getAccountInfo())
              .getBusinessSession(context);
        } else if (isLinkedNotebook) {
          // The passed guid is mapped to a linked-notebook guid; a null result aborts before any
          // connection is opened.
          final String yxGuid = account.getUiHelper().getLinkedNotebookGuid(notebookGuid);

          if (yxGuid == null) {
            log.error("updateSharingInfo:linked notebook guid is null", null);
            return;
          }

          session = EvernoteService.getSession(context, account.getAccountInfo())
              .getLinkedNotebookSession(yxGuid);
        } else {
          session = evernoteSession;
        }

        if (session == null) {
          log.error("updateSharingInfo:session is null", null);
          return;
        }

        // conn is assigned here so that every later return or throw still reaches the close in
        // finally.
        conn = session.getSyncConnection();

        final NoteStoreClient noteStore = (NoteStoreClient) conn.getClient();

        // Resolves the notebook guid actually searched for; a null result ends the call without
        // touching the database.
        final String nbGuidToLookFor =
            account.getUiHelper().getNotebookGuid(notebookGuid, isLinkedNotebook);

        if (nbGuidToLookFor == null) {
          log.error("updateSharingInfo:notebook guid is null", null);
          return;
        }

        Notebook nb = null;

        // Business and linked notebooks are not fetched from the note store; they are looked up in
        // the local linked-notebook table, skipping rows whose sync_mode equals the REVOKED
        // privilege value.
        if (isBusinessNotebook || isLinkedNotebook) {
          final SQLiteDatabase db = account.getDatabase().getWritableDatabase();

          Cursor cursor = null;
          LinkedNotebook linkedNotebook = null;

          try {

            cursor = account.getNotesProvider()
                .query(ProviderContract.LinkedNotebookUri.CONTENT_URI,
                    SyncService.LINKED_NOTEBOOK_PROJECTION,
                    "sync_mode!=? AND notebook_guid =?",
                    new String[]{String.valueOf(NotebookPrivilegeLevel.REVOKED.getValue()),
                        nbGuidToLookFor}, null);

            // Only the first matching row is used, even if several share the notebook guid.
            if (cursor != null && cursor.moveToFirst()) {
              linkedNotebook = SyncService.linkedNotebookFromCursor(cursor);
            }

          } finally {
            if (cursor != null) {
              try {
                cursor.close();
              } catch (Throwable e) {
                log.error(e, null);
              }
            }
          }

          if (linkedNotebook != null) {
            // the linked notebook info is always fetched through the account's own session
            LinkedNotebookInfo linkedNotebookInfo = evernoteSession.getLinkedNotebookInfo(
                linkedNotebook.getShardId(),
                linkedNotebook.getSharedNotebookGlobalId());

            nb = linkedNotebookInfo.sharedNotebookUser;

            int userId = linkedNotebookInfo.ownerUserId;
            String userName = linkedNotebookInfo.notebookName;

            // The owner is stored only when the owner id is nonzero, a name is present and the
            // shared notebook is known.
            if (userId != 0 && userName != null && nb != null) {

              ContentValues contentValues = new ContentValues();
              contentValues.put("user_id", userId);
              contentValues.put("name", userName);

              // getUserRowId returns -1 when the owner is unknown, which picks the insert branch;
              // for example, owner 42 stored at rowid 7 updates rowid 7, while an unknown owner
              // gets a new row whose id becomes user_row_id.
              long userRowId = getUserRowId(db, userId);

              if (userRowId >= 0) {
                db.update("user_info", contentValues, "rowid=?",
                    new String[]{String.valueOf(userRowId)});
              } else {
                userRowId = db.insertWithOnConflict("user_info", null, contentValues,
                    SQLiteDatabase.CONFLICT_REPLACE);
              }

              contentValues.clear();
              contentValues.put("notebook_guid", nb.getGuid());
              contentValues.put("user_row_id", userRowId);

              // CONFLICT_REPLACE lets a repeated call for the same notebook and owner rewrite the
              // link instead of failing.
              db.insertWithOnConflict("shared_nb", null, contentValues,
                  SQLiteDatabase.CONFLICT_REPLACE);
            }

          } else {
            // Without a local linked-notebook row there is no notebook to read, so the call stops
            // here.
            log.error("updateSharingInfo:linkedNotebook is null", null);
            return;
          }

        } else {
          // Personal notebooks are fetched from the note store using the session's authentication
          // token.
          nb = noteStore
              .getNotebook(session.getAuthenticationToken(), nbGuidToLookFor);
        }

        if (nb != null) {
          List<SharedNotebook> sharedNbs = nb.getSharedNotebooks();
          saveSharedNotebooks(nb.getGuid(), sharedNbs);
        } else {
          log.error("updateSharingInfo:notebook is null", null);
        }

      } catch (Throwable e) {
        log.error("updateSharingInfo", e);
      } finally {
        if (conn != null) {
          try {
            conn.close();
          } catch (Throwable e) {
            log.error(e, null);
          }
        }
      }
    }

    /**
     * Also called directly by the three public update methods. It first snapshots the rowids
     * already linked to notebookGuid, then upserts a row per recipient and removes each row it
     * updates from the snapshot. Whatever remains in the snapshot is deleted as a revoked share.
     */
    public void saveSharedNotebooks(String notebookGuid, List<SharedNotebook> sharedNbs)
        throws Exception {
      final SQLiteDatabase db = account.getDatabase().getWritableDatabase();

      ContentValues contentValues = new ContentValues();

      // Rowids currently linked to this notebook; only those reached by an update are removed, and
      // the rest are treated as revoked.
      HashSet<Long> userRowIds = new HashSet<Long>();

      Cursor cursor = null;

      try {
        cursor = db.query("shared_nb", new String[]{"user_row_id"}, "notebook_guid=?",
            new String[]{notebookGuid}, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
          do {
            userRowIds.add(cursor.getLong(0));
          } while (cursor.moveToNext());
        }
      } catch (Exception e) {
        log.error(e.toString(), null);
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }

      // A null or empty list skips the loop, so every existing link for the notebook is deleted
      // below.
      if (sharedNbs != null && sharedNbs.size() > 0) {

        for (SharedNotebook sNb : sharedNbs) {

          // -1 and null mark unset fields; each rec value copies the raw one, so an unset user id
          // stays -1 and is written as such.
          int userId = -1;
          String userName = null;

          int recUserId = -1;
          String recUsername = null;

          String recEmail = null;

          if (sNb.isSetRecipientUserId()) {
            userId = sNb.getRecipientUserId();
          }

          if (userId != -1) {
            recUserId = userId;
          }

          if (sNb.isSetRecipientUsername()) {
            userName = sNb.getRecipientUsername();
          }

          if (userName != null) {
            recUsername = userName;
          }

          if (sNb.isSetEmail()) {
            recEmail = sNb.getEmail();
          }

          long userRowId = -1;

          // The account's own user id is never looked up, so the account cannot appear as its own
          // recipient by id.
          if (recUserId != -1) {
            if (account.getUserId() != recUserId) {
              userRowId = getUserRowId(db, recUserId);
            }
          }

          // Falls back to matching by email when the id lookup found nothing, except when the
          // email is the account's own.
          if (userRowId == -1 && recEmail != null) {

            if (!recEmail.equals(account.getAccountInfo().getEmail())) {

              String[] selectionArgs;
              String selection = "email=?";
              selectionArgs = new String[]{recEmail};

              // The outer cursor was already closed above, so the variable is reset and reused for
              // this query.
              cursor = null;

              try {
                cursor = db.query("user_info", new String[]{"rowid"}, selection, selectionArgs,
                    null, null, null);

                if (cursor != null && cursor.moveToFirst()) {
                  userRowId = cursor.getLong(0);
                }
              } catch (Exception e) {
                log.error(e.toString(), null);
              } finally {
                if (cursor != null) {
                  cursor.close();
                }
              }
            }
          }

          // contentValues is shared across iterations; clearing it stops the previous recipient's
          // fields from carrying over.
          contentValues.clear();

          contentValues.put("user_id", recUserId);
          contentValues.put("name", recUsername);
          contentValues.put("email", recEmail);

          // An existing row is overwritten with the current id, name and email, and is dropped
          // from the revoke set so its link survives.
          if (userRowId >= 0) {
            db.update("user_info", contentValues, "rowid=?",
                new String[]{String.valueOf(userRowId)});
            userRowIds.remove(userRowId);
          } else if (recUserId != account.getUserId()) {
            if (recEmail != null) {
              //do not add own email
              if (!recEmail.equals(account.getAccountInfo().getEmail())) { //also do not need to check
                //user id as it is not equal in the above if
                userRowId =
                    db.insertWithOnConflict("user_info", null, contentValues,
                        SQLiteDatabase.CONFLICT_REPLACE);
              }
            }
          }

          // Links are written only for a usable rowid, and CONFLICT_REPLACE keeps a repeated link
          // from failing.
          if (userRowId >= 0) {
            contentValues.clear();

            contentValues.put("notebook_guid", notebookGuid);
            contentValues.put("user_row_id", userRowId);

            db.insertWithOnConflict("shared_nb", null, contentValues,
                SQLiteDatabase.CONFLICT_REPLACE);
          }
        }
      }

      // Each stale link is deleted separately, so one failed delete is logged and the rest still
      // run.
      for (Long userRowId : userRowIds) {
        try {
          db.delete("shared_nb", "notebook_guid=? AND user_row_id=?",
              new String[]{notebookGuid, String.valueOf(userRowId)});
        } catch (Exception ex) {
          log.error("Failed to remove revoked notebook sharing: " + ex.toString(), null);
        }
      }
    }

  }
}
