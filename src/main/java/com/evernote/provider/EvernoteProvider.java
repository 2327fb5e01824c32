package com.evernote.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Binder;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.client.Account2;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.util.AccountUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.types.NotebookPrivilegeLevel;
import logging2.Logger2;

/**
 * The notes provider of ProviderContract.AUTHORITY. Each account keeps its notes in its own
 * database; a URI may name the account with a "user/&lt;id&gt;/" prefix, else the active account
 * serves it. Queries go to the account's NoteQueryHelper, which knows every path of
 * app.provider.ProviderUriRegistry; inserts, updates and deletes write the table the URI's first
 * path segment names, limited to one row when the second segment is a guid.
 */
public class EvernoteProvider extends ContentProvider {

    protected static final Logger2 LOG = Logger2.forClass(EvernoteProvider.class);

    /**
     * The linked notebooks the user still syncs: sync mode META or ALL (not NONE, not REVOKED).
     */
    public static final String BASE_SELECTION = "remote_notebooks.sync_mode IN (" + NotebookPrivilegeLevel.META.getValue() + ","
            + NotebookPrivilegeLevel.ALL.getValue() + ")";

    /**
     * Business notes come from the business notebooks the user still syncs.
     */
    public static final String BUSINESS_FILTER = BASE_SELECTION;

    /**
     * The table each written path writes, by the path's first segment.
     */
    private static final Map<String, String> TABLES = new HashMap<>();

    /**
     * The families whose second path segment is a row's guid.
     */
    private static final Set<String> GUID_KEYED = new HashSet<>();

    /**
     * URIs the app has handed to other apps (a notification's note link): those may be read by
     * whoever holds them.
     */
    private static final Set<String> registeredUris = Collections.synchronizedSet(new HashSet<String>());

    static {
        TABLES.put("notes", "notes");
        TABLES.put("linkednotes", "linked_notes");
        TABLES.put("notebooks", "notebooks");
        TABLES.put("linkednotebooks", "remote_notebooks");
        TABLES.put("tags", "tags_table");
        TABLES.put("linkedtags", "linked_tags_table");
        TABLES.put("notetags", "note_tag");
        TABLES.put("linkednotetags", "linked_note_tag");
        TABLES.put("resources", "resources");
        TABLES.put("linkedresources", "linked_resources");
        TABLES.put("noteattrdata", "note_attribs_map_data");
        TABLES.put("linkednoteattrdata", "linked_note_attribs_map_data");
        TABLES.put("resourceappdata", "resource_app_data");
        TABLES.put("linkedresourceappdata", "linked_resource_app_data");
        TABLES.put("snippets", "snippets_table");
        TABLES.put("savedsearches", "saved_searches");
        TABLES.put("searchhistory", "search_history");
        TABLES.put("linked_searchhistory", "linked_search_history");
        TABLES.put("searchdefinition", "search_definitions");
        TABLES.put("searchresult", "search_results");
        TABLES.put("guidupdates", "guid_updates");
        TABLES.put("syncstate", "usn_state");
        TABLES.put("errorLogs", "error_log_table");
        TABLES.put("shortcuts", "shortcuts");
        TABLES.put("messagethreads", "message_threads");
        TABLES.put("messages", "messages");
        TABLES.put("messageattachments", "message_attachments");
        TABLES.put("messagethreadparticipants", "message_thread_participants");
        TABLES.put("messagethreadchanges", "message_thread_changes");
        TABLES.put("outboundmessages", "outbound_messages");
        TABLES.put("outboundmessagethreads", "outbound_message_threads");
        TABLES.put("identities", "identities");
        TABLES.put("userprofiles", "user_profile");
        TABLES.put("task", "task");
        TABLES.put("tasknote", "task_note");
        TABLES.put("cospacenotebook", "co_space_notebook");
        TABLES.put("cospacenote", "co_space_note");
        TABLES.put("cospacemember", "co_space_member");
        Collections.addAll(GUID_KEYED, "notes", "linkednotes", "notebooks", "linkednotebooks", "tags", "linkedtags", "resources",
                "linkedresources", "savedsearches");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Lets uri be read by any app it is handed to.
     */
    public static void registerUri(Uri uri) {
        registeredUris.add(uri.toString());
    }

    /**
     * Work done for another process through one of the app's binders (a launcher asking a widget
     * for its rows) runs with that caller's identity; from here on it runs as the app, so that
     * the app's own provider serves it.
     */
    public static void checkCaller(int callingUid) {
        if (callingUid != Process.myUid()) {
            Binder.clearCallingIdentity();
        }
    }

    /**
     * The app itself may use every URI; another app only a URI it was granted (a read or write
     * grant for mode, "r" being read) or one the app registered for reading. Anything else
     * throws SecurityException.
     */
    public static void checkAccess(Context context, Uri uri, String mode) {
        int uid = Binder.getCallingUid();
        if (uid == Process.myUid()) {
            return;
        }
        boolean write = mode != null && (mode.contains("w") || mode.contains("a") || mode.contains("t"));
        int flags = write ? Intent.FLAG_GRANT_WRITE_URI_PERMISSION : Intent.FLAG_GRANT_READ_URI_PERMISSION;
        if (context != null && context.checkCallingUriPermission(uri, flags) == PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (!write && registeredUris.contains(uri.toString())) {
            return;
        }
        throw new SecurityException("uid " + uid + " may not access " + uri);
    }

    /**
     * A preference of the active account (preference/username, preference/is_loggedin, ...): one
     * row, as NoteQueryHelper answers the preference paths.
     */
    public static Cursor queryPreference(Uri uri) {
        Account2 account = AccountUtils.accountManager().getAccount();
        if (account == null) {
            return null;
        }
        Uri preferenceUri = ProviderContract.AUTHORITY_URI.buildUpon().appendPath("preference")
                .appendPath(uri.getLastPathSegment()).build();
        return account.getNotesProvider().query(preferenceUri, null, null, null, null);
    }

    /**
     * The account a URI names with its "user/&lt;id&gt;" prefix, else the active one.
     */
    private static Account2 accountFor(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() >= 2 && "user".equals(segments.get(0))) {
            return AccountUtils.accountManager().getAccountById(Integer.parseInt(segments.get(1)));
        }
        return AccountUtils.accountManager().getAccount();
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs,
                        @Nullable String sortOrder) {
        checkAccess(getContext(), uri, "r");
        Account2 account = accountFor(uri);
        if (account == null) {
            LOG.warn("query: no account for " + uri, null);
            return null;
        }
        Cursor cursor = account.getNotesProvider().query(ProviderContract.normalizeUri(uri), projection, selection, selectionArgs, sortOrder);
        if (cursor != null && getContext() != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        List<String> segments = ProviderContract.normalizeUri(uri).getPathSegments();
        if (segments.isEmpty()) {
            return null;
        }
        String family = segments.get(0);
        return (segments.size() == 2 && GUID_KEYED.contains(family) ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/")
                + ProviderContract.AUTHORITY + "." + family;
    }

    /**
     * The table and where clause a write to uri touches: family (table), family/guid (the row),
     * notes|linkednotes/guid/resources|tags (the note's resources or tags).
     */
    private static final class Target {
        final String table;
        final String where;
        final String[] args;

        Target(String table, String where, String[] args) {
            this.table = table;
            this.where = where;
            this.args = args;
        }
    }

    private static Target targetOf(Uri uri, String selection, String[] selectionArgs) {
        List<String> segments = ProviderContract.normalizeUri(uri).getPathSegments();
        if (segments.isEmpty() || !TABLES.containsKey(segments.get(0))) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        String family = segments.get(0);
        String table = TABLES.get(family);
        String key = null;
        String value = null;
        if (segments.size() == 3 && ("notes".equals(family) || "linkednotes".equals(family))
                && ("resources".equals(segments.get(2)) || "tags".equals(segments.get(2)))) {
            boolean linked = "linkednotes".equals(family);
            table = "resources".equals(segments.get(2)) ? (linked ? "linked_resources" : "resources")
                    : (linked ? "linked_note_tag" : "note_tag");
            key = "note_guid";
            value = segments.get(1);
        } else if (segments.size() == 2 && GUID_KEYED.contains(family)) {
            key = "guid";
            value = segments.get(1);
        } else if (segments.size() != 1) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        if (key == null) {
            return new Target(table, selection, selectionArgs);
        }
        String where = TextUtils.isEmpty(selection) ? key + "=?" : key + "=? AND (" + selection + ")";
        int extra = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[extra + 1];
        args[0] = value;
        if (extra > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, extra);
        }
        return new Target(table, where, args);
    }

    private SQLiteDatabase writableDatabase(Uri uri) {
        Account2 account = accountFor(uri);
        if (account == null) {
            throw new IllegalStateException("No account for " + uri);
        }
        try {
            return account.getDatabase().getWritableDatabase();
        } catch (java.io.IOException e) {
            throw new android.database.SQLException("No database for " + uri, e);
        }
    }

    private void notifyChange(Uri uri) {
        if (getContext() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        checkAccess(getContext(), uri, "w");
        Target target = targetOf(uri, null, null);
        long rowId = writableDatabase(uri).insert(target.table, null, values);
        if (rowId < 0) {
            return null;
        }
        notifyChange(uri);
        String guid = values == null ? null : values.getAsString("guid");
        return guid != null ? Uri.withAppendedPath(uri, guid) : ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {
        checkAccess(getContext(), uri, "w");
        Target target = targetOf(uri, null, null);
        SQLiteDatabase db = writableDatabase(uri);
        int count = 0;
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                if (db.insert(target.table, null, value) >= 0) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        checkAccess(getContext(), uri, "w");
        Target target = targetOf(uri, selection, selectionArgs);
        int count = writableDatabase(uri).update(target.table, values, target.where, target.args);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        checkAccess(getContext(), uri, "w");
        Target target = targetOf(uri, selection, selectionArgs);
        int count = writableDatabase(uri).delete(target.table, target.where, target.args);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    /**
     * A resource's data file (notes/&lt;guid&gt;/resources/&lt;hash&gt;, resources/&lt;guid&gt;/data and the
     * linked forms), as the account's FileHelper finds it.
     */
    @Nullable
    @Override
    public ParcelFileDescriptor openFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
        checkAccess(getContext(), uri, mode);
        Account2 account = accountFor(uri);
        if (account == null) {
            throw new FileNotFoundException("No account for " + uri);
        }
        String path = account.getLinkedNotebookProvider().resolveFileUri(ProviderContract.normalizeUri(uri), mode);
        if (path == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }
}
