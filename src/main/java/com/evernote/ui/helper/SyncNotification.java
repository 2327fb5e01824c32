/*
 * Reacts to sync, note-save and storage broadcasts by posting each one to a single background
 * HandlerThread, so the work runs off the main thread and in arrival order. The runnable builds an
 * intent for EvernoteService carrying the account from the received intent, then by action stops
 * or restarts offline search indexing around a sync, refreshes the search index for a saved note,
 * or opens SDCardChangedActivity for storage and database problems. Any action whose branch leaves
 * alert true, including the sync actions and unknown ones, is then passed to
 * AudioFileHelper.handleSyncStatus.
 */
package com.evernote.ui.helper;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.evernote.client.Account2;
import com.evernote.client.EvernoteService;
import com.evernote.offlineSearch.OfflineSearchIndex;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.ui.SDCardChangedActivity;
import com.evernote.util.AccountUtils;
import com.evernote.util.SearchUtils;
import logging2.Logger2;

public class SyncNotification extends BroadcastReceiver
{

    protected static final Logger2 LOGGER = Logger2.forTag("SyncNotification");

    /**
     * Created once when the class loads; its thread is started and never quit here, so it serves
     * every receiver instance for the life of the process.
     */
    private static final Handler handler;

    static
    {
        final HandlerThread thread = new HandlerThread("SyncNotification", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // onReceive only queues the work and returns at once; the runnable keeps the context and
        // intent until it runs.
        handler.post(new SyncNotificationRunnable(context, intent));
    }

    private class SyncNotificationRunnable implements Runnable
    {
        private Context context;
        private Intent receivedIntent;

        SyncNotificationRunnable(Context context, Intent receivedIntent)
        {

            this.context = context;
            this.receivedIntent = receivedIntent;
        }

        @Override
        public void run()
        {

            LOGGER.debug("::::::::SyncNotification::" + receivedIntent.getAction() + "::::::::::::::::", null);
            String action = receivedIntent.getAction();
            Intent send = new Intent();
            send.setClass(context, EvernoteService.class);
            // The same account is copied into the service intent and used for all index work
            // below.
            final Account2 account = AccountUtils.accountManager().getAccountFromIntent(receivedIntent);
            AccountUtils.accountManager().putAccountInIntent(send, account);
            // The sync status is only parsed for actions not handled locally below
            boolean alert = true;
            // When offline search is off, SYNC_STARTED matches no branch and goes straight to the
            // sync status handling.
            if ("com.obnevio.action.SYNC_STARTED".equals(action) && SearchUtils.isOfflineSearchEnabled()) {
                send.setAction("com.obnevio.action.STOP_SEARCH_INDEXING");
                EvernoteService.enqueueJob(send);
            } else if ("com.obnevio.action.SYNC_DONE".equals(action) || "com.obnevio.action.SYNC_ERROR".equals(action)) {
                if (SearchUtils.isOfflineSearchEnabled())
                {
                    // The restart is delayed, and forced when the finished sync reports
                    // offline-searchable changes; without that extra it defaults to false.
                    send.setAction("com.obnevio.action.START_SEARCH_INDEXING").putExtra("EXTRA_DELAY", true).putExtra("EXTRA_FORCED_RUN", receivedIntent.getBooleanExtra("EXTRA_SYNC_OFFLINE_SEARCHABLE_CHANGES", false));
                    EvernoteService.enqueueJob(send);
                }
            } else if ("com.obnevio.action.SAVE_NOTE_DONE".equals(action))
            {
                alert = false;
                // Runs for every saved note, whether or not offline search is enabled.
                OfflineSearchIndex.requestIndexUpdate(account, 4, null);
                if (SearchUtils.isOfflineSearchEnabled())
                {
                    String guid = receivedIntent.getStringExtra("note_guid");
                    // A missing note_type counts as 1. Type 2 rewrites the note's meta and enml
                    // index rows, type 1 indexes the note afresh, type 3 updates its index, and
                    // any other value does nothing.
                    int intExtra = receivedIntent.getIntExtra("note_type", 1);
                    if (intExtra == 2)
                    {
                        if (SearchUtils.isOfflineSearchEnabled())
                        {
                            Cursor query = null;
                            try
                            {
                                // Only a cached note has a row here; an uncached or unknown guid
                                // returns no row and the index is left unchanged.
                                query = account.getNotesProvider().query(ProviderContract.NoteDirectUris.CONTENT_URI, new String[]{"title"}, "guid =? AND cached =?", new String[]{guid, "1"}, null);
                                if (query != null && query.moveToFirst())
                                {
                                    StringBuilder title = OfflineSearchIndex.buildMetaKeywords(account, query.getString(0), guid, false);
                                    ContentValues contentValues = new ContentValues();
                                    // Both rows get fresh keywords and dirty set to 0; the meta
                                    // row is built from the title read above, the enml row from
                                    // buildContentKeywords.
                                    contentValues.put("dirty", 0);
                                    contentValues.put("keywords", title.toString());
                                    OfflineSearchIndex.updateIndex(account, guid, contentValues, "note_guid =? AND content_id =?", new String[]{guid, "meta"});
                                    ContentValues contentValues2 = new ContentValues();
                                    contentValues2.put("dirty", 0);
                                    contentValues2.put("keywords", OfflineSearchIndex.buildContentKeywords(account, guid, false).toString());
                                    OfflineSearchIndex.updateIndex(account, guid, contentValues2, "note_guid =? AND content_id =?", new String[]{guid, "enml"});
                                }
                            } catch (Exception | Error ignore)
                            {
                            } finally
                            {
                                // Any Exception or Error from the query or index calls is
                                // swallowed, so it never escapes run; the cursor is still closed
                                // here on every path.
                                if (query != null)
                                {
                                    query.close();
                                }
                            }
                        }
                    } else if (intExtra == 1)
                    {
                        if (SearchUtils.isOfflineSearchEnabled())
                        {
                            Cursor query2 = null;
                            try
                            {
                                // The same cached-note lookup as the type 2 branch, with the
                                // cached flag written inline instead of bound.
                                query2 = account.getNotesProvider().query(ProviderContract.NoteDirectUris.CONTENT_URI, new String[]{"title"}, "guid =? AND cached = 1", new String[]{guid}, null);

                                if (query2 != null && query2.moveToFirst())
                                {
                                    OfflineSearchIndex.indexNote(account, query2.getString(0), guid, true, false);
                                }
                            } catch (Exception | Error ignored)
                            {
                            } finally
                            {
                                if (query2 != null)
                                {
                                    query2.close();
                                }
                            }
                        }
                    } else if (intExtra == 3)
                    {
                        OfflineSearchIndex.updateNoteIndex(account, guid);
                    }
                }
            } else if ("com.obnevio.action.SDCARD_CHANGED".equals(action))
            {
                alert = false;
                LOGGER.debug("++++++++++++++++++++++++++++++++++++++++++++++++++" + "SDCARD_CHANGED", null);
                // Storage and database failures open SDCardChangedActivity with the matching
                // action; only DB_OPEN_CREATION_FAILED also passes the broadcast's EXTRA_TEXT.
                SDCardChangedActivity.startForAction(context, account, "com.obnevio.action.SDCARD_CHANGED", null);
            } else if ("com.obnevio.action.DB_READ_ONLY".equals(action))
            {
                alert = false;
                LOGGER.debug("++++++++++++++++++++++++++++++++++++++++++++++++++" + "DB_READ_ONLY", null);
                SDCardChangedActivity.startForAction(context, account, "com.obnevio.action.DB_READ_ONLY", null);
            } else if ("com.obnevio.action.DB_OPEN_CREATION_FAILED".equals(action))
            {
                alert = false;
                LOGGER.debug("++++++++++++++++++++++++++++++++++++++++++++++++++" + "DB_OPEN_CREATION_FAILED", null);
                SDCardChangedActivity.startForAction(context, account, "com.obnevio.action.DB_OPEN_CREATION_FAILED", receivedIntent.getStringExtra(Intent.EXTRA_TEXT));
            } else if ("com.obnevio.action.DB_CORRUPTED".equals(action))
            {
                alert = false;
                LOGGER.debug("++++++++++++++++++++++++++++++++++++++++++++++++++" + "DB_CORRUPTED", null);
                SDCardChangedActivity.startForAction(context, account, "com.obnevio.action.DB_CORRUPTED", null);
            }
            if (alert)
            {
                try
                {
                    // A failure while parsing the status is logged, so the handler thread goes on
                    // to the next queued broadcast.
                    AudioFileHelper.handleSyncStatus(receivedIntent);
                } catch (Exception e)
                {
                    LOGGER.error("Exception parsing sync status", e);
                }
            }
        }
    }

}
