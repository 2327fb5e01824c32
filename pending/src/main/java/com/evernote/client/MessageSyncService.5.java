package com.evernote.client;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.util.Pair;

import androidx.annotation.NonNull;
import app.enums.ContactsSource;
import app.enums.RecipientType;
import app.sync.NoteSync;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.thrift.ThriftException;
import com.evernote.util.CrashReporter;
import logging2.Logger2;
import messagestore.Message2;
import messagestore.MessageAttachment;
import messagestore.MessageSyncChunk;
import messagestore.MessageThread;
import messagestore.MessageThreadChange;
import messaging.MessageThreadChangeType;
import messagestore.MessageThreadInfo;
import app.image.Contact2;
import app.image.ContactType;
import messagestore.Identity;
import query.Converter;
import query.QueryResult;
import com.evernote.provider.ProviderQueries;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MessageSyncService extends EvernoteJobIntentService {

	public static final int MAX_RETRIES;
	private static final long[] retryDelays;
	private static final Handler handler;

	private static final Object lock;
	private static final Object synclock;

	long lastEventId;
	protected static long lastSyncTime;
	protected static final Logger2 logger;

	/**
	 * Finds the participants of a thread. A thread may hold a conversation of the user with themselves,
	 * so the current user is left out of the result. Returns null when the thread has no participants.
	 */
	private Set<Contact2> loadParticipants(@NonNull Account2 account, long threadId) {
		Cursor participantsCursor = null;
		try {
			Uri participantsUri = ProviderContract.MessageThreadsTable.CONTENT_URI.buildUpon().appendPath(""+threadId).appendPath("participants").build();
			participantsCursor = account.getNotesProvider().query(participantsUri, null, null, null, null);
			if(participantsCursor != null && participantsCursor.moveToFirst()) {
				int columnIdentityId = participantsCursor.getColumnIndex("identity_id");
				int columnContactId = participantsCursor.getColumnIndex("contact_id");
				int columnName = participantsCursor.getColumnIndex("name");
				int columnType = participantsCursor.getColumnIndex("contact_type");
				int columnPhotoUrl = participantsCursor.getColumnIndex("photo_url");
				int columnUserId = participantsCursor.getColumnIndex("user_id");
				int columnDeactivated = participantsCursor.getColumnIndex("deactivated");
				int columnSameBusiness = participantsCursor.getColumnIndex("same_business");

				Set<Contact2> resultSet = new HashSet<>();
				do {
					String contactId = participantsCursor.getString(columnContactId);
					ContactType contactType = ContactType.findByValue((int)participantsCursor.getLong(columnType));
					final int userId = (int)participantsCursor.getLong(columnUserId);
					// The current user is skipped, so a thread whose only participant is that user
					// yields an empty set rather than null.
					if (userId != account.getUserId()) {
						Contact2 contact = new Contact2();
						contact.setId(contactId);
						contact.setType(contactType);
						contact.setName(participantsCursor.getString(columnName));
						contact.setPhotoUrl(participantsCursor.getString(columnPhotoUrl));
						resultSet.add(contact);
					}
				} while(participantsCursor.moveToNext());
				return resultSet;
			}
		} finally {
			if(participantsCursor != null) {
				participantsCursor.close();
			}
		}
		return null;
	}

	/**
	 * Returns the retry delay for the pending entry with the fewest send attempts,
	 * or -1 if there is none or the query fails.
	 */
	private long processSendAttempts(Account2 account) {
		Cursor cursor = null;
		long retryDelay = -1L;
		try {
			// Only rows with fewer attempts than there are delays are selected, so every
			// send_attempt_count read below is a valid index into retryDelays; sorting ascending
			// puts the smallest count first.
			cursor = account.getNotesProvider().query(
					ProviderContract.AttachmentsTable.CONTENT_URI,
					new String[]{
							"send_attempt_count",
							"id"
					},
					"send_attempt_count<? AND fail_type=0",
					new String[]{
							Integer.toString(retryDelays.length)
					},
					"send_attempt_count ASC");
			if(cursor != null && cursor.moveToFirst()) {
				// The delay comes from the first row only. With three delays, rows at counts 0 and
				// 2 give retryDelays[0]; a row whose count reaches 3 drops out of later queries.
				retryDelay = retryDelays[cursor.getInt(0)];
				do {
					// Every selected row has its attempt count raised by one, not just the first.
					markOutboundFailed(account, cursor.getInt(1), cursor.getInt(0)+1, RecipientType.NONE);
				} while(cursor.moveToNext());
			}
		} catch(Exception e) {
			logger.error("Couldn't query for send attempts", e);
			// Any exception, including one thrown partway through the rows, makes the caller see
			// -1 even though earlier rows were already updated.
			retryDelay = -1L;
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}

		return retryDelay;
	}

	/**
	 * Writes the fail type for one thread; a row count other than 1 is only logged, never thrown.
	 */
	private void markOutboundThreadAsFailed(@NonNull Account2 account, long threadId, ContactsSource failType) {
		ContentValues cv = new ContentValues();
		cv.put("fail_type", failType.getValue());
		Uri uri = ProviderContract.ParticipantsTable.CONTENT_URI.buildUpon().appendPath(Long.toString(threadId)).build();
		int c = account.getTimeProvider().update(uri,
				cv,
				null,
				null);
		if(c != 1) {
			androidx.constraintlayout.core.widgets.analyzer.a_2.d("markOutboundThreadAsFailed didn't go as expected.  RowsUpdated is ",
					c, logger, null);
		}
	}

	/**
	 * Returns false only when uploading the note fails with a non-Thrift exception. Thrift errors
	 * reach the caller, and every other path returns true, possibly with the attachment guid
	 * replaced.
	 */
	private boolean processNoteAttachment(@NonNull Account2 account, MessageAttachment attachment) throws ThriftException {
		logger.info("processNoteAttachment guid=" + attachment.getGuid(), null);
		if(account.getNoteHelper().getNoteSyncState(attachment.getGuid()) == -1) {
			attachment.setGuid(EvernoteService.getUpdatedGuid(account, attachment.getGuid(), 0));
		}
		// The state is read again because the guid may have just been replaced, and the new guid's
		// state decides whether an upload happens.
		if(account.getNoteHelper().getNoteSyncState(attachment.getGuid()) == 0) {
			try {
				NoteSync.getInstance().updateServerNote(account, attachment.getGuid(), null, null, false);
			} catch (Exception exception) {
				logger.error("couldn't share attachment, failed to upload new note", exception);
				if (exception instanceof ThriftException) {
					throw (ThriftException) exception;
				}
				CrashReporter.reportException(new Exception(exception));
				return false;
			}
			// if that worked, update the guid on the attachment
			attachment.setGuid(EvernoteService.getUpdatedGuid(account, attachment.getGuid(), 0));
		}
		return true;
	}

	/**
	 * Applies threads, identities, messages, thread changes and deletions in that order, and
	 * appends a (thread id, message id) pair to messageIds for each new message.
	 */
	private SyncResult2 applySyncChunk(@NonNull Account2 account, MessageSyncChunk chunk, ArrayList<Pair<Long, Long>> messageIds) throws Exception {
		SyncResult2 result = new SyncResult2();

		List<MessageThreadInfo> threads;
		if (chunk.isSetThreads()) {
			threads = chunk.getThreads();
		} else {
			threads = null;
		}
		result.changed |= threads != null && threads.size() != 0;
		if (result.changed) {
			for (MessageThreadInfo entry : threads) {
				MessageThread threadData;
				if (entry.isSetMessageThread()) {
					threadData = entry.getMessageThread();
				} else {
					threadData = null;
				}
				if (threadData != null) {
					long threadId = threadData.getId();
					// does this exist locally? or is it new?
					Cursor c = null;
					boolean isUpdate;
					try {
						Uri threadLookupUri = ProviderContract.MessageThreadsTable.CONTENT_URI.buildUpon().appendPath(Long.toString(threadId)).build();
						c = account.getNotesProvider().query(threadLookupUri, null, null, null, null);
						if (c != null) {
							// A fresh cursor sits before its first row, so moveToNext is true
							// exactly when the lookup returned at least one row.
							isUpdate = c.moveToNext();
						} else {
							logger.error("Cannot get message threads cursor", null);
							// a missing cursor stops thread processing and leaves the threads unmarked as changed
							result.changed = false;
							break;
						}
					} finally {
						if (c != null) {
							try {
								c.close();
							} catch (Exception t) {
							}
						}
					}

					ContentValues cv = new ContentValues();
					if (threadData.isSetSnippet()) {
						cv.put("snippet", threadData.getSnippet());
					}
					if (threadData.isSetThreadMaxMessageId()) {
						cv.put("max_message_id", threadData.getThreadMaxMessageId());
					}
					// group_thread is always written, while the other columns are written only
					// when set, so an update leaves unset columns untouched.
					cv.put("group_thread", threadData.isGroupThread());
					if (threadData.isSetName()) {
						cv.put("name", threadData.getName());
					}
					if (entry.isSetLastReadMessageId()) {
						cv.put("last_read_message_id", entry.getLastReadMessageId());
					}
					if (entry.isSetMaxDeletedMessageId()) {
						cv.put("max_deleted_message_id", entry.getMaxDeletedMessageId());
					}
					if (entry.isSetEventId()) {
						cv.put("event_id", entry.getEventId());
					}
					if (isUpdate) {
						int c1 = account.getTimeProvider().update(ProviderContract.MessageThreadsTable.CONTENT_URI,
								cv,
								"message_thread_id=?",
								new String[]{
										Long.toString(threadId)
								});
						if(c1 != 1) {
							androidx.constraintlayout.core.widgets.analyzer.a_2.d("Update of message thread didn't go as expected.  RowsUpdated is ",
									c1, logger, null);
						}
					} else {
						cv.put("message_thread_id", threadId);
						account.getTimeProvider().insert(ProviderContract.MessageThreadsTable.CONTENT_URI, cv);
					}

					// Now process participant Ids.
					List<Long> participantIds;
					if (threadData.isSetParticipantIds()) {
						participantIds = threadData.getParticipantIds();
					} else {
						participantIds = null;
					}
					if (participantIds != null && participantIds.size() != 0) {
						long messageThreadId = threadData.getId();
						// One placeholder per participant: three ids give "NOT IN (?,?,?)" and
						// four arguments, with the thread id first. The list is non-empty here, so
						// the IN clause is never empty.
						StringBuilder deleteNotInStatement = new StringBuilder("message_thread_id=? AND participant_id NOT IN (?");
						for (int ii = 1; ii < participantIds.size(); ii++) {
							deleteNotInStatement.append(",?");
						}
						deleteNotInStatement.append(")");
						String[] delArgs = new String[participantIds.size() + 1];
						delArgs[0] = Long.toString(messageThreadId);
						for (int ii = 0; ii < participantIds.size(); ii++) {
							delArgs[ii + 1] = Long.toString(participantIds.get(ii));
						}
						SQLiteDatabase db = null;
						try {
							db = account.getDatabase().getWritableDatabase();
							// Removing departed participants, reading who remains and inserting
							// the missing ones run inside one transaction on this database. It is
							// marked successful only when all three steps complete.
							db.beginTransaction();
							account.getSyncStatus().delete(ProviderContract.ThreadParticipantsTable.CONTENT_URI, deleteNotInStatement.toString(), delArgs);

							Set<Long> identitiesInThread;
							try {
								identitiesInThread = new HashSet<>(QueryResult.of(ProviderQueries
										.forTable("message_thread_participants")
										.columns("participant_id")
										.whereEquals("message_thread_id", Long.toString(messageThreadId))
										.query(account.getDatabase().getReadableDatabase()))
										.toList(Converter.LONG));
							} catch (Exception t) {
								logger.error(t, null);
								// continue still runs the finally block, so the transaction ends
								// without being marked successful and the loop moves on to the
								// next thread.
								continue;
							}

							ContentValues threadIdentitiesValues = new ContentValues(2);
							for (Long participantId : participantIds) {
								// Ids already stored are skipped, so reapplying a chunk does not
								// insert an existing pair again.
								if (!identitiesInThread.contains(participantId)) {
									threadIdentitiesValues.clear();
									threadIdentitiesValues.put("message_thread_id", messageThreadId);
									threadIdentitiesValues.put("participant_id", participantId);
									account.getTimeProvider().insert(ProviderContract.ThreadParticipantsTable.CONTENT_URI, threadIdentitiesValues);
								}
							}
							db.setTransactionSuccessful();
						} catch (Exception t) {
							logger.error("Error adding identities to thread", t);
						} finally {
							if (db != null) {
								db.endTransaction();
							}
						}
					}
				} else {
					logger.error("No message thread on user thread", null);
				}
			}
		}


		List<Identity> identities;
		if (chunk.isSetIdentities()) {
			identities = chunk.getIdentities();
		} else {
			identities = null;
		}
		boolean saved = false;
		if (identities != null && identities.size() != 0) {
			for (Identity identity : identities) {
				saveIdentity(account, identity);
			}
			saved = true;
		}
		result.changed |= saved;
		result.hasNewIdentities |= saved;

		List<Message2> messages;
		if (chunk.isSetMessages()) {
			messages = chunk.getMessages();
		} else {
			messages = null;
		}
		if (messages != null && messages.size() != 0) {
			for (Message2 message : messages) {
				SyncResult2 progress = processMessage(account, message);
				result.hadNewMessages |= progress.hadNewMessages;
				result.attachmentsAdded |= progress.attachmentsAdded;
				// Only messages that processMessage reports as new are recorded for the caller.
				if (progress.hadNewMessages) {
					messageIds.add(new Pair<>(message.getMessageThreadId(), message.getId()));
				}
			}
		} else {
			result.hadNewMessages = false;
			result.attachmentsAdded = false;
		}
		//
		// from here on, only new messages and attachments, thread changes and deletions count as changes
		//
		result.changed = result.hadNewMessages || result.attachmentsAdded;

		List<MessageThreadChange> messageThreadChanges;
		if (chunk.isSetThreadChanges()) {
			messageThreadChanges = chunk.getThreadChanges();
		} else {
			messageThreadChanges = null;
		}
		saved = false;
		if (messageThreadChanges != null && !messageThreadChanges.isEmpty()) {
			for (MessageThreadChange messageThreadChange : messageThreadChanges) {
				// A change is stored only when id, thread id and change type are all set. Each
				// missing field is logged and reported, and that change is skipped.
				boolean processed = false;
				ContentValues changeContentValues = new ContentValues();
				if (messageThreadChange.isSetId()) {
					changeContentValues.put("id", messageThreadChange.getId());
					if (messageThreadChange.isSetMessageThreadId()) {
						changeContentValues.put("message_thread_id", messageThreadChange.getMessageThreadId());
						if (messageThreadChange.isSetChangeType()) {
							changeContentValues.put("change_type", messageThreadChange.getChangeType().getValue());
							if (messageThreadChange.isSetChangedByUserId()) {
								changeContentValues.put("changed_by_user_id", messageThreadChange.getChangedByUserId());
							}
							if (messageThreadChange.isSetChangedAt()) {
								changeContentValues.put("changed_at", messageThreadChange.getChangedAt());
							}
							if (messageThreadChange.isSetEventId()) {
								changeContentValues.put("event_id", messageThreadChange.getEventId());
							}
							if (messageThreadChange.isSetStringValue()) {
								changeContentValues.put("string_value", messageThreadChange.getStringValue());
							}
							if (messageThreadChange.isSetIdentityValue()) {
								changeContentValues.put("identity_id", messageThreadChange.getIdentityValue().getId());
								// Any identity on a change marks identities for refresh, but only
								// PARTICIPANT_ADDED saves it.
								result.hasNewIdentities = true;
								if (messageThreadChange.getChangeType() == MessageThreadChangeType.PARTICIPANT_ADDED) {
									saveIdentity(account, messageThreadChange.getIdentityValue());
								}
							}
							account.getTimeProvider().insert(ProviderContract.MessageThreadChangesTable.CONTENT_URI, changeContentValues);
							processed = true;
						} else {
							String errMessage = "Received messageThreadChange with no CHANGE_TYPE ...";
							logger.error(errMessage, null);
							CrashReporter.reportException(new IllegalArgumentException(errMessage));
						}
					} else {
						String errMessage = "Received messageThreadChange with no MESSAGE_THREAD_ID ...";
						logger.error(errMessage, null);
						CrashReporter.reportException(new IllegalArgumentException(errMessage) );
					}
				} else {
					String errMessage = "Received messageThreadChange with no ID ...";
					logger.error(errMessage, null);
					CrashReporter.reportException(new IllegalArgumentException(errMessage));
				}
				saved |= processed;
			}
		}
		result.changed |= saved;


		// update deleted message Ids.
		List<MessageThreadInfo> userThreads;
		if (chunk.isSetThreads()) {
			userThreads = chunk.getThreads();
		} else {
			userThreads = null;
		}
		boolean deletedMessageIds = false;
		if (userThreads != null && userThreads.size() != 0) {
			for (MessageThreadInfo userThread : userThreads) {
				MessageThread threadData;
				if (userThread.isSetMessageThread()) {
					threadData = userThread.getMessageThread();
				} else {
					threadData = null;
				}
				if (threadData != null) {
					if (userThread.isSetMaxDeletedMessageId()) {
						long messageThreadId = threadData.getId();
						long deletedMessageId = userThread.getMaxDeletedMessageId();
						Uri targetUri = ProviderContract.MessagesTable.CONTENT_URI;
						// The same max deleted id bounds message_id in messages and id in thread
						// changes. Deletions from both tables count toward the change flag.
						int numMessagesDeleted = account.getSyncStatus().delete(targetUri,
								"message_thread_id=? and message_id<= ?",
								new String[]{
										messageThreadId + "",
										deletedMessageId + ""});
						targetUri = ProviderContract.MessageThreadChangesTable.CONTENT_URI;
						numMessagesDeleted += account.getSyncStatus().delete(targetUri,
								"message_thread_id=? and id<= ?",
								new String[]{
										messageThreadId + "",
										deletedMessageId + ""});
						deletedMessageIds |= numMessagesDeleted > 0;
					}
				} else {
					logger.error("No message thread on user thread", null);
				}
			}
		}
		result.changed |= deletedMessageIds;

		if(result.hasNewIdentities) {
			// Refreshed once per chunk, after identities from both the identity list and the
			// thread changes are saved.
			account.getMessagingManager().refreshIdentities();
		}

		// If there is a max event id value, let's store it.
		if(chunk.isSetChunkMaxEventId() && chunk.getChunkMaxEventId() > 0) {
			long msgMaxEventId = chunk.getChunkMaxEventId();
			long prevMaxMsgEventId = DeviceLimits.getMsgMaxEventId(account);
			// The stored max event id only moves forward. An equal or lower chunk value leaves
			// both it and the last sync time unchanged.
			if (msgMaxEventId > prevMaxMsgEventId) {
				DeviceLimits.LOG.debug("Setting max message event id to " + msgMaxEventId, null);
				ContentValues values = new ContentValues();
				values.put("msg_max_event_id", msgMaxEventId);
				// There is no selection, so every row of the settings table gets the value.
				account.getTimeProvider().update(ProviderContract.SettingsTable.CONTENT_URI, values, null, null);
				account.getAccountInfo().setLastMessageSyncTime(System.currentTimeMillis());
			}
		}
		return result;
	}

	/**
	 * Flags that applySyncChunk ORs together across the sections of a chunk.
	 */
	public static class SyncResult2 {
		boolean hasNewIdentities;
		boolean hadNewMessages;
		boolean changed;
		boolean attachmentsAdded;
	}
}
