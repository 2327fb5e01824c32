package com.evernote.client;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.note.model2.DataKind;
import lock.DraftLockManager;
import edam.EDAMNotFoundException;
import edam.EDAMSystemException;
import edam.EDAMUserException;
import edam.ErrorCode;
import logging2.Logger2;
import app.model2.NoteStoreClient;
import notestore.ShareNoteRequest;
import app.model2.ShareUpdateRequest;
import app.model2.ShareUpdateResult;
import notestore.SharedNote;
import query.Converter;
import app.sync.NoteSync;
import app.image.Contact2;
import app.image.Note;
import app.image.NoteRestrictions;
import app.image.NoteShareResult;
import app.image.NotebookRestrictions;
import app.image.SharePrivilege;

import com.evernote.Evernote;
import com.evernote.android.collect.UriConverters;
import com.evernote.client.tracker.Tracker;
import com.evernote.provider.ProviderQueries;
import com.evernote.provider.ResourceProvider;
import com.evernote.publicinterface.ProviderContract.NoteAttribsMap;
import com.evernote.publicinterface.ProviderContract.NoteDirectUris;
import com.evernote.publicinterface.EvernoteLinks;
import com.evernote.publicinterface.PublicNoteUrl;
import com.evernote.task.util.TaskUtil;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.helper.DisplayUtils
.NetworkUnavailableException;
import com.evernote.ui.helper.NotePermissionHelper;
import com.evernote.ui.helper.Permissions;
import com.evernote.ui.helper.NoteHelper.NoteSpace;
import com.evernote.util.OfferTracker;
import com.obnevio.velvitra.dbhelper.VelviTraDbHelper;
import com.obnevio.velvitra.dbhelper.VelviTraNoteDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Share operations for single notes on one account. create returns the database-backed client only
 * for logged-in accounts; otherwise it returns a shared no-op instance, so callers must handle
 * null, false and empty-list results.
 */
public abstract class SingleNoteShareClient {

    protected static final Logger2 LOG = Logger2.forTag(SingleNoteShareClient.class.getSimpleName());

    public static SingleNoteShareClient create(@NonNull Account2 account) {
        return account.isLoggedIn() ? new DatabaseSingleNoteShareClient(account) : NO_OP_CLIENT;
    }

    /**
     * Every method here only logs a warning. Lookups return null, booleans return false, list
     * methods return an immutable empty list, and void methods do nothing.
     */
    private static final SingleNoteShareClient NO_OP_CLIENT = new SingleNoteShareClient() {

        @Override
        public String getSpaceNoteStoreUrl(String noteGuid) {
            LOG.warn("Called on no-op single note share client", null);
            return null;
        }

        @Override
        public String getVelvitraNoteStoreUrl(String noteGuid) {
            LOG.warn("Called on no-op single note share client", null);
            return null;
        }

        @Override
        public EvernoteLinks.NoteLinkInfo findNoteShareInfo(String noteGuid) {
            LOG.warn("Called on no-op single note share client", null);
            return null;
        }

        @Override
        public String getAttachmentNoteStoreUrl(String noteGuid) {
            LOG.warn("Called on no-op single note share client", null);
            return null;
        }

        @Override
        public PublicNoteUrl getPublicNoteUrl(String guid) {
            LOG.warn("Called on no-op single note share client", null);
            return null;
        }

        @Override
        public String getPublicSharedNoteUrl(String guid) {
            LOG.warn("Called on no-op single note share client", null);
            return null;
        }

        @Override
        public SharedNote getNote(String guid) {
            LOG.warn("Called on no-op single note share client", null);
            return null;
        }

        @Override
        public boolean isRevokedError(Exception e) {
            LOG.warn("Called on no-op single note share client", null);
            return false;
        }

        @NonNull
        @Override
        public List<NoteShareResult> shareNote(String noteGuid, Set<Contact2> contacts,
                SharePrivilege privilege) {
            LOG.warn("Called on no-op single note share client", null);
            return Collections.emptyList();
        }

        @NonNull
        @Override
        public List<NoteShareResult> shareNoteInThread(String noteGuid, Set<Contact2> contacts,
                SharePrivilege privilege, long workchatThreadId) {
            LOG.warn("Called on no-op single note share client", null);
            return Collections.emptyList();
        }

        @Override
        public void stopSharingNote(String noteGuid) {
            LOG.warn("Called on no-op single note share client", null);
        }

        @Override
        public void downloadSharedNote(EvernoteLinks.NoteLinkInfo info, boolean clearEnml) {
            LOG.warn("Called on no-op single note share client", null);
        }

        @Override
        public boolean syncSingleNote(String noteGuid, BaseSession session, boolean includeEnml, boolean clearEnml, boolean verifyVelviTra) {
            LOG.warn("Called on no-op single note share client", null);
            return false;
        }

        @Override
        public boolean registerPublicNoteUrl(Uri publicNoteUri) {
            LOG.warn("Called on no-op single note share client", null);
            return false;
        }

        @Override
        public boolean refreshSharedNote(String noteGuid, boolean includeEnml) {
            LOG.warn("Called on no-op single note share client", null);
            return false;
        }

        @Override
        public ShareUpdateResult getNoteShareStatus(ShareUpdateRequest request) {
            LOG.warn("Called on no-op single note share client", null);
            return null;
        }
    };

    public abstract String getSpaceNoteStoreUrl(String noteGuid) throws Exception;

    public abstract String getVelvitraNoteStoreUrl(String noteGuid) throws Exception;

    /**
     * The note store URL of a co-space, from its space id: the shard path segment of a VelviTra
     * note store is the space guid (as getVelvitraNoteStoreUrl builds it). Null for an empty id.
     */
    public String getVelvitraNoteStoreUrlBySpaceId(String spaceId) {
        if (TextUtils.isEmpty(spaceId)) {
            return null;
        }
        return TaskUtil.getBaseUrl() + "/shard/" + spaceId + "/notestore";
    }

    /**
     * The note store URL of a note shared on its own: the one its message attachment carries,
     * else that of the other user's co-space holding it; null when neither knows the note.
     */
    public String getNoteStoreUrlForNote(String noteGuid) throws Exception {
        String url = getAttachmentNoteStoreUrl(noteGuid);
        if (TextUtils.isEmpty(url)) {
            url = getSpaceNoteStoreUrl(noteGuid);
        }
        return url;
    }

    /**
     * Find the share info for this noteGuid from message attachments, unjoined notebook notes or co-spaces.
     * if the share info is found and valid, return NoteLinkInfo
     * otherwise, return null
     */
    public abstract EvernoteLinks.NoteLinkInfo findNoteShareInfo(String noteGuid) throws Exception;

    public abstract String getAttachmentNoteStoreUrl(String noteGuid) throws Exception;

    public abstract PublicNoteUrl getPublicNoteUrl(String guid) throws Exception;

    public abstract String getPublicSharedNoteUrl(String guid) throws Exception;

    public abstract SharedNote getNote(String guid) throws Exception;

    public abstract boolean isRevokedError(Exception e);

    @NonNull
    public abstract List<NoteShareResult> shareNote(String noteGuid, Set<Contact2> contacts,
            SharePrivilege privilege) throws Exception;

    @NonNull
    public abstract List<NoteShareResult> shareNoteInThread(String noteGuid, Set<Contact2> contacts,
            SharePrivilege privilege, long workchatThreadId) throws Exception;

    public abstract void stopSharingNote(String noteGuid) throws Exception;

    public abstract void downloadSharedNote(EvernoteLinks.NoteLinkInfo info, boolean clearEnml) throws Exception;

    public abstract boolean syncSingleNote(String noteGuid, BaseSession session, boolean includeEnml, boolean clearEnml, boolean verifyVelviTra) throws Exception;

    public abstract boolean registerPublicNoteUrl(Uri publicNoteUri) throws Exception;

    public abstract boolean refreshSharedNote(String noteGuid, boolean includeEnml) throws Exception;

    public abstract ShareUpdateResult getNoteShareStatus(ShareUpdateRequest request) throws Exception;

    /**
     * The caches are plain HashMaps with no synchronization and no removal in this class, so
     * entries last as long as this instance. Lookups use containsKey, so a cached null value is
     * returned as a hit.
     */
    private static final class DatabaseSingleNoteShareClient extends SingleNoteShareClient {

        private final Account2 account;

        /**
         * This is a map storing note guid to noteStoreUrl
         */
        private final Map<String, String> noteStoreUrlCache;

        /**
         * This is a map storing note guid to co-space noteStoreUrl
         */
        private final Map<String, String> spaceNoteStoreUrlCache;

        /**
         * This is a map storing note guid to VelviTra noteStoreUrl
         */
        private final Map<String, String> velvitraNoteStoreUrlCache;

        /**
         * This is a map storing note guid to public note URL
         */
        private final Map<String, String> publicNoteUrlCache;

        /**
         * This is a map storing noteGuid to EvernoteLinks.NoteLinkInfo
         */
        private final Map<String, EvernoteLinks.NoteLinkInfo> attachmentInfoCache;

        public DatabaseSingleNoteShareClient(@NonNull Account2 account) {
            this.account = account;
            noteStoreUrlCache = new HashMap<>();
            spaceNoteStoreUrlCache = new HashMap<>();
            velvitraNoteStoreUrlCache = new HashMap<>();
            publicNoteUrlCache = new HashMap<>();
            attachmentInfoCache = new HashMap<>();
        }

        /**
         * The reachability check comes first, so an offline device fails with
         * NetworkUnavailableException before any session is built.
         */
        private EvernoteSession getSessionManager() throws Exception {
            if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
                throw new NetworkUnavailableException("network not reachable");
            }
            return EvernoteService.getSession(Evernote.getAppContext(), account.getAccountInfo());
        }

        /**
         * May return null when the note's permission type yields no session. Callers then return
         * null or do nothing.
         */
        private BaseSession getSessionForNote(String noteGuid) throws Exception {
            Permissions notePermissions = NotePermissionHelper.getNotePermissions(this.account, noteGuid);
            return NotePermissionHelper.getSessionForType(notePermissions.readSession, noteGuid, this.account);
        }

        @Override
        public String getSpaceNoteStoreUrl(String noteGuid) throws Exception {
            if (spaceNoteStoreUrlCache.containsKey(noteGuid)) {
                return spaceNoteStoreUrlCache.get(noteGuid);
            }
            SQLiteDatabase database = account.getDatabase().getReadableDatabase();
            Cursor cursor = null;
            try{
                // Only co-spaces owned by a different user match, so notes in the user's own
                // co-spaces give null. With shard "s12", the URL is the base URL followed by
                // "/shard/s12/notestore".
                cursor = database.rawQuery("SELECT co_space.shardId FROM co_space JOIN co_space_note ON co_space.guid=co_space_note.space_id WHERE co_space_note.guid=? AND co_space.owner_user_id!=?;", new String[] { noteGuid, String.valueOf(account.getUserId())});
                if(cursor!=null && cursor.moveToFirst()) {
                    String shardId = cursor.getString(0);
                    String url = TaskUtil.getBaseUrl() + "/shard/" + shardId + "/notestore";
                    spaceNoteStoreUrlCache.put(noteGuid, url);
                    return url;
                }
            } finally {
                if(cursor != null){
                    cursor.close();
                }
            }
            return null;
        }

        @Override
        public String getVelvitraNoteStoreUrl(String noteGuid) throws Exception {
            if (velvitraNoteStoreUrlCache.containsKey(noteGuid)) {
                return velvitraNoteStoreUrlCache.get(noteGuid);
            }
            String spaceGuid
                    = new VelviTraDbHelper().getSpaceGuid(noteGuid).blockingFirst("");
            if (!TextUtils.isEmpty(spaceGuid)) {
                String url = TaskUtil.getBaseUrl() + "/shard/" + spaceGuid + "/notestore";
                velvitraNoteStoreUrlCache.put(noteGuid, url);
                return url;
            }
            return null;
        }

        /**
         * Find the share info for this noteGuid from message attachments, unjoined notebook notes or co-spaces.
         * if the share info is found and valid, return NoteLinkInfo
         * otherwise, return null
         */
        @Override
        public EvernoteLinks.NoteLinkInfo findNoteShareInfo(String noteGuid) throws Exception {
            // This check runs before the cache, so a note that is no longer a single-note share
            // gets null even when an entry is cached.
            if (!account.getUiHelper().isSingleNoteShare(noteGuid)) {
                return null;
            }
            if(attachmentInfoCache.containsKey(noteGuid)){
                return attachmentInfoCache.get(noteGuid);
            }
            Cursor cursor = null;
            // Lookups run in a fixed order: message attachments, then unjoined-notebook notes,
            // then co-spaces owned by another user. The first hit is cached and returned; if none
            // match, the result is null and nothing is cached.
            SQLiteDatabase db = account.getDatabase().getWritableDatabase();
            try {
                cursor = db.query("message_attachments", new String[]{"shard_id", "note_store_url", "user_id"}, "guid=?", new String[]{noteGuid}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    EvernoteLinks.NoteLinkInfo linkInfo = new EvernoteLinks.NoteLinkInfo(noteGuid, cursor.getString(0), cursor.getString(1), cursor.getInt(2));
                    attachmentInfoCache.put(noteGuid, linkInfo);
                    return linkInfo;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            try {
                // Restrictions are compared with the string "0", so only notes carrying some
                // restriction match. A matching row whose shard column is null falls through to
                // the co-space lookup.
                cursor = db.query("notes", new String[]{"unjoined_nb_shard"}, "guid=? AND note_restrictions <> ?", new String[]{noteGuid, Integer.toString(0)}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    if (cursor.getString(0) != null) {


                        // Uri.Builder appends encoded path segments, so shard "s5" yields
                        // <serviceUrl>/shard/s5/notestore.
                        String noteStoreUrl = Uri.parse(account.getAccountInfo().getServiceUrl()).buildUpon().appendPath("shard").appendPath(cursor.getString(0)).appendPath("notestore").build().toString();
                        // The user id here is the current account's, whereas attachment rows carry
                        // their own stored user id.
                        EvernoteLinks.NoteLinkInfo linkInfo = new EvernoteLinks.NoteLinkInfo(noteGuid, cursor.getString(0), noteStoreUrl, account.getUserId());
                        attachmentInfoCache.put(noteGuid, linkInfo);
                        return linkInfo;
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // Fall back to the co-space tables for notes in a co-space owned by another user
            try {
                // Same query as getSpaceNoteStoreUrl, but here the URL is built from the account's
                // service URL.
                cursor = db.rawQuery("SELECT co_space.shardId FROM co_space JOIN co_space_note ON co_space.guid=co_space_note.space_id WHERE co_space_note.guid=? AND co_space.owner_user_id!=?;", new String[] { noteGuid, String.valueOf(account.getUserId())});
                if (cursor != null && cursor.moveToFirst()) {
                    String shardId = cursor.getString(0);
                    String noteStoreUrl = Uri.parse(account.getAccountInfo().getServiceUrl()).buildUpon().appendPath("shard").appendPath(shardId).appendPath("notestore").build().toString();
                    EvernoteLinks.NoteLinkInfo linkInfo = new EvernoteLinks.NoteLinkInfo(noteGuid, shardId, noteStoreUrl, account.getUserId());
                    attachmentInfoCache.put(noteGuid, linkInfo);
                    return linkInfo;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return null;
        }

        @Override
        public String getAttachmentNoteStoreUrl(String noteGuid) throws Exception {
            if(noteStoreUrlCache.containsKey(noteGuid)){
                return noteStoreUrlCache.get(noteGuid);
            }
            SQLiteDatabase db = account.getDatabase().getWritableDatabase();
            Cursor cursor = null;
            try {
                // The stored URL may be null; it is cached as is.
                cursor = db.query("message_attachments", new String[]{"note_store_url"}, "guid=?", new String[]{noteGuid}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    String url = cursor.getString(0);
                    noteStoreUrlCache.put(noteGuid, url);
                    return url;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return null;
        }

        @Override
        public PublicNoteUrl getPublicNoteUrl(String guid) throws Exception {
            String url = getPublicSharedNoteUrl(guid);
            // An empty or null URL gives null without parsing.
            return TextUtils.isEmpty(url) ? null : PublicNoteUrl.fromUri(Uri.parse(url));
        }

        @Override
        public String getPublicSharedNoteUrl(String guid) throws Exception {
            if(publicNoteUrlCache.containsKey(guid)) {
                return publicNoteUrlCache.get(guid);
            }
            SQLiteDatabase db = account.getDatabase().getWritableDatabase();
            Cursor cursor = null;
            try {
                // Reads the value stored under key PUBLIC_SHARED_NOTE, which registerPublicNoteUrl
                // writes.
                cursor = db.query("note_attribs_map_data", new String[] { "value" }, "guid=? AND key=?", new String[] { guid, "PUBLIC_SHARED_NOTE" }, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    String url = cursor.getString(0);
                    publicNoteUrlCache.put(guid, url);
                    return url;
                }
            } finally {
                if(cursor != null) {
                    cursor.close();
                }
            }
            return null;
        }

        @Override
        public SharedNote getNote(String guid) throws Exception {
            BaseSession sess = getSessionForNote(guid);
            if (sess == null) {
                return null;
            }
            SyncConnection conn = null;
            try {
                conn = sess.getSyncConnection();
                // The connection is closed in finally even when this call throws.
                SharedNote contactNotePrivileges = ((NoteStoreClient) conn.getClient()).getNoteShares(sess.getAuthenticationToken(), guid);
                return contactNotePrivileges;
            } finally {
                if (conn != null) {
                    conn.close();
                }
            }
        }


        @Override
        public boolean isRevokedError(Exception e) {
            // Only two cases count as revoked: PERMISSION_DENIED on the authentication token, or
            // not-found on Note.guid. Anything else, including null, gives false.
            if (e instanceof EDAMUserException) {
                EDAMUserException userError = (EDAMUserException) e;
                if (userError.getErrorCode() == ErrorCode.PERMISSION_DENIED &&
                        "authenticationToken".equals(userError.getParameter())) {
                    return true;
                }
            } else if (e instanceof EDAMNotFoundException) {
                EDAMNotFoundException notFound = (EDAMNotFoundException) e;
                if ("Note.guid".equals(notFound.getIdentifier())) {
                    return true;
                }
            }
            return false;
        }

        @NonNull
        @Override
        public List<NoteShareResult> shareNote(String noteGuid, Set<Contact2> contacts, SharePrivilege privilege) throws Exception {
            // -1 selects the contact path in shareNoteInThread.
            return shareNoteInThread(noteGuid, contacts, privilege, -1);
        }

        @NonNull
        @Override
        public List<NoteShareResult> shareNoteInThread(String noteGuid, Set<Contact2> contacts, SharePrivilege privilege, long workchatThreadId) throws Exception {
            ShareNoteRequest request = new ShareNoteRequest();
            request.setNoteGuid(noteGuid);
            request.setPrivilege(privilege);

            // Any id of 0 or below shares with contacts. A positive id shares into that thread and
            // skips the contact filtering below.
            boolean addRecipientContacts = workchatThreadId <= 0;
            if (addRecipientContacts) {
                final SQLiteDatabase db = account.getDatabase().getWritableDatabase();
                final List<Contact2> filteredContacts = new ArrayList<>(contacts.size());
                String sql;
                for (final Contact2 contact : contacts) {
                    boolean hasSharedWithUserAtLevel = false;
                    Cursor cursor = null;
                    // The WHERE clause tests identities columns, so rows with no matching identity
                    // are dropped despite the LEFT JOIN. Only shares tied to a known identity
                    // count.
                    sql = SQLiteQueryBuilder.buildQueryString(false,
                            "shared_notes LEFT JOIN identities ON shared_notes.recipient_identity=identities.identity_id",
                            new String[] { "privilege" },
                            "shared_notes.note_guid=? AND identities.contact_type=? AND identities.contact_id=?",
                            null, null, null, null);
                    try {
                        cursor = db.rawQuery(sql, new String[] {
                                noteGuid,
                                String.valueOf(contact.getType().getValue()),
                                contact.getId()
                        });
                        if (cursor != null && cursor.moveToFirst()) {
                            int existingPrivilege = cursor.getInt(0);
                            // A contact is skipped only when an existing privilege is at least the
                            // requested one, and only the first row is read. For example, existing
                            // 2 with requested 1 is skipped; existing 1 with requested 2 is kept,
                            // so the share can be raised.
                            hasSharedWithUserAtLevel = existingPrivilege >= privilege.getValue();
                        }
                    } catch (Exception e) {
                        LOG.error("error querying share note privilege", e);
                        hasSharedWithUserAtLevel = false;
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    if (!hasSharedWithUserAtLevel) {
                        filteredContacts.add(contact);
                    }
                }

                // When the input set is empty or every contact already has enough access, no
                // request is sent and an empty list is returned.
                if (filteredContacts.isEmpty()) {
                    return Collections.emptyList();
                }

                request.setRecipientContacts(filteredContacts);
            } else {
                request.setRecipientThreadId(workchatThreadId);
            }

            BaseSession sess = NotePermissionHelper.getSessionForType(NotePermissionHelper.getNotePermissions(this.account, noteGuid).readSession, noteGuid, this.account);
            // A null session means the note cannot be shared from this account. The caller gets an
            // empty list, not an exception.
            if (sess == null) {
                LOG.error("Current user does not have permissions to share this note.", null);
                return Collections.emptyList();
            }
            NoteStoreConnection conn = null;
            try {
                conn = sess.getSyncConnection();
                NoteStoreClient client = conn.getClient();
                List<NoteShareResult> sharedNotesResult = client.createOrUpdateSharedNotes(sess.getAuthenticationToken(), request);
                // The placement preference is read before it is removed, so it tags only this one
                // share event. A missing or unknown placement falls back to the action bar tag.
                String sharePlacement = OfferTracker.getOffer(Evernote.getAppContext(), "action.tracker.share.note.workchat");
                PreferenceManager.getDefaultSharedPreferences(Evernote.getAppContext()).edit().remove("action.tracker.share.note.workchat").apply();
                String tag = "share_workChat_actionbar";
                if ("bottom-sheet-share-workchat".equals(sharePlacement)) {
                    tag = "share_workChat_more";
                } else if ("overflow-share-workchat".equals(sharePlacement)) {
                    tag = "share_workChat_overflow";
                }
                // Tracking runs only after the server call returns, so a call that throws records
                // nothing.
                Tracker.trackEvent("note", "note_share", tag, 0L);
                return sharedNotesResult;
            } finally {
                if (conn != null) {
                    conn.close();
                }
            }
        }

        @Override
        public void stopSharingNote(String noteGuid) throws Exception {
            BaseSession sess = getSessionForNote(noteGuid);
            if (sess == null) {
                return;
            }
            SyncConnection conn = null;
            try {
                conn = sess.getSyncConnection();
                NoteStoreClient client = (NoteStoreClient) conn.getClient();
                client.stopSharingNoteWithRecipients(sess.getAuthenticationToken(), noteGuid);

                // Local share rows are removed only after the server call succeeds. A failure
                // leaves them in place.
                this.account.getUiHelper().removeNoteShares(noteGuid);
            } finally {
                if (conn != null) {
                    conn.close();
                }
            }
        }

        @Override
        public void downloadSharedNote(EvernoteLinks.NoteLinkInfo info, boolean clearEnml) throws Exception {
            // With no URL, nothing is fetched. The info argument itself must not be null.
            if(TextUtils.isEmpty(info.url)) {
                return;
            }

            boolean isSynced = false;
            boolean isRevokedError = false;

            EvernoteSession evernoteSession = getSessionManager();
            try {
                // The business session is tried only when its note store URL equals the link URL.
                // Any failure here is logged and falls back to a single-note session. Whether the
                // failure was a revocation is passed on as verifyVelviTra, so the fallback sync may
                // expunge the note.
                if (!evernoteSession.needsBusinessSSO()) {
                    BaseSession bizSession = evernoteSession.getBusinessSession(Evernote.getAppContext());
                    if (bizSession != null && info.url != null && (info.url).equals(bizSession.getNoteStoreUrl())) {
                        bizSession = evernoteSession.getBusinessSession(Evernote.getAppContext());
                        syncSingleNote(info.guid, bizSession, false, clearEnml, false);
                        isSynced = true;
                    }
                }
            } catch (Exception e) {
                LOG.warn("Couldn't get note from business session", e);
                isRevokedError = isRevokedError(e);
            }
            if (!isSynced) {
                BaseSession singleNoteSession = evernoteSession.getSingleSession(info.url, info.guid);
                syncSingleNote(info.guid, singleNoteSession, false, clearEnml, isRevokedError);
            }
        }

        @Override
        public boolean syncSingleNote(String noteGuid, BaseSession session, boolean includeEnml, boolean clearEnml, boolean verifyVelviTra) throws Exception {
            // Fails fast when offline, before reading local state or opening a connection.
            if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
                throw new NetworkUnavailableException("network not reachable");
            }
            // A note with no local row counts as USN 0 and restriction code 0. So any fetched note
            // with a USN above 0 is written.
            int currentUsn = ProviderQueries.forUri(NoteDirectUris.forGuid(noteGuid))
                    .columns("usn").execute(account).first(Converter.INTEGER).orElse(0);
            NoteRestrictions currentNoteRestrictions = UriConverters.toNoteRestrictions(ProviderQueries.forUri(NoteDirectUris.forGuid(noteGuid))
                    .columns("note_restrictions").execute(account).first(Converter.INTEGER).orElse(0));

            Note note = null;
            NoteStoreConnection conn = null;
            NoteStoreConnection db = null;
            try {
                conn = session.getSyncConnection();
                db = conn;
                NoteSync noteSync = NoteSync.getInstance();
                NoteRestrictions noteRestrictions = null;
                String shardId = null;
                note = noteSync.fetchNote(noteGuid, session, db);
                // Restrictions are chosen in this order. Stored ones are kept when the UI helper
                // says so. Otherwise the server's restrictions are used if set. Co-space share
                // notes keep their local ones. With includeEnml, a read-only set is used. In every
                // other case they are derived from the notebook's restrictions.
                if (!this.account.getUiHelper().usesStoredRestrictions(noteGuid)) {
                    if (note.isSetRestrictions()) {
                        noteRestrictions = note.getRestrictions();
                    } else if (this.account.getUiHelper().getNoteSpace(noteGuid) == NoteSpace.COOPERATION_SPACE_SHARE_NOTE) {
                        noteRestrictions = ((currentNoteRestrictions == null) ? new NoteRestrictions() : currentNoteRestrictions);
                    } else if (includeEnml) {
                        noteRestrictions = new NoteRestrictions();
                        noteRestrictions.setNoEmail(true);
                        noteRestrictions.setNoShare(true);
                        noteRestrictions.setNoSharePublicly(true);
                        noteRestrictions.setNoUpdateContent(true);
                        noteRestrictions.setNoUpdateTitle(true);
                    } else {
                        NotebookRestrictions notebookRestrictions = session.getNotebook(db, note.getNotebookGuid()).getRestrictions();
                        noteRestrictions = new NoteRestrictions();
                        noteRestrictions.setNoEmail(notebookRestrictions.isNoEmailNotes());
                        noteRestrictions.setNoShare(notebookRestrictions.isNoShareNotes());
                        // Public sharing follows the notebook's isNoShareNotes flag as well as
                        // private sharing.
                        noteRestrictions.setNoSharePublicly(notebookRestrictions.isNoShareNotes());
                        noteRestrictions.setNoUpdateContent(notebookRestrictions.isNoUpdateNotes());
                        noteRestrictions.setNoUpdateTitle(notebookRestrictions.isNoUpdateNotes());
                        // This takes the last path segment of the shard base, e.g. ".../shard/s7"
                        // gives "s7". It is only set in the notebook branch, and it is written to
                        // unjoined_nb_shard, which findNoteShareInfo reads back.
                        shardId = Uri.parse(session.getShardBase()).getLastPathSegment();
                    }
                } else {
                    noteRestrictions = currentNoteRestrictions;
                }
                // A write happens only when the server copy has a higher update sequence number or
                // the chosen restrictions differ from the stored ones. Otherwise nothing local
                // changes, and the method still returns true.
                if (note.getUpdateSequenceNum() > currentUsn || !noteRestrictions.equals(currentNoteRestrictions)) {
                    note.setRestrictions(noteRestrictions);
                    ArrayList<Note> arrayList = new ArrayList<>();
                    arrayList.add(note);
                    NoteDbWriter.updateNotes(this.account, arrayList, session, db);
                    if (shardId != null) {
                        ContentValues model = new ContentValues(1);
                        model.put("unjoined_nb_shard", shardId);
                        this.account.getTimeProvider().update(Uri.withAppendedPath(NoteDirectUris.CONTENT_URI, noteGuid), model, null, null);
                    }
                    boolean currentEnmlPurged = this.account.getUiHelper().isEnmlPurged(noteGuid, false);
                    // Resources are refreshed and ENML cleared only when the note's ENML is not
                    // already purged.
                    if (!currentEnmlPurged) {
                        ResourceProvider.clearHtml(this.account, noteGuid, false);
                        if (clearEnml) {
                            LOG.debug("clearing enml:" + noteGuid, null);
                            try {
                                // ENML is cleared while holding the note's draft lock, and unlock
                                // runs in finally even if clearing throws.
                                DraftLockManager.getInstance().lock(noteGuid);
                                ResourceProvider.clearEnml(account, noteGuid, false);
                            } finally {
                                DraftLockManager.getInstance().unlock(noteGuid);
                            }
                            this.account.getLinkedNotebookProvider().notifyNoteUpdated(noteGuid, false);
                        }
                    }
                } else {
                    LOG.debug("Note is up-to-date", null);
                }
                // Returns true on success whether or not anything was written.
                return true;
            } catch (Exception ex) {
                if (ex instanceof EDAMUserException) {
                    EDAMUserException edamUserException = (EDAMUserException) ex;
                    LOG.error("EDAMUserException while fetching single note share ErrorCode: " + edamUserException.getErrorCode() + "  param: " + edamUserException.getParameter(), ex);
                } else if (ex instanceof EDAMSystemException) {
                    EDAMSystemException edamSystemException = (EDAMSystemException) ex;
                    LOG.error("EDAMSystemException while fetching single note share ErrorCode: " + edamSystemException.getErrorCode() + "  message: " + edamSystemException.getMessage(), ex);
                } else {
                    LOG.error("exception while fetching single note share", ex);
                }
                // The local note is expunged only when three things hold: the caller asked for
                // verification, the error counts as a revocation, and the co-space DAO reports the
                // note inactive. The exception is rethrown in every case, so failures never show
                // up as a false return.
                if (verifyVelviTra && isRevokedError(ex)) {
                    VelviTraNoteDao velviTraNoteDao = new VelviTraNoteDao();
                    boolean noteActive = velviTraNoteDao.isNoteActive(noteGuid).blockingFirst(false).booleanValue();
                    if (!noteActive) {
                        LOG.error("note was revoked, expunge note", null);
                        this.account.getUiHelper().expungeNote(noteGuid);
                    }
                }
                throw ex;
            } finally {
                if (conn != null) {
                    conn.close();
                }
            }
        }

        @Override
        public boolean registerPublicNoteUrl(Uri publicNoteUri) throws Exception {
            // Non-public URIs return false before any session or network check.
            if (!PublicNoteUrl.isPublicNoteUri(publicNoteUri)) {
                return false;
            }

            EvernoteSession evernoteSession = getSessionManager();
            PublicNoteUrl publicNoteUrl = PublicNoteUrl.fromUri(publicNoteUri);
            BaseSession bizSession = evernoteSession.getSingleSessionForPublicNote(publicNoteUrl);
            String guid = publicNoteUrl.getGuid();
            // includeEnml is true, so the read-only restriction set applies unless the server
            // sends its own. verifyVelviTra is true, so a revoked note can be expunged. The sync
            // runs first, so if it throws, no URL is stored.
            syncSingleNote(guid, bizSession, true, false, true);

            // The URL is inserted only when none is recorded, and the cache is updated to the same
            // string so later lookups skip the database.
            if (TextUtils.isEmpty(getPublicSharedNoteUrl(guid))) {
                String publicNoteUrlString = publicNoteUri.toString();
                ContentValues model = new ContentValues();
                model.put("guid", guid);
                model.put("key", "PUBLIC_SHARED_NOTE");
                model.put("value", publicNoteUrlString);
                model.put("map_type", DataKind.PUBLIC_NOTE_URI.getValue());
                account.getTimeProvider().insert(NoteAttribsMap.CONTENT_URI, model);
                publicNoteUrlCache.put(guid, publicNoteUrlString);
            }

            return true;
        }

        @Override
        public boolean refreshSharedNote(String noteGuid, boolean clearOldEnml) throws Exception {
            // Returns false when no share info is found. True means a download was attempted,
            // which still does nothing when the link URL is empty.
            EvernoteLinks.NoteLinkInfo info = findNoteShareInfo(noteGuid);
            if (info != null) {
                downloadSharedNote(info, clearOldEnml);
                return true;
            }
            return false;
        }

        @Override
        public ShareUpdateResult getNoteShareStatus(ShareUpdateRequest request) throws Exception {
            BaseSession sess = getSessionForNote(request.getNoteGuid());
            if (sess == null) {
                return null;
            }
            SyncConnection conn = null;
            try {
                conn = sess.getSyncConnection();
                NoteStoreClient client = (NoteStoreClient) conn.getClient();
                return client.manageNoteShares(sess.getAuthenticationToken(), request);
            } finally {
                if (conn != null) {
                    conn.close();
                }
            }
        }
    }
}
