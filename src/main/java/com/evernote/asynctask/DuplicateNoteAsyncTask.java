/*
 * Copies a note into a chosen notebook on a background thread, with a progress dialog shown
 * meanwhile, and hands the new note's guid or the failure to a TaskCallback. doBackgroundWork
 * first tries the session's server-side copyNote call when the note's space matches the target and
 * the note has no reminder. If that yields no note, it rebuilds the copy locally. It reads the
 * source row, copies its file directory, gives the note and its resources fresh guids, and writes
 * them to the personal or linked tables marked dirty. It then carries over tags, thumbnail,
 * snippet and ink signatures and triggers a sync. The constructor fields and makeCopy are read by
 * the worker; exception and completedSuccessfully are written by it and read after it finishes.
 */
package com.evernote.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Window;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.NoteDbWriter;
import com.evernote.client.NoteStoreConnection;
import com.evernote.client.SyncService;
import com.evernote.note.composer.draft.MetaInfo;
import com.evernote.provider.NotebookUtil;
import com.evernote.provider.NoteQueryHelper;
import com.evernote.provider.ResourceProvider;
import com.evernote.publicinterface.ProviderContract.LinkedNotesContract;
import com.evernote.publicinterface.ProviderContract.NoteDirectUris;
import com.evernote.publicinterface.ProviderContract.NoteResourcesTable;
import com.evernote.publicinterface.ProviderContract.ResourcesTable;
import com.evernote.publicinterface.ProviderContract.SnippetsTable;
import com.evernote.publicinterface.NoteEventBuilder;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.helper.NoteListCursor;
import com.evernote.util.AccountUtils;
import com.evernote.util.FileUtils2;
import com.evernote.util.StringUtils2;
import com.obnevio.R;
import com.obnevio.velvitra.dbhelper.VelviTraDbHelper;
import com.obnevio.velvitra.dbhelper.VelviTraNoteDao;
import com.obnevio.peltelio.paywall.apiservice.PaywallConfigManager;

import app.ext.BroadcastKt;
import app.image.NoteAttributes;
import app.image.NotebookRestrictions;
import app.image.Note;
import app.image.Resource;
import app.image.ServiceLevel;
import app.model.notes.VelviTraNote;
import app.usestate.UseStatus;

import broadcast.BroadcastActions;
import broadcast.Broadcaster;
import broadcast.ContentClass;

import logging2.Logger2;

import lock.DraftLockManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import com.evernote.ui.helper.NoteHelper;

/**
 * Duplicates a note in the background.
 */
public class DuplicateNoteAsyncTask extends AsyncTask<Void, Void, Note> {

  protected static final Logger2 logger = Logger2.forTag("DuplicateNoteAsyncTask");

  /**
   * Set only by the Activity constructor; used as the dialog context when fragment is null.
   */
  private Activity activity;

  private final Account2 account;

  /**
   * Used to find the source row in the linked-notes table, and it becomes the copy's notebook guid
   * when spaceGuid is non-empty.
   */
  private String linkedNotebookGuid;

  private final String noteGuid;

  /**
   * True only once a worker run ends with a non-null note.
   */
  private boolean completedSuccessfully;

  private ProgressDialog progressDialog;

  private TaskCallback callback;

  /**
   * Null when built from an Activity; when set, onPostExecute does nothing if the fragment is no
   * longer attached.
   */
  private EvernoteFragment fragment;

  /**
   * Last exception from the manual path, handed to the callback on failure; it stays null if the
   * source row simply was not found.
   */
  private Exception exception;

  private boolean isLinked;

  private String notebookGuid;

  /**
   * Chooses the linked tables and addLinkedNotes for the manual write, and blocks the copyNote
   * path for personal notes.
   */
  private boolean isBusinessCopy;

  /**
   * False unless setMakeCopy is called; when true, the current title is passed as the only
   * argument to the note_title_copy format string.
   */
  private boolean makeCopy;

  /**
   * A non-empty spaceGuid marks a space note: reminders are stripped, a VelviTraNote row is
   * inserted, tag names are dropped and linkedNotebookGuid becomes the notebook.
   */
  private String spaceGuid;
  private String spaceId;

  /**
   * @param frag          fragment creating the worker
   * @param noteGuid      guid of note to duplicate
   * @param linkedNbGuid  linked notebook guid of the note to duplicate
   * @param isLinked      true if the note to duplicate is linked, else false
   * @param notebookGuid  notebook to copy note to
   * @param isBusinessCopy true if the copy is to a Business notebook, else false (personal)
   * @param callback      callback for completion
   */
  public DuplicateNoteAsyncTask(EvernoteFragment frag, String noteGuid,
                                String linkedNbGuid, boolean isLinked,
                                String notebookGuid, boolean isBusinessCopy, String spaceGuid, String spaceId, TaskCallback callback) {
    this.fragment = frag;
    // The account comes from the fragment here, whereas the Activity constructor uses the default
    // account.
    this.account = frag.getAccount();
    this.noteGuid = noteGuid;
    this.isLinked = isLinked;
    this.linkedNotebookGuid = linkedNbGuid;
    this.notebookGuid = notebookGuid;
    this.isBusinessCopy = isBusinessCopy;
    this.spaceGuid = spaceGuid;
    this.spaceId = spaceId;
    this.callback = callback;
  }

  public DuplicateNoteAsyncTask(Activity act, String noteGuid,
                                String linkedNbGuid, boolean isLinked,
                                String notebookGuid, boolean isBusinessCopy, String spaceGuid, String spaceId, TaskCallback callback) {
    this.activity = act;
    this.account = AccountUtils.defaultAccount();
    this.noteGuid = noteGuid;
    this.isLinked = isLinked;
    this.linkedNotebookGuid = linkedNbGuid;
    this.notebookGuid = notebookGuid;
    this.isBusinessCopy = isBusinessCopy;
    this.spaceGuid = spaceGuid;
    this.spaceId = spaceId;
    this.callback = callback;
  }

  /**
   * Untitled dialog showing the processing string; shown in onPreExecute and dismissed in
   * onPostExecute.
   */
  private ProgressDialog createProgressDialog(Context context) {
    ProgressDialog progressDialog = new ProgressDialog(context);
    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    progressDialog.setMessage(context.getString(R.string.processing));
    return progressDialog;
  }

  /**
   * No-op for non-space copies; otherwise records the new guid against spaceId and spaceGuid and
   * blocks until the insert emits, so it must run on the worker thread.
   */
  private void insertDataToVelviTraNoteTable(String noteGuid) {
    if (!StringUtils2.isEmpty(spaceGuid)) {
      new VelviTraNoteDao().insertModel(new VelviTraNote(noteGuid, spaceId, spaceGuid, false, 0, true, false)).blockingFirst(false);
    }
  }

  /**
   * Mutates the note in place and does nothing when spaceGuid is empty; clearing the isSet flags
   * as well as the values means later isSet checks report no reminder, so repeated calls are
   * harmless.
   */
  private void removeAttrInfosInSpace(Note note) {
    if (TextUtils.isEmpty(spaceGuid)) return;
    NoteAttributes attrs = note.getAttributes();
    attrs.setReminderTimeIsSet(false); ///重置提醒信息
    attrs.setReminderTime(0);
    attrs.setReminderDoneTimeIsSet(false);
    attrs.setReminderDoneTime(0);
    attrs.setReminderOrder(0);
    attrs.setReminderOrderIsSet(false);
  }

  /**
   * Reports the most recent worker run; false before it finishes.
   */
  public boolean backgroundWorkCompletedSuccessfully() {
    return completedSuccessfully;
  }

  /**
   * Blocks on network, database and file I/O, so it must stay off the UI thread; it returns the
   * copied note, or null on failure.
   */
  public Note doBackgroundWork(Void... voids) {
    Note note = null;
    boolean success = false;
    Context context = Evernote.getAppContext();

    //
    // First see if we can use the copyNote API instead of doing it the old school way
    //

    boolean tryCopyNoteAPI = false;

    // If the lookup below throws, UNKNOWN matches neither condition, so the manual copy is used.
    NoteHelper.NoteSpace noteSpace = NoteHelper.NoteSpace.UNKNOWN;

    try {
      noteSpace = account.getUiHelper().getNoteSpace(noteGuid);
      // Example: a business note going to a business notebook, or a personal note with
      // isBusinessCopy false, qualifies; a personal note going to a business notebook does not.
      if ((account.getNoteStoreProvider().isBusinessNotebook(notebookGuid) && noteSpace == NoteHelper.NoteSpace.BUSINESS) ||
          (!isBusinessCopy && noteSpace == NoteHelper.NoteSpace.PERSONAL)) {
        tryCopyNoteAPI = true;
      }

      // PESO notes are not copied with the copyNote API
      if (tryCopyNoteAPI) {
        final String contentClassStr = account.getUiHelper().getContentClassName(noteGuid, isLinked);
        if (TextUtils.equals(contentClassStr, ContentClass.PESO_RTE.getContentClass())) {
          tryCopyNoteAPI = false;
        }
      }
    } catch (Exception ex) {
      logger.error("doInBackground - exception thrown determining if copyNote API usage is allowed: ", ex);
    }

    if (tryCopyNoteAPI) {
      // The server copy is attempted only when the source row exists and row 0 has no reminder;
      // otherwise success stays false and the manual path runs.
      NoteListCursor cursor = NoteListCursor.createForPath(account, noteGuid, isLinked);
      if (cursor.getCount() > 0 && !cursor.hasReminder(0)) {
        //
        // Try the copyNote API
        //
        logger.debug("doInBackground - note is not dirty");

        NoteStoreConnection connection = null;

        try {
          EvernoteSession evernoteSession = EvernoteService.getSession(context, account.getAccountInfo());
          BaseSession session = evernoteSession;
          // Business notes must be copied through the business session; every other note uses the
          // personal session.
          if (noteSpace == NoteHelper.NoteSpace.BUSINESS) {
            logger.debug("doInBackground - calling copyNote() on business session");
            session = evernoteSession.getBusinessSession(context);
          } else {
            logger.debug("doInBackground - calling copyNote() on personal Evernote session");
          }

          connection = session.getSyncConnection();

          // Returns the server-created note placed in notebookGuid, or null.
          note = session.copyNote(connection, noteGuid, notebookGuid);

          if (note != null) {
            logger.debug("doInBackground - duplicated note via copyNote API successfully");
            removeAttrInfosInSpace(note);
            // The renamed note is written back with updateNotes and then marked dirty so the next
            // sync uploads the new title.
            if (makeCopy) {
              String name = String.format(context.getString(R.string.note_title_copy), note.getTitle());
              note.setTitle(name);

              ArrayList<Note> notes = new ArrayList<Note>();
              notes.add(note);
              NoteDbWriter.updateNotes(account, notes, session, connection);

              ContentValues values = new ContentValues();
              values.put("guid", note.getGuid());
              values.put("dirty", true);
              account.getTimeProvider().update(NoteDirectUris.NOTES_URI, values,
                  "guid=?", new String[]{note.getGuid()});
            }
            // Space notes get their space record even on the server-copy path.
            insertDataToVelviTraNoteTable(note.getGuid());
            // trigger a sync
            SyncService.triggerSync(Evernote.getAppContext(), null, "DuplicateNoteAsyncTask::doInBackground");

            success = true;
            completedSuccessfully = true;
          } else {
            logger.warn("doInBackground - calling copyNote() returned a null Note object");
            success = false;
          }
        } catch (Exception ex) {
          logger.error("doInBackground - exception thrown during copyNote API call attempt: ", ex);
          success = false;
        } finally {
          // The connection is closed whether the copy succeeded, returned null or threw.
          if (connection != null) {
            connection.close();
          }
          cursor.reset();
        }
      }
    } else {
      success = false;
    }

    // Reached when the server copy was not eligible, threw, or returned null.
    if (!success || note == null) {
      logger.debug("doInBackground - duplicating note via manual duplication of note");

      Cursor cursor = null;

      // The guid is made up front so the file directory, note rows and resources all share it.
      String newNoteGuid = Evernote.randomUuid();
      HashMap<String, String> inkSignatureMap = new HashMap<String, String>();

      try {
        account.getNoteHistory().recordNote(noteGuid, linkedNotebookGuid, isLinked);
        // The source draft stays locked while it is read; the finally block unlocks it even on
        // failure.
        DraftLockManager.getInstance().lock(noteGuid);

        if (!isLinked) {
          cursor = account.getNotesProvider().query(NoteDirectUris.NOTES_URI, null, "guid = ?", new String[]{noteGuid}, null);
          if (cursor != null && cursor.moveToFirst()) {
            note = SyncService.noteFromCursor(account, cursor, true);
          }
        } else {
          cursor = account.getNotesProvider().query(LinkedNotesContract.URI, null,
              "linked_notebook_guid=? AND guid=?",
              new String[]{linkedNotebookGuid, noteGuid}, null);
          if (cursor != null && cursor.moveToFirst()) {
            note = SyncService.linkedNoteFromCursor(account, cursor, true);
          }
        }
        // A null note here, from a missing row, makes the next call throw when spaceGuid is set,
        // which lands in the outer catch.
        removeAttrInfosInSpace(note); ///别管什么情况下，都需要去除相关信息
        /// 首先判断服务等级，是否需要重置状态
        try {
          // Example: when source matches, a trial user copying a non-space note into a business
          // notebook gets PRO from the trial check, then BASIC. Errors here are only logged.
          String source = note.getAttributes().getSource();
          if (TextUtils.equals(source, BroadcastActions.targetY)) {
            // 获取当前账户服务等级
            int serviceLevel = account.getAccountInfo().getServiceLevel().getValue();
            // 判断是否是高级版试用用户
            PaywallConfigManager manager = PaywallConfigManager.Companion.getInstance();
            int freeTrialStatus = PaywallConfigManager.getShared().loadConfig().getFreeTrialStatus();

            if (freeTrialStatus == UseStatus.USING.getCode()) {// 如果是高级版试用用户：为高级版
              serviceLevel = ServiceLevel.PRO.getValue();
            }
            if (!TextUtils.isEmpty(spaceGuid)) { // 如果是空间笔记
              // deleteRelated errors are mapped to false, and any false result downgrades the
              // level to BASIC.
              if (!new VelviTraDbHelper().deleteRelated(spaceGuid).onErrorReturnItem(Boolean.FALSE).blockingFirst(Boolean.FALSE)) {
                serviceLevel = ServiceLevel.BASIC.getValue();
              }
            } else { // 非空间笔记 且 为商务版
              if (isBusinessCopy) serviceLevel = ServiceLevel.BASIC.getValue();
            }
            note.getAttributes().setFormerServiceLevel(serviceLevel);
          }
        } catch (Exception e) {
          logger.debug("Copy note set former service level got an error: " + e);
        }

        // The old path is resolved with isLinked and the new one with isBusinessCopy, so a
        // personal note copied into a business notebook moves between directory roots.
        String oldDirName = account.getLinkedNotebookProvider().getNoteDirPath(noteGuid, isLinked, false);
        String newDirName = account.getLinkedNotebookProvider().getNoteDirPath(newNoteGuid, isBusinessCopy, true);
        FileUtils2.copyDirectory(new File(oldDirName), new File(newDirName));

        // Collects ink signatures keyed by the source resource guid, from whichever resource table
        // matches isLinked.
        Cursor c = null;
        try {
          if (!isLinked) {
            c = account.getNotesProvider().query(ResourcesTable.URI, new String[] {"guid", "ink_signature"}, "note_guid=?",
                new String[] {noteGuid}, null);
          } else {
            c = account.getNotesProvider().query(NoteResourcesTable.URI, new String[] {"guid", "ink_signature"}, "note_guid=?",
                new String[] {noteGuid}, null);
          }
          if (c != null && c.moveToFirst()) {
            do {
              inkSignatureMap.put(c.getString(0), c.getString(1));
            } while (c.moveToNext());
          }
        } finally {
          if (c != null) {
            c.close();
          }
        }

      } catch (Exception ex) {
        // Any failure while reading nulls the note, which skips the whole write phase and reports
        // the failure.
        logger.error("exception while copying note", ex);
        exception = ex;
        note = null;
      } finally {
        if (cursor != null) {
          cursor.close();
        }
        try {
          DraftLockManager.getInstance().unlock(noteGuid);
        } catch (Exception ex) {
          logger.debug("exception while unlocking note", ex);
        }
      }

      NotebookRestrictions restrictions = null;

      // For business copies the destination record supplies the notebook guid and the permissions
      // that addLinkedNotes stores.
      String newNotebookGuid = notebookGuid;
      if (isBusinessCopy) {
        NotebookUtil.NotebookRecord destNotebookRecord = account.getNoteStoreProvider().getNotebookRecord(notebookGuid);
        newNotebookGuid = destNotebookRecord.notebookGuid;
        restrictions = destNotebookRecord.permissions;
      }

      if (note != null) {
        removeAttrInfosInSpace(note); ///别管什么情况下，都需要去除相关信息
        if (makeCopy) {
          String name = String.format(context.getString(R.string.note_title_copy), note.getTitle());
          note.setTitle(name);
        }

        // A new guid, update sequence number 0 and current timestamps make the copy a fresh local
        // note rather than a duplicate of the source.
        note.setGuid(newNoteGuid);
        if (!TextUtils.isEmpty(spaceGuid)) {
          note.setNotebookGuid(linkedNotebookGuid);
        } else {
          note.setNotebookGuid(newNotebookGuid);
        }
        note.setUpdateSequenceNum(0);

        long now = System.currentTimeMillis();
        note.setCreated(now);
        note.setUpdated(now);
        // Example: old resource A with signature S is re-keyed, so entry A is removed and the new
        // guid maps to S; a resource without a signature only loses its old entry.
        for (Resource resource : note.getResources()) {
          resource.setNoteGuid(newNoteGuid);
          String oldGuid = resource.getGuid();
          String newResourceGuid = Evernote.randomUuid();
          String inkSignature = inkSignatureMap.get(oldGuid);
          inkSignatureMap.remove(oldGuid);
          if (!TextUtils.isEmpty(inkSignature)) {
            inkSignatureMap.put(newResourceGuid, inkSignature);
          }
          resource.setGuid(newResourceGuid);
        }

        ArrayList<Note> notes = new ArrayList<Note>();
        notes.add(note);

        // A PESO note's copy is stored under the SUPER_NOTE content class.
        if (ContentClass.PESO_RTE.equals(ContentClass.fromNoteContent(note.getAttributes()))) {
          note.getAttributes().setContentClass(ContentClass.SUPER_NOTE.getContentClass());
        }

        // Set only if the database insertion itself throws; failures after that null the note but
        // keep the inserted rows.
        boolean copyFailed = false;
        try {
          // The new guid is locked while its rows are being written and unlocked in the finally
          // block.
          DraftLockManager.getInstance().lock(newNoteGuid);

          try {
            if (!isBusinessCopy) {
              // The note is inserted first, then signatures are applied, then note and resources
              // are flagged dirty and cached so sync uploads them.
              NoteDbWriter.addNotes(account, notes, null, null, true);

              ContentValues resourceValues = new ContentValues();
              for (String oldGuid : inkSignatureMap.keySet()) {
                resourceValues.clear();
                resourceValues.put("ink_signature", inkSignatureMap.get(oldGuid));
                account.getTimeProvider().update(ResourcesTable.URI, resourceValues, "guid=?", new String[]{oldGuid});
              }
              resourceValues.clear();
              resourceValues.put("dirty", 1);
              resourceValues.put("cached", 1);
              account.getTimeProvider().update(NoteDirectUris.NOTES_URI, resourceValues, "notes.guid=?", new String[]{newNoteGuid});
              resourceValues.clear();
              resourceValues.put("dirty", 1);
              resourceValues.put("cached", 1);
              account.getTimeProvider().update(ResourcesTable.URI, resourceValues, "resources.note_guid = ?", new String[]{newNoteGuid});
            } else {
              // Linked insertion receives the destination notebook and its restrictions.
              NoteDbWriter.addLinkedNotes(account, notes, notebookGuid, null, restrictions, true);

              ContentValues resourceValues = new ContentValues();
              for (String oldGuid : inkSignatureMap.keySet()) {
                resourceValues.clear();
                resourceValues.put("ink_signature", inkSignatureMap.get(oldGuid));
                account.getTimeProvider().update(NoteResourcesTable.URI, resourceValues, "guid=?", new String[]{oldGuid});
              }
              resourceValues.clear();
              resourceValues.put("dirty", 1);
              resourceValues.put("cached", 1);
              account.getTimeProvider().update(LinkedNotesContract.URI, resourceValues, "linked_notes.guid=?", new String[]{newNoteGuid});
              resourceValues.clear();
              resourceValues.put("dirty", 1);
              resourceValues.put("cached", 1);
              account.getTimeProvider().update(NoteResourcesTable.URI, resourceValues, "linked_resources.note_guid = ?", new String[]{newNoteGuid});
            }
          } catch (Exception ex) {
            copyFailed = true;
            // Rethrown so the outer catch nulls the note and stores the exception, after
            // copyFailed has asked for cleanup.
            throw ex;
          }
          insertDataToVelviTraNoteTable(note.getGuid());

          ArrayList<String> tags = new ArrayList<String>();
          List<String> names = new ArrayList<String>();

          // Both branches pass an empty tag list; space notes also get no tag names, and business
          // copies pass notebookGuid to resolve the tags.
          if (!TextUtils.isEmpty(spaceGuid)) { // 如果是空间笔记: 则不使用笔记旧的名称和标签
            EvernoteService.updateNoteTags(account, newNoteGuid, isBusinessCopy ? notebookGuid : null, tags, names);
          } else {
            names = note.getTagNames();
            EvernoteService.updateNoteTags(account, newNoteGuid, isBusinessCopy ? notebookGuid : null, tags, names);
          }

          // The source thumbnail is reused for the copy when one exists.
          Bitmap thumbnailBitmap = ResourceProvider.getThumbnail(noteGuid, account);
          if (thumbnailBitmap != null) {
            ResourceProvider.putThumbnailBitmap(newNoteGuid, thumbnailBitmap, account);
          }

          String snippet = null;

          Cursor snippetCursor = null;
          try {
            NoteQueryHelper queryHelper = account.getNotesProvider();
            // The snippet is read from the source note and written under the new guid; an empty or
            // missing snippet is skipped.
            snippetCursor = queryHelper.query(SnippetsTable.URI, new String[]{"snippet"},
                "snippets_table.note_guid = ?", new String[]{noteGuid}, null);

            if (snippetCursor != null && snippetCursor.moveToFirst()) {
              snippet = snippetCursor.getString(0);
            }

            if (!TextUtils.isEmpty(snippet)) {
              ContentValues snippetValues = new ContentValues();
              snippetValues.put("snippet", snippet);
              account.getTimeProvider().update(SnippetsTable.URI, snippetValues, "snippets_table.note_guid=?", new String[]{newNoteGuid});
            }
          } finally {
            if (snippetCursor != null) {
              snippetCursor.close();
            }
          }
        } catch (Exception ex) {
          logger.debug("exception while copying note", ex);
          exception = ex;
          note = null;
        } finally {
          try {
            DraftLockManager.getInstance().unlock(newNoteGuid);
          } catch (Exception unlockEx) {
            logger.debug("could not unlock editing...");
          }
        }

        // if writing the copy into the db failed, remove any partially cloned data
        if (copyFailed) {
          try {
            // Removes partially inserted rows from the table that isBusinessCopy selected; cleanup
            // errors are only logged.
            account.getUiHelper().deleteNoteRows(newNoteGuid, isBusinessCopy ? LinkedNotesContract.URI : NoteDirectUris.NOTES_URI);
          } catch (Exception rethrow) {
            logger.debug("unable to cleanup failed note copy", rethrow);
          }
        } else if (note != null) {
          final String nguid = note.getGuid();
          ContentClass type = ContentClass.fromNoteContent(note.getAttributes());
          // Content classes with a clipper get onDraftSaved with guid, user, class, update time
          // and app data; all other notes get a note-event broadcast.
          Broadcaster clipper = type.getClipper();
          if (clipper != null) {
            final MetaInfo info = new MetaInfo();
            info.setGuid(nguid);
            info.setUserId(account);
            final MetaInfo metaInfo = info.setContentClass(type).setUpdated(note.getUpdated());
            removeAttrInfosInSpace(note); ///别管什么情况下，都需要去除相关信息
            NoteAttributes attributes = note.getAttributes();
            if (attributes != null && attributes.isSetApplicationData()) {
              metaInfo.putAllAppData(attributes.getApplicationData().getFullMap());
            }
            clipper.onDraftSaved(metaInfo, 1);
          } else {
            NoteAttributes attributes = note.getAttributes();
            // Because reminder flags were cleared for space copies, reminderFlag is false for
            // them.
            boolean reminderFlag = attributes.isSetReminderDoneTime() || attributes.isSetReminderOrder() || attributes.isSetReminderTime();
            NoteEventBuilder builder = new NoteEventBuilder();
            builder.setGuid(newNoteGuid);
            builder.setNoteType(1);
            builder.setReminderChanged(reminderFlag);
            builder.setAccount(account);
            BroadcastKt.sendAppBroadcast(context, builder.build());
          }
          // trigger a sync
          SyncService.triggerSync(Evernote.getAppContext(), new SyncService.SyncOptions(false, SyncService.SyncOptionSource.BY_APP_IMP), "duplicate note," + this.getClass().getName());
        }
      }

      // completedSuccessfully follows the final note: null from any failed step means false.
      completedSuccessfully = (note != null)? true: false;
    }

    return note;
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();

    // Runs on the UI thread before the worker; the fragment's activity is preferred as the dialog
    // context.
    progressDialog = createProgressDialog(fragment != null ? fragment.mActivity : activity);
    progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        logger.debug("onPreExecute/onDismiss - called", null);
      }
    });
    progressDialog.show();
  }

  /**
   * Must be called before execute, because the worker reads makeCopy.
   */
  public void setMakeCopy(boolean makeCopy) {
    this.makeCopy = makeCopy;
  }

  @Override
  protected Note doInBackground(Void... params) {
    return doBackgroundWork();
  }

  @Override
  protected void onCancelled(Note result) {
    // Only logs; the callback is not invoked for a cancelled task.
    logger.debug("onCancelled - called", null);
    super.onCancelled();
  }

  @Override
  protected void onPostExecute(Note result) {
    super.onPostExecute(result);

    // A detached fragment makes this return before the dialog is dismissed or the callback runs.
    if(fragment != null && !fragment.isAttachedToActivity()) {
      return;
    }

    progressDialog.dismiss();

    if (callback != null) {
      if (result != null) {
        // Success passes the new note guid, followed by notebookGuid for business copies; failure
        // passes the stored exception, which may be null, and no guids.
        final String[] guids = new String[isBusinessCopy ? 2 : 1];
        guids[0] = result.getGuid();
        if (isBusinessCopy) {
          guids[1] = notebookGuid;
        }
        callback.onPostExecute(null, guids);
      } else {
        callback.onPostExecute(exception, null);
      }
    }
  }
}
