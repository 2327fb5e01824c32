package com.evernote.client;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Pair;

import androidx.annotation.NonNull;

import app.ext.BroadcastKt;
import com.evernote.AppPrefs;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.util.AccountUtils;
import com.evernote.util.CrashReporter;
import app.image.Contact2;
import app.image.ContactType;
import edam.EDAMNotFoundException;
import edam.EDAMSystemException;
import edam.EDAMUserException;
import edam.ErrorCode;
import app.enums.ContactsSource;
import app.enums.RecipientType;
import logging2.Logger2;
import messagestore.Message2;
import messagestore.MessageAttachment;
import messagestore.MessageStoreClient;
import messagestore.MessageThreadRequest;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

public class MessageSyncService extends EvernoteJobIntentService {

    public static class SyncException extends Exception {
        public SyncException(String theMessage) {
            super(theMessage);
        }
    }
	
	public static class PermissionException extends MessageAttachment {
		public int privilege = -1;
	}
    
	/**
	 * Collects thread and message ids touched by a sync; dirty is set when processing a sent
	 * message changed stored data.
	 */
	private static class SyncChanges {
		public final Set<Long> threadIds = new HashSet<>();
		public final Set<Long> messageIds = new HashSet<>();
		public boolean dirty = false;
		
		public boolean hasPending() {
			return (threadIds.size() > 0 || messageIds.size() > 0);
		}
	}
    
	protected static final Logger2 logger;
    public static final int MAX_RETRIES;
	public static final long jobId;
	private static final long[] SHORT_DELAYS;
	private static final long[] retryDelays;
	private static final Object lock;
	private boolean hasPending;
	protected static long lastSyncTime;

    long lastEventId;

    /**
     * Sends queued outbound rows, oldest id first: rows of local thread withThreadId, or rows with
     * no local thread when it is -1. Only rows with fewer than 20 attempts and fail_type 0 are
     * picked.
     */
    private void sendOutboundMessages(@NonNull Account2 account, EvernoteSession session, MessageStoreClient msClient,
	                                  long withThreadId, SyncChanges changes) throws Exception {
		String where;
		String[] whereArgs;
		if (withThreadId != -1L) {
			where = "outbound_message_thread_id=? AND send_attempt_count<? AND fail_type=0";
			whereArgs = new String[] { withThreadId + "", Long.toString(20L) };
		} else {
			where = "outbound_message_thread_id is null AND send_attempt_count<? AND fail_type=0";
			whereArgs = new String[] { Long.toString(20L) };
		}

		Cursor cursor = null;
		ArrayList<Pair<Long,Long>> failedIds = new ArrayList<Pair<Long,Long>>();
		try {
			String[] messageProjection = new String[] { "id",
					"destination_message_thread_id", "sent_at",
					"message_body", "send_attempt_count", "fail_type",
					"reshare_message" };
			cursor = account.getNotesProvider().query(ProviderContract.AttachmentsTable.CONTENT_URI, messageProjection, where, whereArgs,
					"id");
			if (cursor == null) {
				logger.error("Cannot get outbound messages cursor");
				return;
			}
			// carries over to later rows, also once a new thread has been created for an earlier row
			long threadId = -1L;
			while (cursor.moveToNext()) {
				long rowId = cursor.getLong(0);
				Message2 message = new Message2();
				MessageThreadRequest request = new MessageThreadRequest();
				if (!cursor.isNull(1)) {
					threadId = cursor.getLong(1);
					request.setMessageThreadId(threadId);
				} else if (threadId == -1L) {
					loadRecipients(account, request, withThreadId);
				} else {
					request.setMessageThreadId(threadId);
				}
				message.setBody(cursor.getString(3));
				int sendAttempts = cursor.getInt(4);
				RecipientType failType = RecipientType.NONE;
				Context ctx = getApplicationContext();
				// set once the message went out, so later errors do not mark it as failed
				boolean sent = false;

				try {
					if (threadId != -1L) {
						changes.threadIds.add(threadId);
					}

					if (withThreadId != -1L) {
						changes.messageIds.add(withThreadId);
					}

					processAttachments(account, message, rowId, request);
					// The forced-failure test preference only acts while the feature check is
					// enabled.
					if (AccountUtils.features().isEnabled()) {
						if (AppPrefs.TestPrefs.failAllMessageSends.getValue()) {
							throw new EDAMUserException(ErrorCode.BAD_DATA_FORMAT);
						}
					}

					if (request.isSetRecipients()) {
						// drop the user's own contacts from the recipients
						ListIterator<Contact2> recipientIterator = request.getRecipients().listIterator();
						boolean recipient = false;
						while (recipientIterator.hasNext()) {
							Contact2 contact = recipientIterator.next();
							ContactType contactType = contact.getType();
							String contactValue = contact.getId();
							if (account.getMessagingManager().isSelfContact(contactValue, contactType)) {
								recipientIterator.remove();
							} else {
								recipient = true;
							}
						}

						boolean fail = false;
						if (!recipient) {
							fail = true;
							logger.warn("You can't start a thread with yourself");
						} else {
							// The limit applies after the user's own contacts are removed, so 99
							// entries including self still pass.
							if (request.getRecipients().size() > 98) {
								logger.error("Had " + request.getRecipients().size() + " recipients which is too many");
								fail = true;
							}
						}
						// This is caught by the EDAMUserException handler below, which reports
						// again with a reason and marks the thread failed.
						if (fail) {
							EDAMUserException thrown = new EDAMUserException(ErrorCode.BAD_DATA_FORMAT);
							thrown.setParameter("destination.recipients");
							CrashReporter.reportException(thrown);
							throw thrown;
						}
					}

					message.setReshareMessage(cursor.getInt(6) == 1);

					//reshare logic
					if (message.isReshareMessage() && threadId != -1L) {
						//remove attachments
						message.setBody(null);
						account.getMessageUtil().deleteAttachments(ctx, threadId);
						message.setAttachments(account.getMessageUtil().loadAttachments(threadId));
						message.setDestinationIdentityIds(account.getMessageUtil().loadDestinationIdentityIds
								(threadId));
					}

					Message2 sentMessage = sendMessageToThread(account, session, msClient, message, request);

					if (message.isReshareMessage() && threadId != -1L) {
						account.getMessageUtil().resetSendState(threadId);
					}

					// After the first send of a new thread, the server's thread id links the local
					// thread, and later rows in this loop reuse it.
					if (withThreadId != -1L && threadId == -1L) {
						threadId = sentMessage.getMessageThreadId();
						boolean isGroup = false;
						if (request.isSetRecipients()) {
							isGroup = (request.getRecipients().size() > 1);
						}
						linkOutboundThread(account, threadId, withThreadId, isGroup);
					}
					if (processMessage(account, sentMessage).dirty) {
						changes.dirty = true;
					}
					sent = true;
					account.getStatsTracker().pref.get().booleanValue();
					removeOutboundThread(account, rowId);
				} catch (EDAMNotFoundException e) {
					logger.error("Error sending message to new thread because of invalid contacts: " + e.getParameter(), e);
					try {
						// Invalid contacts fail the whole local thread, not only this row.
						markOutboundThreadAsFailed(account, withThreadId, ContactsSource.CONTACTS);
					} catch (Exception ex) {
						logger.error("Error updating thread as failed", ex);
					}
					failType = RecipientType.CONTACT;
				} catch (EDAMUserException e) {
					String param = e.getParameter();
					ErrorCode errorCode = e.getErrorCode();
					if (errorCode == ErrorCode.BAD_DATA_FORMAT) {
						logger.error("EDAM - BAD_DATA_FORMAT!  will permafail - param: " + param);
						if ("destination.recipients".equalsIgnoreCase(param)) {
							if (request.isSetMessageThreadId()) {
								CrashReporter.reportException(new SyncException("Destination thread id: " + request.getMessageThreadId()));
							} else {
								String reason = null;
								List<Contact2> recipients = request.getRecipients();
								if (recipients == null) {
									reason = "Recipients is null";
								} else if (recipients.size() == 0) {
									reason = "Has no recipients";
								} else if (recipients.size() > 98) {
									reason = "Too many recipients: " + recipients.size();
								}
								CrashReporter.reportException(new SyncException(reason));
								markOutboundThreadAsFailed(account, withThreadId, ContactsSource.CONTACTS);
							}
						} else {
							logger.error("EDAM - BAD_DATA_FORMAT!  will permafail - param: " + param);
						}
					}
					// PRIVATE_THREAD_ALREADY_EXISTS keeps failType NONE; any other user error
					// becomes UNKNOWN. System and other errors also leave NONE.
					if (errorCode == ErrorCode.TOO_MANY
							&& "PRIVATE_THREAD_ALREADY_EXISTS".equalsIgnoreCase(param)) {
						failType = RecipientType.NONE;
					} else {
						failType = RecipientType.UNKNOWN;
					}
				} catch (EDAMSystemException e) {
					ErrorCode code = e.getErrorCode();
					logger.error("EDAMSystemException: " + (code != null ? code.name() : null));
				} catch (Exception e) {
					logger.error("Error sending message: ", e);
				} finally {
					// sendAttempts is the count before this try, so a row at 19 is stored as 20
					// and the query no longer selects it.
					if (!sent) {
						markOutboundFailed(account, rowId, (sendAttempts + 1), failType);
						// Delays are indexed by the previous attempt count; lastEventId only ever
						// drops to the smallest delay among failed rows.
						if (retryDelays.length > sendAttempts) {
							if (retryDelays[sendAttempts] < lastEventId) {
								lastEventId = retryDelays[sendAttempts];
							}
						}
						// The row is reported once the milliseconds since getSentAt reach jobId,
						// or after 20 attempts, even though it stays stored.
						if (System.currentTimeMillis() - message.getSentAt() >= jobId || sendAttempts >= 20) {
							failedIds
									.add(new Pair<>((message.isSetMessageThreadId() ? message
											.getMessageThreadId() : -1L), message
											.getId()));
						}
					}
				}
			}
		} finally {
			// Close errors are ignored so the failure broadcast below still goes out.
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
				}
			}
			// One intent covers all given-up rows; both arrays share an index, and a thread id of
			// -1 means the message had none.
			if (!failedIds.isEmpty()) {
				long[] threadIds = new long[failedIds.size()];
				long[] messageIds = new long[failedIds.size()];
				int index = 0;
				for (Pair<Long,Long> pair : failedIds) {
					threadIds[index] = pair.first;
					messageIds[index] = pair.second;
					index++;
				}
				Intent intent = new Intent("com.obnevio.action.MESSAGE_SENDING_FAILED");
				intent.putExtra("EXTRA_THREAD_IDS", threadIds);
				intent.putExtra("EXTRA_MESSAGE_IDS", messageIds);
				AccountUtils.accountManager().dispatch(intent, account);
				BroadcastKt.sendAppBroadcast(this, intent);
			}
		}
	}

}
