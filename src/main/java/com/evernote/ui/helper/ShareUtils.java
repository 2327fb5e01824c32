/*
 * Shares notes and files. It reads and writes a note's public share key through the account's
 * notes provider, asks a server session to share or stop sharing a note, and builds share links
 * from that session's shard base. It also lists the apps that can handle a share intent in a
 * chooser dialog. startShare stores the intent, MIME type and URI in fields and starts
 * LoadShareAppsTask, whose adapter feeds an alert dialog; picks reach onClick and dismissals reach
 * onCancel. Notebook and note membership changes are packaged as requests and returned as Maybe
 * sources whose server work runs only on subscription.
 */
package com.evernote.ui.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.image.Contact2;
import app.image.ContactType;
import app.image.IdentityType;
import app.image.NoteAttributes;
import app.image.NotebookRestrictions;
import app.image.RecipientIdentity;
import app.image.SharePrivilege;
import app.model2.EmailInvitation;
import app.model2.InvitationInfo;
import app.model2.MembershipInfo;
import app.model2.NotebookKey;
import app.model2.ShareResult;
import app.model2.ShareUpdateError;
import app.model2.ShareUpdateRequest;
import app.model2.ShareUpdateResult;
import app.model2.UserMembership;
import app.share.ShareChannel;
import share.ShareManager;
import edam.EDAMNotFoundException;
import edam.EDAMSystemException;
import edam.EDAMUserException;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.client.BaseSession;
import com.evernote.client.NoteStoreConnection;
import com.evernote.client.SyncService;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.share.model.ShareInfo;
import com.evernote.thrift.ThriftException;
import com.evernote.share.ShareDialogActivity;
import com.evernote.ui.notebook.NotebookSharingSession;
import com.evernote.util.ActivityUtils;
import com.evernote.util.CollectionUtil;
import com.evernote.util.DiagnosticReport;
import com.evernote.util.ToastUtils;
import com.obnevio.R;

import io.reactivex.Maybe;
import io.reactivex.internal.operators.maybe.MaybeFromCallable;
import io.reactivex.internal.operators.maybe.MaybeJust;
import io.reactivex.plugins.RxJavaPlugins;

import logging2.Logger2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Helper class for handling common things related to sharing notes.
 */
public class ShareUtils implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener
{
    protected static final Logger2 logger = Logger2.forClass(ShareUtils.class);

    /**
     * Set by both constructors; the no-argument form uses the application context and leaves
     * activity and account null.
     */
    protected Context context = null;

    /**
     * ChooserAdapter, onPostExecute, onClick and stopSharingNote all dereference this, so those
     * paths need an instance built with the Activity constructor.
     */
    protected Activity activity = null;

    /**
     * The fields from shareIntent through shareUri are filled by startShare and read later by the
     * background task and onClick, so they always describe the most recent share request.
     */
    protected Intent shareIntent;
    protected ChooserAdapter chooserAdapter = null;
    protected PackageManager packageManager;
    protected LoadShareAppsTask loadTask;
    protected ProgressDialog progressDialog;
    protected boolean excludeEvernote = false;
    protected DialogInterface.OnCancelListener cancelListener;
    protected ShareHost host;
    /**
     * Set by onDestroy and never cleared; once true, startShare returns at once and onPostExecute
     * no longer touches the progress dialog.
     */
    protected boolean destroyed = false;
    protected String mimeType;
    protected Uri shareUri;
    protected Account2 account;

    /**
     * Has no members; onClick casts any non-null host to ShareDialogActivity and finishes it after
     * a pick, so a host passed to startShare must be that activity.
     */
    public interface ShareHost {

    }
    /**
     * Suits the static helpers; methods that read activity or account need the other constructor.
     */
    public ShareUtils()
    {
        context = Evernote.getAppContext();
    }

    public ShareUtils(Activity activity, Account2 account)
    {
        this.context = activity;
        this.activity = activity;
        this.account = account;
    }

    /**
     * Registering this object as cancel listener routes a cancel through onCancel, which stops the
     * app-loading task and then notifies the caller's listener.
     */
    private ProgressDialog createProgressDialog(Context context)
    {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setMessage(this.context.getString(R.string.processing));
        progressDialog.setOnCancelListener(this);
        return progressDialog;
    }

    /**
     * Given a note will query sharing information from the local DB.
     * <p/>
     * NOTE: This method is considered an expensive operation and should be called from a background thread.
     *
     * @param noteGuid The guid for the note in question
     * @param linked If the note is linked or not to determine the URI
     * @return NoteSharingProperties object containing sharing information if the note is shared, empty object otherwise
     */
    @NonNull
    public static NoteSharingProperties queryNoteShareInfo(Account2 account, BaseSession session, String noteGuid, boolean linked)
    {
        // Picks the linked or direct notes URI from the flag, reads title, share date and share
        // key of the row matching the guid, and builds a public URL only when a key is present.
        String noteShareKey;
        long noteShareDate;
        String title;
        String url = null;
        Cursor c = null;
        try {
            if (linked) {
                c = account.getNotesProvider()
                        .query(ProviderContract.LinkedNotesContract.CONTENT_URI,
                                new String[]{"title", "note_share_date",
                                        "note_share_key"}, "guid=?",
                                new String[]{noteGuid}, null);
            } else {
                c = account.getNotesProvider()
                        .query(ProviderContract.NoteDirectUris.CONTENT_URI,
                                new String[]{"title", "note_share_date",
                                        "note_share_key"}, "guid=?",
                                new String[]{noteGuid}, null);
            }
            if (c != null && c.moveToFirst()) {
                title = c.getString(0);
                noteShareDate = c.getLong(1);
                noteShareKey = c.getString(2);
                if (!TextUtils.isEmpty(noteShareKey)) {
                    // Example: shard base "B/", guid "g1" and key "k1" give "B/sh/g1/k1"; an empty
                    // key leaves url null while title and date are still returned.
                    url = String.format(session.getShardBase() + "sh/%s/%s", noteGuid, noteShareKey);
                }
                return new NoteSharingProperties(title, noteShareDate, url);
            }
        } catch (Exception e) {
            // A query failure is only logged and falls through to the empty result, so callers
            // cannot tell an error from a missing row.
            logger.error("Exception while querying sharing info", e);
        } finally {
            // Runs on every path, including the early return with properties.
            if (c != null) {
                c.close();
            }
        }
        return NoteSharingProperties.getEmpty();
    }

    /**
     * Filled by fetchNoteShareInfo; a field stays null when its column or value is missing.
     */
    public static class NoteShareInfo
    {
        public String name;
        public String link;
        public String pictureUrl;
        public String sourceUrl;
        public String snippet;
        public String registrationLink;

        /**
         * Multi-line form that fetchNoteShareInfo passes to DiagnosticReport.logIfNotRelease.
         */
        @Override
        public String toString()
        {
            StringBuilder sb = new StringBuilder();
            String newLine = System.getProperty("line.separator");
            sb.append("NoteShareInfo { ").append(newLine);
            sb.append("  name: ").append(name).append(newLine);
            sb.append("  link: ").append(link).append(newLine);
            sb.append("  pictureUrl: ").append(pictureUrl).append(newLine);
            sb.append("  sourceUrl: ").append(sourceUrl).append(newLine);
            sb.append("  snippet: ").append(snippet).append(newLine);
            sb.append("  registrationLink: ").append(registrationLink).append(newLine);
            sb.append("}").append(newLine);
            return sb.toString();
        }
    }


    public static boolean hasChanges(NotebookKey request)
    {
        // True when at least one of the three lists is non-empty; prepareShareUpdate skips the
        // server call when this is false.
        return !CollectionUtil.isCollectionEmpty(request.getUnshares()) ||
                !CollectionUtil.isCollectionEmpty(request.getInvitationsToCreateOrUpdate()) ||
                !CollectionUtil.isCollectionEmpty(request.getMembershipsToUpdate());
    }

    /**
     * Given a note will query sharing information from the local DB.
     * <p/>
     * NOTE: This method is considered an expensive operation and should be called from a background thread.
     *
     * @param noteGuid The guid for the note in question
     * @param linkedGuid The guid for the linked note private access.
     */
    public static NoteShareInfo fetchNoteShareInfo(Account2 account, @NonNull String noteGuid, @Nullable String linkedGuid) {
        // Returns null when no row matches, or when no key is stored and none can be obtained from
        // the server; otherwise it returns links built from the key. Fetching a new key also
        // requests a sync.
        Cursor c = null;
        String noteShareKey;
        try {

            Uri uri;
            // A non-empty linkedGuid only selects the linked notes URI; the query still matches on
            // noteGuid.
            if(TextUtils.isEmpty(linkedGuid)) {
                uri = ProviderContract.NoteDirectUris.CONTENT_URI;
            } else {
                uri = ProviderContract.LinkedNotesContract.CONTENT_URI;
            }

            boolean hasData = false;
            try {
                // The limit parameter asks the provider for one row; only the first row is read in
                // any case.
                Uri dataUri = uri.buildUpon()
                        .appendQueryParameter("limit", "1")
                        .build();
                logger.info("URI: " + dataUri, null);
                c = account.getNotesProvider()
                        .query(dataUri, null, "guid=?",
                                new String[] { noteGuid },
                                null);
            if(c != null && c.moveToFirst()){
                    hasData = true;
                }
            } catch (Exception e) {
                logger.error("createList()::error=",e);
            }
            // A failed or empty query leaves c null or unpositioned, so the method returns before
            // any column is read.
            if(!hasData) {
                logger.error("Some problem in querying to get note info", null);
                return null;
            } else {
                // check if the key is stored in the database
                int shareKeyIndex = c.getColumnIndex("note_share_key");
                // A result without this column leaves the key null, which makes the block below
                // ask the server for one.
                if (shareKeyIndex >= 0) {
                    noteShareKey = c.getString(shareKeyIndex);
                    if (!TextUtils.isEmpty(noteShareKey)) {
                        logger.debug("Share key is in DB", null);
                    } else {
                        logger.debug("Share key is NOT in DB", null);
                    }
                } else {
                    noteShareKey = null;
                }
            }
            // If the key is not available, share the note to request it from the server
            BaseSession session = null;
            NoteStoreConnection syncConnection = null;
            try {
                // Uses the session the note's permissions assign to public sharing. A null session
                // is thrown and caught just below, so it ends with session still null and a null
                // result.
                session = NotePermissionHelper.getSessionForType(NotePermissionHelper.getNotePermissions(account, noteGuid).sharePubliclySession, noteGuid, account);
                if (session == null) {
                    logger.error("Current user does not have permissions to share this note.", null);
                    throw new DisplayUtils.NetworkUnavailableException("Session is null");
                }
                // The server is called only when no key was stored; the key it returns is not
                // written to the database here, and a sync is requested instead.
                if (TextUtils.isEmpty(noteShareKey)) {
                    syncConnection = session.getSyncConnection();
                    noteShareKey = session.shareNote(syncConnection, noteGuid);
                    SyncService.requestSync(Evernote.getAppContext(), null, "share note," + ShareUtils.class.getName());
                }
            } catch (Exception x) {
                logger.error("Can't Share Note", x);
            } finally {
                // Releases the connection on every path, including failures of shareNote.
                if(syncConnection != null) {
                    syncConnection.release();
                }
            }
            NoteShareInfo nsi = null;
            // Use the key to create the URL
            if ((!TextUtils.isEmpty(noteShareKey)) && session != null) {
                nsi = new NoteShareInfo();

                // Read shared note info from the database
                int titleIndex = c.getColumnIndex("title");
                if (titleIndex >= 0) {
                    nsi.name = c.getString(titleIndex);
                }
                // Example: base "B/", guid "g" and key "k" give picture "B/sh/g/k/thm/note/g" and
                // link "B/sh/g/k"; %1$s inserts the guid twice.
                nsi.pictureUrl = String.format((session.getShardBase() + "sh/%1$s/%2$s/thm/note/%1$s"), noteGuid, noteShareKey);
                nsi.link = String.format(session.getShardBase() + "sh/%s/%s", noteGuid, noteShareKey);
                nsi.registrationLink = "https://www.notes.example/Registration.action";
                // Setting shared notebook username
                String sharedNotebookUserName = account.getUiHelper().getSharedNotebookUserName(noteGuid);

                // The snippet is set only for a non-empty name, so it otherwise stays null.
                if(sharedNotebookUserName != null && !TextUtils.isEmpty(sharedNotebookUserName)) {
                    nsi.snippet = sharedNotebookUserName;
                }
                // Adding source url
                int sourceURLIndex = c.getColumnIndex("source_url");
                if (sourceURLIndex >= 0) {
                    nsi.sourceUrl = c.getString(sourceURLIndex);
                }
            }
            logger.debug("shareNote() - returning info: ", null);
            if (nsi != null) {
                DiagnosticReport.logIfNotRelease(logger, nsi.toString());
            }
            return nsi;
        } finally {
            // Closes the cursor on every return, including the null ones.
            if (c != null) {
                c.close();
            }
        }
    }

    public NotebookRestrictions getShareSettings(String guid){
        // blockingGet holds the calling thread until the restrictions Maybe finishes, and yields
        // null if it completes without a value.
        return NotePermissionHelper.getNotebookRestrictions(account, guid).blockingGet();
    }

    @NonNull public List<NoteListCursor.ShareRecipient> getRecipients(String noteGuid) {
        // Delegates to the account's UI helper; the annotation promises a non-null list.
        return account.getUiHelper().getNoteRecipients(noteGuid);
    }

    /**
     * Refreshes and returns a note's local share state. When nStoreIsLinked is true it first
     * checks the network, reads the note's attributes from the server and reconciles the stored
     * share date and key; otherwise it only re-reads the local row. isLinked, true for a non-empty
     * sessionId, picks the table read and written.
     */
    public NoteSharingProperties shareNote(String guid, boolean nStoreIsLinked, String sessionId) throws
            DisplayUtils.NetworkUnavailableException, SQLiteException

    {
        Context context = this.context;
        Account2 account = this.account;
        boolean isLinked = !TextUtils.isEmpty(sessionId);
        String updateToKey = null;
        NoteSharingProperties properties;
        BaseSession session;
        NoteStoreConnection noteStoreConnection = null;
        try {
            session = NotePermissionHelper.getSessionForType(NotePermissionHelper.getNotePermissions(account, guid).sharePubliclySession, guid, account);
            if (session != null) {
                noteStoreConnection = session.getSyncConnection();
                if (nStoreIsLinked) {
                    if (DisplayUtils.isNetworkUnreachable(context)) {
                        throw new DisplayUtils.NetworkUnavailableException("Network Unreachable");
                    }
                    ContentValues updateToValues = new ContentValues();
                    NoteAttributes attr = session.getNote(noteStoreConnection, guid, false, false, false, false).getAttributes();
                    // A server share date means the note is shared. A new key is fetched only when
                    // the local row has no URL or a different date, e.g. server 500 vs local 400;
                    // a matching date with a URL leaves updateToValues empty and skips the write.
                    if(attr.isSetShareDate()) {
                        long shareDate = attr.getShareDate();
                        NoteSharingProperties currentProps = queryNoteShareInfo(account, session, guid, isLinked);
                        long currentShareDate = currentProps.getShareDateMs();
                        if (currentProps.getUrl() == null || currentShareDate != shareDate) {
                            updateToKey = session.shareNote(noteStoreConnection, guid);
                            if (isLinked) {
                                updateToValues.put("note_share_date", shareDate);
                                updateToValues.put("note_share_key", updateToKey);
                            } else {
                                updateToValues.put("note_share_date", shareDate);
                                updateToValues.put("note_share_key", updateToKey);
                            }
                        }
                    } else {
                        // No server share date means the note is not shared, so the local date is
                        // zeroed and the key cleared.
                        if (isLinked) {
                            updateToValues.put("note_share_date", 0);
                            updateToValues.put("note_share_key", (String) null);
                        } else {
                            updateToValues.put("note_share_date", 0);
                            updateToValues.put("note_share_key", (String) null);
                        }
                    }

                    // Any provider failure is rethrown as SQLiteException, which the catch below
                    // passes on to the caller.
                    if (updateToValues.size() > 0) {
                        try {
                            Uri dbUpdateUri = Uri.withAppendedPath(isLinked ? ProviderContract.LinkedNotesContract.CONTENT_URI : ProviderContract.NoteDirectUris.CONTENT_URI, guid);
                            account.getTimeProvider()
                                    .update(dbUpdateUri, updateToValues,  null, null);
                        } catch (Exception e) {
                            throw new SQLiteException();
                        }
                    }
                }
                // Re-reads after the write, so the returned URL reflects the key just stored.
                properties = queryNoteShareInfo(account, session, guid, isLinked);
                return properties;
            } else {
                logger.error("Current user does not have permissions to share this note.", null);
            }
        } catch(EDAMUserException | EDAMNotFoundException | EDAMSystemException e) {
            logger.error("Can't Share Note", e);
            return NoteSharingProperties.getEmpty();
        }  catch (ThriftException e) {
            logger.error("Can't Share Note", e);
            throw new DisplayUtils.NetworkUnavailableException("Network Unreachable");
        } catch(DisplayUtils.NetworkUnavailableException|SQLiteException e) {
            logger.error("Can't Share Note", e);
            throw e;
        } catch (Exception e) {
            logger.error("Can't Share Note", e);
        } finally {
            // Releases the connection whether the method returns, throws or falls through.
            if (noteStoreConnection != null) {
                noteStoreConnection.release();
            }
        }
        return NoteSharingProperties.getEmpty();
    }

    /**
     * isUser tells applyPrivilegeChange how to cast shareObject: a UserMembership when true, an
     * EmailInvitation when false.
     */
    public static class ShareRecipient {
        public ShareRecipient(String name, boolean isUser, Object shareObject, String email){
            this.name = name;
            this.isUser = isUser;
            this.shareObject = shareObject;
            this.email = email;
        }
        public String name;
        /** The member's photo; null for an invitation. */
        public String avatarUrl;
        public String email;
        public boolean isUser;
        public Object shareObject;
    }

    /**
     * Returns the contact type ranked higher in sharePriorities and keeps a on ties: EMAIL (2) vs
     * SMS (1) gives EMAIL, and two rank-3 types give a. Both arguments must be keys of the map,
     * since get returns null for others and the comparison unboxes it.
     */
    public ContactType pickHigherPriority(ContactType a, ContactType b) {
        if(sharePriorities.get(a) < sharePriorities.get(b)) {
            return b;
        }
        return a;
    }

    /**
     * Ranks run from 4 down to 1, and three types share rank 3, so they never outrank one another.
     */
    private static final Map<ContactType, Integer> sharePriorities = Collections.unmodifiableMap(new HashMap<ContactType, Integer>() {
        {
            put(ContactType.EVERNOTE, 4);
            put(ContactType.LINKEDIN, 3);
            put(ContactType.FACEBOOK, 3);
            put(ContactType.TWITTER, 3);
            put(ContactType.EMAIL, 2);
            put(ContactType.SMS, 1);
        }
    });


    public NoteListCursor.ShareRecipient createRecipient(MembershipInfo  m) {
        final Account2 act = account;
        Contact2 contact = new Contact2();
        // Fall back to the display name when no user name is known or it is only the user id
        String userName =  m.isSetRecipientUserId() ? act.getMessagingManager().getUserName(m.getRecipientUserId(), null) : null;
        // Example: recipient id 42 whose looked-up name is "42" or empty gets m.getDisplayName();
        // any other non-empty name is used as is.
        contact.setName(TextUtils.isEmpty(userName) || userName.equals(Integer.toString(m.getRecipientUserId())) ? m.getDisplayName() : userName);
        contact.setPhotoUrl(act.getMessagingManager().getPhotoUrl(m.getRecipientUserId()
        ));
        NoteListCursor.ShareRecipient recipient = new NoteListCursor.ShareRecipient(contact);
        recipient.userId = m.getRecipientUserId();
        // Stored as the enum's int value; updateShare compares it against
        // SharePrivilege.getValue() to detect a change.
        recipient.privilege = m.getPrivilege().getValue();
        return recipient;
    }

    /**
     * Destroy the current share utils
     */
    public void onDestroy()
    {
        logger.debug("onDestroy()", null);

        // Set first, so a task finishing during this call already sees it and leaves the dialog
        // alone.
        destroyed = true;
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Detaching the listener keeps a later cancel from reaching onCancel.
            progressDialog.setOnCancelListener(null);
        }

        if (loadTask != null) {
            // cancel(true) may interrupt doInBackground, and AsyncTask then skips onPostExecute,
            // so no chooser appears.
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    public void showShareFailure()
    {
        ToastUtils.show(R.string.share_failure, 0, 0);
    }

    /**
     * Given a share type and a cancel listener create a chooser and handle the share
     *
     * @param shareIntent The given share intent (Any needed parameters should be attached before passing)
     * @param excludeEvernote Whether to remove Evernote from the chooser
     * @param cancelListener The cancel listener to notify after a dialog was hidden
     */
    public void startShare(Intent shareIntent, boolean excludeEvernote, DialogInterface.OnCancelListener cancelListener, ShareHost host, String mimeType, Uri uri)
    {
        // After onDestroy, share requests are ignored and no dialog or task is created.
        if (destroyed) {
            return;
        }

        this.shareIntent = shareIntent;
        this.packageManager = context.getPackageManager();
        this.excludeEvernote = excludeEvernote;
        this.cancelListener = cancelListener;
        this.host = host;
        this.mimeType = mimeType;
        this.shareUri = uri;
        // One progress dialog is reused across calls and shown only if hidden, so repeated calls
        // do not stack dialogs.
        if (progressDialog == null) {
            progressDialog = createProgressDialog(context);
        }

        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }

        // Each call starts a new task and replaces the reference; the chooser appears only when
        // the task finishes.
        loadTask = new LoadShareAppsTask();
        loadTask.execute();
    }

    /**
     * Show a progress dialog
     *
     * @param cancelListener The cancel listener to notify after a dialog was hidden
     */
    public void showProgressDialog(DialogInterface.OnCancelListener cancelListener)
    {
        this.cancelListener = cancelListener;
        // Always builds a new dialog and replaces the field; its cancel still routes through
        // onCancel.
        progressDialog = createProgressDialog(context);
        progressDialog.show();
    }

    /**
     * Start sharing a note referenced by a given guid
     *
     * @param guid The guid for the note
     * @return The share URL, or null if the note could not be shared
     */

    public String startSharingNote(String guid, @Nullable String sessionId) throws DisplayUtils.NetworkUnavailableException
    {
        Context context = this.context;
        Account2 account = this.account;
        logger.debug("startSharingNote() guid=" + guid, null);
        // Checks the network before any server call, so an offline caller gets the exception and
        // no share is attempted.
        if (DisplayUtils.isNetworkUnreachable(context)) {
            logger.debug("startSharingNote() network is unreachable", null);
            throw new DisplayUtils.NetworkUnavailableException("Network Unreachable");
        }
        String shareKey = null;
        String shareUrl = null;
        boolean isLinked = !TextUtils.isEmpty(sessionId);
        BaseSession session = null;
        NoteStoreConnection connection = null;
        try {
            // Any failure getting the session or key is only logged, leaving shareKey null so the
            // method returns null.
            session = NotePermissionHelper.getSessionForType(NotePermissionHelper.getNotePermissions(account, guid).sharePubliclySession, guid, account);
            if (session != null) {
                connection = session.getSyncConnection();
                shareKey = session.shareNote(connection, guid);
            }
        } catch (Exception x) {
            logger.error("Can't Share Note", x);
        } finally {
            if (connection != null) {
                connection.release();
            }
        }

        // Example: base "B/", guid "g", key "k" give "B/sh/g/k"; an empty key skips the write and
        // sync and returns null.
        if (!TextUtils.isEmpty(shareKey) && session != null) {
            // Update database with the share key
            shareUrl = String.format(session.getShardBase() + "sh/%s/%s", guid, shareKey);
            ContentValues values = new ContentValues();
            if (isLinked) {
                values.put("note_share_key", shareKey);
            } else {
                values.put("note_share_key", shareKey);
            }
            // A failed database write is logged, but the URL is still returned and a sync still
            // requested.
            try {
                Uri dbUpdateUri = Uri.withAppendedPath(isLinked ? ProviderContract.LinkedNotesContract.CONTENT_URI : ProviderContract.NoteDirectUris.CONTENT_URI, guid);
                account.getTimeProvider()
                        .update(dbUpdateUri, values, null, null);
            } catch (Exception e) {
                logger.error("startSharingNote() - Error while trying to update DB with share key", null);
            }
            SyncService.requestSync(context, new SyncService.SyncOptions(account, false, SyncService.SyncOptionSource.BY_APP_IMP, false), "startSharingNote");
        }
        DiagnosticReport.logReportEvent(logger, "startSharingNote()", "startSharingNote() - returning url: " + shareUrl);
        return shareUrl;
    }

    /**
     * Stop sharing a note referenced by a given guid
     *
     * @param guid The guid for the note
     */
    public boolean stopSharingNote(String guid, String sessionId) throws DisplayUtils.NetworkUnavailableException
    {
        // Uses the activity as context, so this needs an instance built with the Activity
        // constructor.
        Activity context = activity;
        Account2 account = this.account;
        logger.debug("stopSharingNote() guid=" + guid, null);
        if (DisplayUtils.isNetworkUnreachable(context)) {
            logger.debug("stopSharingNote() network is unrechable", null);
            throw new DisplayUtils.NetworkUnavailableException("Network Unreachable");
        }
        // Stays true unless some step in the try block throws.
        boolean success = true;
        BaseSession session;
        NoteStoreConnection connection = null;
        boolean isLinked = !TextUtils.isEmpty(sessionId);
        try {
            session = NotePermissionHelper.getSessionForType(NotePermissionHelper.getNotePermissions(account, guid).sharePubliclySession, guid, account);
            if (session != null) {
                connection = session.getSyncConnection();
                session.stopSharingNote(connection, guid);
                // Remove the share key from the database record
                ContentValues values = new ContentValues();
                if (isLinked){
                    values.put("note_share_key", (String) null);
                } else {
                    values.put("note_share_key", (String) null);
                }
                // A failed local write is only logged; the result stays true because the server
                // call already succeeded.
                try {
                    Uri dbUpdateUri = Uri.withAppendedPath(isLinked ? ProviderContract.LinkedNotesContract.CONTENT_URI : ProviderContract.NoteDirectUris.CONTENT_URI, guid);
                    account.getTimeProvider()
                            .update(dbUpdateUri, values, null, null);
                } catch (Exception e) {
                    logger.error("stopSharingNote() - Error while trying to remove share key from DB.", null);
                }

                SyncService.requestSync(context, new SyncService.SyncOptions(account, false, SyncService.SyncOptionSource.BY_APP_IMP, false), "stopSharingNote");
            } else {
                logger.debug("stopSharingNote() session is null", null);
                // Caught by the catch below, so a null session returns false instead of reaching
                // the caller.
                throw new DisplayUtils.NetworkUnavailableException("Session is null");
            }
        } catch (Exception x) {
            logger.error("Can't Share Note", x);
            success = false;
        } finally {
            if (connection != null) {
                connection.release();
            }
        }


        return success;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        // Runs for both the progress dialog and the chooser; it stops the loading task if still
        // running, then notifies the listener given to startShare or showProgressDialog.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int pos)
    {
        logger.debug("onClick - pos: " + pos, null);

        // pos indexes chooserAdapter, which onPostExecute sets before showing the dialog.
        ResolveInfo info = chooserAdapter.getItem(pos);
        if (info != null) {
            String itentPackageName = info.activityInfo.applicationInfo.packageName;
            // On API 24 (N) and later, picking the one hard-coded package with a non-empty,
            // non-text MIME type goes through ShareManager instead of an intent; text types and
            // all other apps use the explicit intent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && "com.tencent.mm".equalsIgnoreCase(itentPackageName)
                    && !TextUtils.isEmpty(mimeType) && !mimeType.contains("text")) {
                ShareInfo shareInfo = new ShareInfo();
                if (shareUri != null) {
                    shareInfo.uri = shareUri;
                }
                // Image types also pass the URI as an image string; every other non-text type is
                // sent as a file.
                if (mimeType.contains("image")) {
                    if (shareUri != null) {
                        shareInfo.image = shareUri.toString();
                    }
                    shareInfo.setMsgTypeToImg();
                } else {
                    shareInfo.setMsgTypeToFile();
                }
                ShareChannel channel;
                // The channel comes from matching the app's label, ignoring case, against two
                // string resources; any other label uses ShareChannel.WECHAT.
                String partner = info.loadLabel(packageManager).toString();
                if(activity.getString(R.string.wechat_moments).equalsIgnoreCase(partner)){
                    channel = ShareChannel.MOMENTS;
                }else if(activity.getString(R.string.wechat_favorites).equalsIgnoreCase(partner)){
                    channel = ShareChannel.WECHAT_FAVORITE;
                }else{
                    channel = ShareChannel.WECHAT;
                }
                ShareManager.getInstance().share(activity, channel, shareInfo);
            } else {
                // Targets the picked activity directly and grants read and write access to any
                // content URIs carried by the intent.
                shareIntent.setComponent(new ComponentName(itentPackageName, info.activityInfo.name));
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                context.startActivity(shareIntent);
            }
            // Finishes the host after either branch, so the host screen closes once a target is
            // chosen.
            if(host != null) {
                ((ShareDialogActivity)host).finish();
            }
        }
    }

    /**
     * Passes 0 as the layout resource because getView inflates its own row layout.
     */
    private class ChooserAdapter extends ArrayAdapter<ResolveInfo>
    {

        LayoutInflater inflater;

        public ChooserAdapter(Activity context, ArrayList<ResolveInfo> objects)
        {
            super(context, 0, objects);
            inflater = context.getLayoutInflater();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ResolveInfo info = getItem(position);

            ChooserViewHolder chooserViewHolder;
            // Reuses recycled rows through the holder stored in the view's tag, so findViewById
            // runs only when a row is first created.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.share_chooser_item, parent, false);
                chooserViewHolder = new ChooserViewHolder((ImageView) convertView.findViewById(R.id.app_icon),
                        (TextView) convertView.findViewById(R.id.app_name));
                convertView.setTag(chooserViewHolder);
            } else {
                chooserViewHolder = (ChooserViewHolder) convertView.getTag();
            }

            // Icon and label are loaded from the package manager on every bind.
            chooserViewHolder.icon.setImageDrawable(info.loadIcon(packageManager));
            chooserViewHolder.label.setText(info.loadLabel(packageManager));

            return convertView;
        }

        private class ChooserViewHolder
        {
            ImageView icon;
            TextView label;

            public ChooserViewHolder(ImageView icon, TextView label)
            {
                this.icon = icon;
                this.label = label;
            }

        }
    }

    /**
     * Resolves share targets off the main thread and builds the adapter there; onPostExecute then
     * shows it on the main thread.
     */
    private final class LoadShareAppsTask extends AsyncTask<Void, Object, ChooserAdapter>
    {

        @Override
        public void onPreExecute()
        {

        }

        @Override
        public ChooserAdapter doInBackground(Void... nothing)
        {
            List<ResolveInfo> lolist = ActivityUtils.resolveFilteredActivities(shareIntent);
            final String packageName = context.getPackageName();
            logger.debug("Matches for share intent", null);
            ResolveInfo info;
            if (excludeEvernote) {
                Iterator<ResolveInfo> execludeIterator = lolist.iterator();
                while (execludeIterator.hasNext()) {
                    info = execludeIterator.next();
                    // A match without activityInfo is treated as a service match, so its package
                    // comes from serviceInfo.
                    String infoPackageName = info.activityInfo == null ? info.serviceInfo.packageName : info.activityInfo.packageName;
                    logger.debug(info.loadLabel(packageManager) + " package: " + infoPackageName, null);
                    // Matching this app's own package name drops its own targets when
                    // excludeEvernote is set.
                    if (packageName.equals(infoPackageName)) {
                        logger.debug("Removing Evernote from list", null);
                        execludeIterator.remove();
                    }
                }
            }
            logger.debug("List to show", null);
            // Logs each remaining label and changes nothing.
            Iterator<ResolveInfo> iterMax = lolist.iterator();
            while(iterMax.hasNext()) {
                info = iterMax.next();
                logger.debug(info.loadLabel(packageManager).toString(), null);
            }
            // Sorts targets by their displayed label so the chooser is alphabetical.
            Collections.sort(lolist, new ResolveInfo.DisplayNameComparator(packageManager));
            // Copied into an ArrayList because the adapter constructor takes that type.
            ArrayList<ResolveInfo> finalList = new ArrayList<>(lolist.size());
            finalList.addAll(lolist);
            return new ChooserAdapter(activity, finalList);
        }

        @Override
        public void onPostExecute(ChooserAdapter chooserAdapterItem)
        {
            // A cancelled task or a finishing activity shows nothing.
            if (!isCancelled() && !activity.isFinishing()) {
                // After onDestroy the progress dialog was already dismissed and detached, so it
                // is left alone here.
                if (!destroyed && progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    progressDialog.setOnCancelListener(null);
                }

                // A null adapter shows the failure toast instead of the chooser.
                if (chooserAdapterItem != null) {
                    chooserAdapter = chooserAdapterItem;
                    // This object serves as click and cancel listener, so picks go to onClick and
                    // dismissals to onCancel.
                    new AlertDialog.Builder(activity).setTitle(R.string.share_with).setAdapter(chooserAdapter, ShareUtils.this).setOnCancelListener(ShareUtils.this).show();
                } else {
                    showShareFailure();
                }
            }
        }
    }

    /**
     * With no changes it emits a new ShareResult at once. Otherwise ShareUpdateSource runs as a
     * callable on each subscription, and a null return completes the Maybe without a value.
     */
    public Maybe<ShareResult> prepareShareUpdate(NotebookSharingSession session, NotebookKey request) {
        Maybe<ShareResult> observable;
        if(hasChanges(request)) {
            observable = RxJavaPlugins.onAssembly(new MaybeFromCallable<ShareResult>(new ShareUpdateSource(session, request)));
        } else {
            observable = RxJavaPlugins.onAssembly(new MaybeJust<ShareResult>(new ShareResult()));
        }
        return observable;
    }

    /**
     * Turns one recipient's new level into a request: a null level unshares, a different level
     * mutates the recipient's share object in place and queues it, and an equal level leaves the
     * request empty so hasChanges returns false.
     */
    public NotebookKey applyPrivilegeChange(final @NonNull ShareRecipient recipient, final @Nullable SharePrivilege level) {
        NotebookKey invitationRequest = new NotebookKey();
        if(recipient.isUser) {
            // User!
            UserMembership user = (UserMembership)recipient.shareObject;
            if (level == null) {
                // delete
                RecipientIdentity id = new RecipientIdentity();
                // Members are unshared by their numeric user id.
                id.setType(IdentityType.EVERNOTE_USERID);
                id.setLongIdentifier(user.getRecipientUserId());
                invitationRequest.addToUnshares(id);
            } else if (level != user.getBestPrivilege()) {
                user.setIndividualPrivilege(level);
                invitationRequest.addToMembershipsToUpdate(user);
            }
        } else {
            EmailInvitation invitation = (EmailInvitation)recipient.shareObject;
            if (level == null) {
                // delete
                invitationRequest.addToUnshares(invitation.getRecipientUserIdentity());
            } else if (level != invitation.getPrivilege()) {
                // Mutates the shared invitation object before queueing it, so the caller's
                // recipient reflects the new level.
                invitation.setPrivilege(level);
                invitationRequest.addToInvitationsToCreateOrUpdate(invitation);
            }
        }
        return invitationRequest;
    }

    public Maybe<ShareUpdateResult> updateShare(final String noteGuid, final NoteListCursor.ShareRecipient recipient, final @Nullable MembershipInfo membership, final @Nullable InvitationInfo invitation, final SharePrivilege privilege) {
        // Example: recipient.privilege 2 and a privilege whose value is 2 is neither case, so an
        // empty ShareUpdateResult is emitted with no server call.
        final boolean unshareOnly = privilege == null;
        final boolean sharePrivilegeChangeOnly = (privilege != null && privilege.getValue() != recipient.privilege);
        if (!unshareOnly && !sharePrivilegeChangeOnly) {
            return RxJavaPlugins.onAssembly(new MaybeJust<ShareUpdateResult>(new ShareUpdateResult()));
        }
        // The request is built and sent only when the returned Maybe is subscribed.
        Callable<ShareUpdateResult> callable = new Callable<ShareUpdateResult>() {
            @Override
            public ShareUpdateResult call() throws Exception {
                ShareUpdateRequest request = new ShareUpdateRequest();
                request.setNoteGuid(noteGuid);
                if (sharePrivilegeChangeOnly) {
                    // A membership wins when both are given; with neither, the request carries
                    // only the note guid.
                    if(membership != null) {
                        membership.setPrivilege(privilege);
                        request.addToMembershipsToUpdate(membership);
                    } else if (invitation != null) {
                        invitation.setPrivilege(privilege);
                        request.addToInvitationsToUpdate(invitation);
                    }
                } else if (unshareOnly) {
                    // The user id is tried first, then the identity id; a value of zero or less
                    // counts as absent.
                    if(recipient.userId > 0) {
                        request.addToMembershipsToUnshare(recipient.userId);
                    } else if (recipient.identityId > 0) {
                        request.addToInvitationsToUnshare(recipient.identityId);
                    }
                }
                ShareUpdateResult result = account.getSessionHelper().getNoteShareStatus(request);
                // Per-entry errors are only logged; the result is still emitted so the caller can
                // inspect them.
                if(result.isSetErrors()) {
                    for(ShareUpdateError e: result.getErrors()) {
                        if(e.isSetNotFoundException()) {
                            logger.error("updateShare error: not found", null);
                        } else if(e.isSetUserException()) {
                            logger.error("updateShare error", e.getUserException());
                        }
                    }
                }
                return result;
            }
        };
        return RxJavaPlugins.onAssembly(new MaybeFromCallable<ShareUpdateResult>(callable));
    }

}
