package com.evernote.client;
import android.content.Intent;
import android.os.Handler;
import android.util.Pair;
import com.evernote.AppPrefs;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.messages.EvernoteWebSocketService;
import com.evernote.provider.dbupgrade.MiscUpgrade;
import com.evernote.thrift.TException;
import com.evernote.util.AccountUtils;
import edam.EDAMNotFoundException;
import edam.EDAMSystemException;
import edam.EDAMUserException;
import app.ext.BroadcastKt;
import logging2.Logger2;
import messagestore.MessageAttachment;
import messagestore.MessageStoreClient;
import messagestore.MessageSyncChunk;
import messagestore.MessageSyncRequest;
import app.model2.NoteStoreClient;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class MessageSyncService extends EvernoteJobIntentService {

    protected static final Logger2 logger;

    private static final Handler handler;

    public static class SyncResult {
        boolean changed;
        boolean hadNewMessages;
        boolean hasNewIdentities;
        boolean attachmentsAdded;
    }

    public static class PermissionException extends MessageAttachment {
        public int privilege = -1;
    }

    private static class SyncChanges {
        public final Set<Long> threadIds = new HashSet<>();

        public final Set<Long> messageIds = new HashSet<>();

        public boolean dirty = false;

        /**
         * True when either set holds at least one id.
         */
        public boolean hasPending() {
            return threadIds.size() > 0 || messageIds.size() > 0;
        }
    }

    long lastEventId;

    private boolean syncMessages(Account a, Intent intent) {
        AccountUtils.features().setFeatureState(AppPrefs.TestPrefs.syncTimeOut.getValue(), 10000L);
        logger.debug("sync starting account: " + a.describe(), null);

        Intent result = new Intent("com.obnevio.action.MESSAGE_SYNC_DONE");

        boolean changed = false;
        long sendAttempts;

        SyncChanges syncChanges = new SyncChanges();

        lastEventId = Long.MAX_VALUE;

        boolean isManuallyTriggered = "com.evernote.client.MessageStoreSyncService.SEND_MESSAGE_ACTION"
                .equals(intent.getAction());

        SyncConnection syncConnection = null;
        SyncConnection messageFeedConnection = null;

        try {
            EvernoteSession session = EvernoteService.getSession(getApplicationContext(), a.getAccountInfo());

            SyncConnection messageStoreSyncConnection = session.getMessageStoreSyncConnection();
            // Assign this before the null check so the finally block closes it on every path.
            messageFeedConnection = messageStoreSyncConnection;
            if (messageStoreSyncConnection == null) {
                logger.error("Cannot get messageSyncConnection", null);
            } else {
                MessageStoreClient messageStore = (MessageStoreClient) messageStoreSyncConnection.getClient();
                syncConnection = session.getSyncConnection();
                NoteStoreClient noteStore = (NoteStoreClient) syncConnection.getClient();
                if (messageStore == null || noteStore == null) {
                    logger.error("Cannot get message store client", null);
                } else {
                    // --- get blocked users
                    changed |= syncBlockedUsers(a, session, messageStore) > 0;

                    processUnfailedMessages(a, session, messageStore, syncChanges);

                    if (syncChanges.dirty) {
                        result.putExtra("EXTRA_HAS_NEW_ATTACHMENTS", true);
                    }

                    changed |= syncChanges.hasPending();

                    if (lastEventId != Long.MAX_VALUE) {
                        scheduleSyncJob(a, lastEventId);
                    }

                    // --- retrieve message store update
                    ArrayList<Pair<Long, Long>> attachments = new ArrayList<>();
                    boolean hasUpdate = false;
                    long after = UsnStore.getMsgMaxEventId(a);
                    long maxNSync = -1;
                    if (intent.hasExtra("SERVER_MAX_MESSAGE_EVENT_ID_EXTRA")) {
                        maxNSync = intent.getLongExtra("SERVER_MAX_MESSAGE_EVENT_ID_EXTRA", -1);
                    }

                    boolean moreToSync = true;

                    // -1 means the intent carried no usable max, so ask the note store for the
                    // current value.
                    if (maxNSync == -1) {
                        maxNSync = noteStore.getSyncState(session.getAuthenticationToken())
                                .getUserMaxMessageEventId();
                    }

                    if (maxNSync > 0 && !a.getAccountInfo().hasMessages()) {
                        a.getAccountInfo().setHasMessages(true, true);
                    }

                    // When the local max already reaches the server max, no chunk is requested.
                    if (maxNSync > after) {
                        MessageSyncRequest req = new MessageSyncRequest();
                        do {
                            req.setAfterEventId(after);
                            MessageSyncChunk chunk = messageStore.getMessageSyncChunk(session.getAuthenticationToken(), req);
                            SyncResult ret = applySyncChunk(a, chunk, attachments);
                            changed |= ret.changed;
                            // Each pass overwrites these, so after the loop they hold the last
                            // chunk's values.
                            hasUpdate = ret.hadNewMessages;
                            result.putExtra("EXTRA_HAS_NEW_ATTACHMENTS", ret.attachmentsAdded);
                            result.putExtra("EXTRA_HAS_NEW_IDENTITIES", ret.hasNewIdentities);

                            // A chunk without a user max or with a zero chunk max ends the loop,
                            // so the loop cannot spin on an empty chunk. Example: after=0 with
                            // chunk max 100 and user max 250 requests again after 100; a chunk max
                            // of 250 then stops.
                            moreToSync = false;
                            if (chunk.isSetUserMaxEventId() && chunk.getChunkMaxEventId() > 0) {
                                moreToSync = chunk.getChunkMaxEventId() < chunk.getUserMaxEventId();
                                after = chunk.getChunkMaxEventId();
                            }
                        } while (moreToSync);
                    }

                    // ----- send read and delete status

                    changed |= sendReadStatus(a, session, messageStore);
                    changed |= sendDeleteStatus(a, session, messageStore);

                    // populate intent with changes
                    if (changed) {
                        // Sync ids are added only when some step reported a change.
                        putSyncIds(result, a, attachments);
                    }

                    // With web sockets disabled, polling takes their place.
                    if (!a.getStatsTracker().webSocketDisabled.value()) {
                        // Start the web socket service for this account
                        EvernoteWebSocketService.startForAccount(this, a);
                    } else {
                        schedulePolling(a, intent, syncChanges, hasUpdate);
                    }

                    MiscUpgrade.upgradeAfterMessageSyncSuccessful();
                }
            }
        } catch (EDAMUserException e2) {
            logger.error("", e2);
        } catch (EDAMSystemException e2) {
            logger.error("", e2);
        } catch (TException e2) {
            logger.error("", e2);
        } catch (EDAMNotFoundException e2) {
            logger.error("", e2);
        } catch (Exception e2) {
            logger.error("Unexpected error syncing messages", e2);
        } finally {

            if (messageFeedConnection != null) {
                try {
                    messageFeedConnection.close();
                } catch (Exception e2) {
                    // failures while closing are ignored
                }
            }
            if (syncConnection != null) {
                try {
                    syncConnection.close();
                } catch (Exception e2) {
                    // failures while closing are ignored
                }
            }

            // The done broadcast goes out on every path, including early exits and caught errors,
            // so receivers always hear the sync finish.
            AccountUtils.accountManager().putAccountExtra(result, a);
            result.putExtra("time_finished", System.currentTimeMillis());
            BroadcastKt.sendAppBroadcast(this, result);

            // Send attempts run only for a manual send, and only when no earlier step recorded an
            // event id.
            if (isManuallyTriggered && lastEventId == Long.MAX_VALUE) {
                sendAttempts = processSendAttempts(a);
                if (sendAttempts > 0) {
                    scheduleSyncJob(a, sendAttempts);
                }
            }
        }
        // Every outcome returns true. Failures are reported only through the log.
        return true;
    }
}
