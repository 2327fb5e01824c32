package com.evernote.client;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import app.ext.BroadcastKt;
import com.evernote.Evernote;
import com.evernote.android.job.JobRequest;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.messaging.MessageUtil;
import com.evernote.messaging.MessagingRecipient;
import com.evernote.messaging.WorkChatTracker;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.thrift.ThriftException;
import com.evernote.util.AccountUtils;
import app.image.Contact2;
import edam.EDAMNotFoundException;
import edam.EDAMSystemException;
import edam.EDAMUserException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import logging2.Logger2;
import lombok.SneakyThrows;
import messagestore.Message2;
import messagestore.MessageAttachment;
import messagestore.MessageStoreClient;
import messagestore.MessageThreadRequest;
import org.json.JSONArray;

public class MessageSyncService extends EvernoteJobIntentService {
  protected static long lastSyncTimestamp;
  public static final int JOB_ID;
  protected static final Logger2 logger;
  public static final long DEFAULT_INTERVAL_MS;
  /**
   * Delays are in seconds, indexed by polling iteration. Polling stops after the last entry.
   */
  private static final long[] SHORT_DELAYS;
  private static final long[] LONG_DELAYS;
  private static final Object syncLock;
  private static final Object attachmentLock;
  long syncStartTime;
  private boolean isSyncing;

  public static class SyncException extends Exception {
    public SyncException(String message) {
      super(message);
    }
  }

  //region PRIVATE METHODS

  @SneakyThrows
  @SuppressLint("CommitPrefEdits")
  private static void schedulePolling(@NonNull Account2 account, Intent i, SyncChanges changes, boolean resetPolling) {

    // Chooses between SHORT_DELAYS and LONG_DELAYS and schedules the next poll, or stops polling.
    // Pending changes always restart at iteration 0.
    boolean longSyncPolling = false;

    if (changes.hasPending()) {
      // This loop runs exactly once; break skips the remaining checks as soon as long polling is
      // chosen.
      do {
        if (changes.messageIds.size() > 0) {
          longSyncPolling = true;
          break;
        } else if (changes.threadIds.size() > 0) {
          // Any thread without a message received in the last 20 minutes switches to the long delays
          for (long threadId : changes.threadIds) {
            Uri messagesForThread = ProviderContract.MessageThreads.CONTENT_URI.buildUpon().appendPath(threadId + "").appendPath("messages").build();
            // strftime('%s') yields seconds. Multiplying by 1000 gives milliseconds comparable
            // with System.currentTimeMillis().
            String[] projection = new String[]{"(strftime('%s', received_at) * 1000)"};
            Cursor threadMessagesCursor = null;
            // This defaults to true, so a missing cursor, no rows or a null received_at all count
            // as an old thread and select the long delays.
            boolean ignoreThread = true;
            try {
              threadMessagesCursor = account.getNotesProvider().query(messagesForThread, projection, null, null, null);
              if (threadMessagesCursor != null) {
                // Only the first row the provider returns is checked.
                if (threadMessagesCursor.moveToNext()) {
                  if (!threadMessagesCursor.isNull(0)) {
                    long received_at = threadMessagesCursor.getLong(0);
                    // Twenty minutes is 1,200,000 ms.
                    long tooOld = System.currentTimeMillis() - 20 * 60 * 1000;
                    if (received_at > tooOld) {
                      ignoreThread = false;
                    }
                  } else {
                    logger.error("No received_at", null);
                  }
                } else {
                  logger.error("messageRecentlyReceivedFromThread: Cannot move to next", null);
                }
              } else {
                logger.error("Can't get cursor for messageRecentlyReceivedFromThread", null);
              }
            } finally {
              if (threadMessagesCursor != null) {
                threadMessagesCursor.close();
              }
            }

            if (ignoreThread) {
              longSyncPolling = true;
              break;
            }
          }
        }
      } while (false);

      if (longSyncPolling) {
        logger.debug("Using long delay polling", null);
        account.getStatsTracker().longPolling.set(true);
      }
    }

    // If this is a polling sync action, then get the previous iteration to adjust the delay accordingly
    int previousIteration = -1;

    if (i != null && "com.evernote.client.MessageStoreSyncService.POLLING_SYNC_ACTION".equals(i.getAction())) {
      // Polling sync case
      previousIteration = account.getStatsTracker().pollingIteration.get();
      // -1 means no polling round is running, so the stored long-polling flag is left unused.
      if (previousIteration != -1) {
        longSyncPolling = account.getStatsTracker().longPolling.get();
        logger.debug("This is a polling sync action, previous iteration is " + previousIteration + " and long sync polling is " + longSyncPolling, null);
      }
    } // Else, this is other sync action case

    // Pending changes or a reset start over with the first delay. Otherwise a running polling
    // moves on to the next delay, and no polling is started
    int nextIteration = (changes.hasPending() || resetPolling) ? 0 : (previousIteration == -1 ? -1 : previousIteration + 1);

    if (nextIteration == -1) {
      return;
    }

    long[] delaysToUse = longSyncPolling ? LONG_DELAYS : SHORT_DELAYS;

    // Once the iteration passes the last delay, no job is scheduled and polling ends. With
    // SHORT_DELAYS of length 3, a previous iteration of 2 and no changes stops here.
    if (nextIteration < delaysToUse.length) {
      // Save the last iteration index to stats
      account.getStatsTracker().pollingIteration.set(nextIteration);

      // Schedule the job
      long delaySec = delaysToUse[nextIteration];
      // Delays are stored in seconds, so 60 becomes 60000 ms.
      long delay = TimeUnit.SECONDS.toMillis(delaySec);
      JobRequest.Builder jobBuilder = new JobRequest.Builder("MessagePollSyncJob");
      PersistableBundleCompat bundle = new PersistableBundleCompat();

      // The account travels in the job extras so the poll runs for this same account.
      AccountUtils.accountManager().putAccountExtra(bundle, account);
      jobBuilder.setExtras(bundle);
      jobBuilder.setExecutionWindow(delay / 2, delay);
      jobBuilder.setRequiredNetworkType(JobRequest.NetworkType.CONNECTED);
      jobBuilder.build().schedule();
    } else if (longSyncPolling) {
      account.getStatsTracker().longPolling.set(false);
    }
  }

  //endregion

  //region QUEUE MESSAGE

  public static long queueMessageToThread(@NonNull Account2 account, Message2 message, long messageThread) {
    return insertOutboundMessage(account, message, null, messageThread);
  }

  public static long queueMessageToRecipients(Account2 account, Message2 message, MessageThreadRequest messageThreadRequest) {
    return insertOutboundMessage(account, message, messageThreadRequest, -1);
  }

  /**
   * Returns the new local outbound message id, or -1 when anything fails, since every exception is
   * caught and logged below.
   */
  private static long insertOutboundMessage(@NonNull Account2 account, Message2 message, MessageThreadRequest messageThreadRequest, long messageThread) {
    try {
      Uri outboundMessageThreadUri = null;
      long outboundMessageThreadId = messageThread;
      ContentValues contentValues = new ContentValues();

      long threadId = findThreadForOutboundThread(account, messageThread);

      // Holding the lock from the contact lookup to the inserts keeps two concurrent sends in this
      // process from each creating an outbound thread for the same contact.
      synchronized (attachmentLock) {
        // With a single recipient, reuse the thread or the outbound thread already known for that contact
        if (threadId == -1 && messageThread == -1 && messageThreadRequest != null && !messageThreadRequest.isSetMessageThreadId() &&
            messageThreadRequest.isSetRecipients() && messageThreadRequest.getRecipients().size() == 1) {

          MessageUtil.ThreadLookup d = account.getMessageUtil().findThreadForContact(messageThreadRequest.getRecipients().get(0));
          threadId = d.threadId;

          if (threadId == -1) {
            long participantThreadId = d.outboundThreadId;

            if (participantThreadId != -1) {
              outboundMessageThreadId = participantThreadId;
              outboundMessageThreadUri = ProviderContract.OutboundThreads.CONTENT_URI.buildUpon()
                  .appendPath(participantThreadId + "")
                  .build();
            }
          }
        }

        int existingRecipients = 0;
        // A known server thread replaces the request with a thread-id-only request. This drops the
        // recipients, so no participants are inserted later.
        if (threadId != -1) {
          // We have a thread, create a thread request to get the number of recipients in it
          MessageThreadRequest mtr = new MessageThreadRequest();

          mtr.setMessageThreadId(threadId);
          List<MessagingRecipient> participants = account.getMessageUtil().getThreadParticipants(threadId);
          if (participants != null && participants.size() > 0) {
            existingRecipients = participants.size();
          }

          messageThreadRequest = mtr;
        }

        if (messageThreadRequest != null && messageThreadRequest.isSetMessageThreadId()) {
          logger.debug("queuing send to " + messageThreadRequest.getMessageThreadId(), null);
          contentValues.put("destination_message_thread_id", messageThreadRequest.getMessageThreadId());

          if(message.isReshareMessage()) {
            contentValues.put("reshare_message", 1);
          }

          // Get the number of participants for this destination that we already have
          existingRecipients = account.getMessageUtil().getThreadParticipants(messageThreadRequest.getMessageThreadId()).size();
        } else {
          // -1 means no outbound thread is known yet. A new one is created and marked as a group
          // thread when there is more than one recipient.
          if (outboundMessageThreadId == -1) {
            ContentValues threadValues = new ContentValues();
            threadValues.put("group_thread", messageThreadRequest != null && messageThreadRequest.isSetRecipients() && messageThreadRequest.getRecipients().size() > 1);
            outboundMessageThreadUri = account.getDataWriter().insert(ProviderContract.OutboundThreads.CONTENT_URI, threadValues);
            // The second path segment of the returned URI is taken as the new row id.
            outboundMessageThreadId = Long.parseLong(outboundMessageThreadUri.getPathSegments().get(1));
          }
          contentValues.put("outbound_message_thread_id", outboundMessageThreadId);
        }

        // Without a sent time, the current time in milliseconds is used.
        contentValues.put("sent_at", message.isSetSentAt() ? message.getSentAt() : System.currentTimeMillis());

        if (message.isSetBody()) {
          contentValues.put("message_body", message.getBody());
        }

        contentValues.put("send_attempt_count", 0);
        contentValues.put("last_send_attempt", 0);

        // Our local message
        Uri messageUri = account.getDataWriter().insert(ProviderContract.OutboundMessages.CONTENT_URI, contentValues);

        int totalRecipients = 0;

        boolean newThread = false;

        if (messageThreadRequest != null && !messageThreadRequest.isSetMessageThreadId()) {
          if (!messageThreadRequest.isSetRecipients() || messageThreadRequest.getRecipients().size() == 0) {
            // The message row is already inserted at this point. The outer catch turns this into a
            // -1 return.
            throw new IllegalArgumentException("You can't have no destination message thread id and no recipients");
          }

          if (outboundMessageThreadUri == null) {
            logger.error("No dest thread id and no outboundMessageThreadUri", null);
            return -1;
          }

          totalRecipients = messageThreadRequest.getRecipients().size();
          // The thread counts as new for tracking only when no server thread was found.
          newThread = threadId < 0;

          Uri participantsUri = outboundMessageThreadUri.buildUpon().appendPath("participants").build();

          for (Contact2 recipient : messageThreadRequest.getRecipients()) {
            contentValues.clear();

            if (recipient.isSetName()) {
              contentValues.put("name", recipient.getName());
            }

            contentValues.put("contact_id", recipient.getId());
            contentValues.put("contact_type", recipient.getType().getValue());

            if (recipient.isSetPhotoUrl()) {
              contentValues.put("photo_url", recipient.getPhotoUrl());
            }

            account.getDataWriter().insert(participantsUri, contentValues);
          }
        } else {
          totalRecipients = existingRecipients;
        }

        boolean hasNewAttachments = message.isSetAttachments();

        if (hasNewAttachments) {
          Uri attachmentsUri = messageUri.buildUpon().appendPath("attachments").build();
          int counter = 0;

          for (MessageAttachment ma : message.getAttachments()) {
            contentValues.clear();

            contentValues.put("guid", ma.getGuid());
            // ordering keeps the list order of the attachments: 0, 1, 2 and so on.
            contentValues.put("ordering", counter++);
            contentValues.put("shard_id", ma.getShardId());
            contentValues.put("type", ma.getType().getValue());

            if (ma.isSetTitle()) {
              contentValues.put("title", ma.getTitle());
            }

            if (ma.isSetSnippet()) {
              contentValues.put("snippet", ma.getSnippet());
            }

            if (ma instanceof PrivilegedAttachment) {
              int privilege = ((PrivilegedAttachment) ma).privilege;
              // -1 means no privilege was set, and the column is then left out.
              if (privilege != -1) {
                contentValues.put("privilege", privilege);
              }
            }

            contentValues.put("user_id", ma.getUserId());

            account.getDataWriter().insert(attachmentsUri, contentValues);
          }
        }

        WorkChatTracker.trackSendMessage(account, message, newThread, totalRecipients);

        Intent sendStartIntent = new Intent("com.obnevio.action.MESSAGE_SEND_STARTED");
        sendStartIntent.putExtra("EXTRA_HAS_NEW_ATTACHMENTS", hasNewAttachments);
        AccountUtils.accountManager().addAccountToIntent(sendStartIntent, account);
        BroadcastKt.sendAppBroadcast(Evernote.getAppContext(), sendStartIntent);
        startAction(account, "com.evernote.client.MessageStoreSyncService.SEND_MESSAGE_ACTION", null);

        // The second path segment of the message URI is parsed in base 10 as the returned id.
        return Long.parseLong(messageUri.getPathSegments().get(1), 10);
      }
    } catch (Exception e) {
      logger.error("Error queuing message", e);
    }

    return -1;
  }

  //endregion

  private static class SyncChanges {
    /**
     * These are thread and message ids gathered during a sync; any entry in either set counts as
     * pending.
     */
    public final Set<Long> threadIds = new HashSet<>();
    public final Set<Long> messageIds = new HashSet<>();

    public boolean dirty = false;

    public boolean hasPending() {
      return threadIds.size() > 0 || messageIds.size() > 0;
    }
  }

  /**
   * Pushes the local block status of each user id stored in the stats list to the server. Returns
   * how many were sent; an unusable account returns 0 and leaves the list untouched.
   */
  @SneakyThrows
  @SuppressLint("CommitPrefEdits")
  private int syncBlockedUsers(Account2 account, EvernoteSession session, MessageStoreClient client) {
    if (!account.isUsable()) {
      return 0;
    }

    int userId = 0;

    JSONArray blockedUsersJsonArray;

    try {
      // If the stored list cannot be parsed as a JSON array, nothing is sent and the stored value
      // is kept.
      blockedUsersJsonArray = new JSONArray(account.getStatsTracker().blockedUsers.get());
    } catch (Exception e) {
      logger.error("Unable to get JSONArray", e);
      return 0;
    }

    JSONArray failedUsersJsonArray = new JSONArray();
    int tries = 0;

    for (int i = 0; i < blockedUsersJsonArray.length(); i++) {
      boolean userIdRetrieved = false;
      // This starts true so that any exception, caught or not, marks the entry as failed in the
      // finally block.
      boolean failed = true;
      try {
        // don't try to update the blockee for user=0
        userId = blockedUsersJsonArray.getInt(i);
        // userId keeps its value across entries, so zero entries are neither counted nor kept. A
        // list of [0, 5, 7] with both updates succeeding gives tries 2 of 3, and the stored list
        // is rewritten as [].
        if (userId == 0) {
          failed = false;
          continue;
        }
        // This is set only after getInt succeeds. An unreadable entry is then logged and dropped
        // instead of re-queuing the previous entry's userId.
        userIdRetrieved = true;

        boolean isBlocked = account.getMessagingManager().isUserBlocked(userId);
        client.setBlockStatus(session.getAuthenticationToken(), userId, isBlocked);
        logger.debug("Setting block status to " + isBlocked + " for user " + userId, null);
        tries++;
        failed = false;
      } catch (EDAMUserException e) {
        logger.error("", e);
      } catch (EDAMSystemException e) {
        logger.error("", e);
      } catch (ThriftException e) {
        logger.error("", e);
      } catch (EDAMNotFoundException e) {
        logger.error("", e);
      } catch (Exception e) {
        logger.error("Unexpected error syncing messages", e);
      } finally {
        // Failed users are kept for a later retry
        if (failed) {
          if (userIdRetrieved) {
            failedUsersJsonArray.put(userId);
          } else {
            logger.error("Couldn't update user's blocked status. Also, unable to retrieve the userId at position " + i, null);
          }
        }
      }
    }

    // Queue up the users who's blockStatus wasn't set for resending
    if (tries == blockedUsersJsonArray.length()) {
      account.getStatsTracker().blockedUsers.clear();
    } else {
      logger.error(String.format("Didn't manage to update all the blocked users. %d of %d updated", tries, blockedUsersJsonArray.length()), null);
      account.getStatsTracker().blockedUsers.set(failedUsersJsonArray.toString());
    }

    return tries;
  }

  /**
   * privilege stays -1 unless set, and -1 is never written to the attachment row.
   */
  public static class PrivilegedAttachment extends MessageAttachment {
    public int privilege = -1;
  }
}
