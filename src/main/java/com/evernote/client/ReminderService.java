/*
 * Runs reminder actions that arrive as intents, as queued background work. enqueue looks up this
 * service's job id and submits the intent. onHandleWork resolves the account from the intent, or
 * else the active or default account, and stops if that account is not usable. It then dispatches
 * by action to change a due date, mark a reminder done or mark it undone. Each of those hands off
 * to a ReminderAsyncTask with a matching callback, and the run time is logged when the work
 * finishes.
 */
package com.evernote.client;

import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.evernote.Evernote;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.asynctask.ReminderAsyncTask;
import com.evernote.util.AccountUtils;
import com.evernote.util.ReminderUtils;
import logging2.Logger2;
import logging3.Timber;
import app.service.ServiceIdMap;

public class ReminderService extends EvernoteJobIntentService {

  protected static final Logger2 logger = Logger2.forTag("ReminderService");

    public static void enqueue(Intent work) {
        // A missing job id is a setup error thrown to the caller, while failures from enqueueWork
        // itself are only logged.
        Integer workId = ServiceIdMap.getServiceIds().get(ReminderService.class);
        if (workId == null) {
            throw new IllegalArgumentException("Add " + ReminderService.class + " to jobIds");
        }

        try {
            JobIntentService.enqueueWork(Evernote.getAppContext(), ReminderService.class, workId, work);
        } catch (Exception e) {
            Timber appLog = Timber.INSTANCE;
            // Logs only if Timber reports level 6 as loggable; the exception is swallowed either
            // way.
            if (Timber.isLoggable(6, null)) {
                Timber.log(6, null, e, "Couldn't enqueue job " + workId);
            }
        }
    }

  /**
   * Returns true for any of the three recognised actions, even when extras are invalid or the task
   * threw. It returns false for an empty or unknown action.
   */
  private boolean handleExternalAction(
      final Intent intent) {
    boolean handled = false;
    if (!TextUtils.isEmpty(intent.getAction())) {
      final String reminderAction = intent.getAction();
      final AccountManager2 accountManager = AccountUtils.accountManager();
      Account2 account = accountManager.getAccountFromIntent(intent);
      // Same fallback as onHandleWork: the intent's account, else the active or default one.
      if (account == null) {
        account = accountManager.getActiveAccountOrDefault();
      }
      if ("com.evernote.client.ReminderService.action.CHANGE_REMINDER_DATE".equals(reminderAction)) {
        try {
          String guid = intent.getStringExtra("EXTRA_REMINDER_NOTE_GUID");
          final String linkedNotebookGuid = intent.getStringExtra("EXTRA_REMINDER_NOTE_LINKEDNB_GUID");
          // -1 marks a missing due date, so an extra whose value is exactly -1 is treated as
          // invalid too.
          long time = intent.getLongExtra("EXTRA_REMINDER_NEW_DUE_DATE", -1);
          if (TextUtils.isEmpty(guid) || time == -1) {
            logger.error("ReminderService: external date change, guid or date invalid", null);
          } else {
            logger.debug("ReminderService: external date change"
                              + " for guid = " + guid + " time = " + time, null);
            new ReminderAsyncTask(getApplicationContext(), account, guid, linkedNotebookGuid,
                new ExternalDateChangeCallback(this)).setReminderDate(time, true, true, false);
          }
        } catch (Exception ex) {
          logger.debug("ReminderService: external date change", ex);
        }
        handled = true;
      } else if ("com.evernote.client.ReminderService.action.MARK_DONE".equals(reminderAction)) {
        try {
          String guid = intent.getStringExtra("EXTRA_REMINDER_NOTE_GUID");
          final String linkedNotebookGuid = intent.getStringExtra("EXTRA_REMINDER_NOTE_LINKEDNB_GUID");
          // Only the note guid is required; the linked notebook guid may be null or empty and is
          // passed through as is.
          if (TextUtils.isEmpty(guid)) {
            logger.error("ReminderService: external mark done reminder, guid invalid", null);
          } else {
            logger.debug("ReminderService: external mark done reminder for guid = " + guid, null);
            ReminderUtils.query(account, guid, linkedNotebookGuid, false);
            new ReminderAsyncTask(getApplicationContext(), account, guid, linkedNotebookGuid,
                new ExternalMarkDoneCallback(this))
                .completeReminder(true, true);
          }
        } catch (Exception ex) {
          logger.debug("ReminderService: external mark done reminder", ex);
        }
        handled = true;
      } else if ("com.evernote.client.ReminderService.action.MARK_UNDONE".equals(reminderAction)) {
        try {
          String guid = intent.getStringExtra("EXTRA_REMINDER_NOTE_GUID");
          final String linkedNotebookGuid = intent.getStringExtra("EXTRA_REMINDER_NOTE_LINKEDNB_GUID");
          if (TextUtils.isEmpty(guid)) {
            logger.error("ReminderService: external mark undone reminder, guid invalid", null);
          } else {
            logger.debug("ReminderService: external mark undone reminder for guid = " + guid, null);
            ReminderUtils.query(account, guid, linkedNotebookGuid, false);
            new ReminderAsyncTask(getApplicationContext(), account, guid, linkedNotebookGuid,
                new ExternalMarkUndoneCallback(this))
                .undoReminderDone(true, true);
          }
        } catch (Exception ex) {
          logger.debug("ReminderService: external mark undone reminder", ex);
        }
        handled = true;
      }
    }
    return handled;
  }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // Elapsed time is measured with nanoTime and logged in the finally block, so it is
        // reported even on the early return. For example, 2,500,000 ns logs as 2 millis because
        // integer division truncates.
        final long startTime = System.nanoTime();
        try {
            AccountManager2 accountManager = AccountUtils.accountManager();
            Account2 account = accountManager.getAccountFromIntent(intent);
            if (account == null) {
                account = accountManager.getActiveAccountOrDefault();
            }
            // A non-usable account ends the work before any action is handled.
            if (!account.isUsable()) {
                logger.debug("ReminderService: user not logged in", null);
                return;
            }

            handleExternalAction(intent);
        } catch (Exception ex) {
            // Any exception from account lookup or dispatch is logged here, so onHandleWork never
            // throws.
            logger.error("ReminderService:error", ex);
        } finally {
            final long endTime = System.nanoTime();
            final long totalTimeNanos = endTime - startTime;
            logger.debug("ReminderService: total time to run = "
                              + (totalTimeNanos / 1000000) + " millis", null);
        }
    }

}
