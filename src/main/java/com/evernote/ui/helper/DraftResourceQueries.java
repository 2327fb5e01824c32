/*
 * Static helpers that query the account's notes provider for a note's resources. They list
 * resources by note guid, optionally narrowed to given content hashes; resolve a resource's note
 * guid, file name and hash; and collect the strings an ENML snippet parser extracts from note
 * content. For the queries that take isLinkedNoteResource, the flag picks the linked-note resource
 * table or the personal resource table. Cursors and readers are closed in finally blocks.
 */
package com.evernote.ui.helper;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.evernote.android.edam.EdamEncoder;
import com.evernote.client.Account2;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.provider.ProviderQueries;
import com.evernote.publicinterface.ProviderContract;

import enml.EnmlSnippetParser;
import query.Converter;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DraftResourceQueries
{
    public static List<DraftResource> queryDraftResources(final Account2 account, final String noteGuid, final boolean isLinkedNoteResource, final Converter<DraftResource> converter) {
        // The note guid is formatted into a quoted literal rather than bound. Example: a'b becomes
        // note_guid = 'a''b'. A null guid yields note_guid = 'null', which is the string, not SQL
        // NULL.
        final Uri resourceUri = isLinkedNoteResource ? ProviderContract.NoteResourcesTable.CONTENT_URI : ProviderContract.ResourcesTable.CONTENT_URI;
        // quotes are doubled so the guid stays inside the SQL string literal
        final String escapedGuid = noteGuid == null ? null : noteGuid.replace("'", "''");
        return ((ProviderQueries.UriQueryBuilder) ProviderQueries.forUri(resourceUri).where(String.format("%s = '%s'", "note_guid", escapedGuid))).execute(account).toList(converter);
    }
    
    /**
     * Looks a resource up by appending its guid as a path segment to the table URI, and reads
     * note_guid from the first row. It returns null when no row matches or the provider returns no
     * cursor.
     */
    public static String findNoteGuid(final Account2 account, final String dataGuid, final boolean isLinkedNoteResource) {
        Cursor cursor = null;
        try {
            if (isLinkedNoteResource) {
                cursor = account.getNotesProvider().query(Uri.parse(ProviderContract.NoteResourcesTable.CONTENT_URI + "/" + dataGuid), new String[] { "note_guid" }, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            }
            else {
                cursor = account.getNotesProvider().query(Uri.parse(ProviderContract.ResourcesTable.CONTENT_URI + "/" + dataGuid), new String[] { "note_guid" }, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
    
    public static String getFileName(final Account2 account, final Uri uri) {
        final Cursor dataCursor = account.getNotesProvider().query(uri, new String[] { "filename" }, null, null, null);
        if (dataCursor != null) {
            try {
                if (dataCursor.moveToFirst()) {
                    // The finally block closes the cursor after the value is read but before the
                    // method returns it.
                    return dataCursor.getString(0);
                }
            }
            finally {
                dataCursor.close();
            }
        }
        return null;
    }
    
    /**
     * A null account yields null before any query is made. The hash is read from the data URI that
     * ProviderContract derives from the given URI.
     */
    public static String getResourceHash(final Account2 account, final Uri uri) {
        if (account == null) {
            return null;
        }
        final Uri dataUri = ProviderContract.getDataUri(uri);
        final Cursor cursor = account.getNotesProvider().query(dataUri, new String[] { "hash" }, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // Hex-encodes the raw hash blob of the first row.
                    return EdamEncoder.bytesToHex(cursor.getBlob(0));
                }
            }
            finally {
                cursor.close();
            }
        }
        return null;
    }
    
    public static Set<String> readStringSet(final Account2 account, final String guid, final boolean isLinkedNoteResource) throws IOException {
        final Set<String> noteResources = new HashSet<>();
        Reader reader = null;
        try {
            // The flag is passed on to openNoteContent instead of choosing a table here. No
            // charset is given, so the platform default is used to decode the content.
            reader = new InputStreamReader(account.getLinkedNotebookProvider().openNoteContent(guid, isLinkedNoteResource));
            // The parser's results go into a HashSet, so duplicates collapse. IOExceptions from
            // parsing or closing reach the caller.
            noteResources.addAll(new EnmlSnippetParser().parse(reader));
            return noteResources;
        }
        finally {
            if (null != reader) {
                reader.close();
            }
        }
    }
    
    /**
     * Matches a note's resources whose hash, hex-encoded in lower case, equals one of the given
     * strings, so callers must pass lower-case hex. The hashes are bound as arguments; only the
     * guid is inlined. A null hashList throws NullPointerException.
     */
    public static List<DraftResource> queryDraftResourcesByHashes(final Account2 account, final String noteGuid, final boolean isLinkedNoteResource, final List<String> hashList, final Converter<DraftResource> converter) {
        if (hashList.isEmpty()) {
            // An empty hash list returns an empty list without querying.
            return Collections.emptyList();
        }
        final Uri resourceUri = isLinkedNoteResource ? ProviderContract.NoteResourcesTable.CONTENT_URI : ProviderContract.ResourcesTable.CONTENT_URI;
        final int size = hashList.size();
        if (size == 0) {
            throw new IllegalArgumentException("Cannot query for 0 elements");
        }
        // Example: three hashes give IN (?,?,?), while a single hash uses = ? instead.
        final String hashClause = size == 1 ? " = ?"
                : new StringBuilder(" IN (").append(TextUtils.join(",", Collections.nCopies(size, "?"))).append(")").toString();
        // quotes are doubled so the guid stays inside the SQL string literal
        final String escapedGuid = noteGuid == null ? null : noteGuid.replace("'", "''");
        return ((ProviderQueries.UriQueryBuilder) ((ProviderQueries.UriQueryBuilder) ProviderQueries.forUri(resourceUri)
                .where(String.format("%s = '%s' and lower(hex(%s)) %s", "note_guid", escapedGuid, "hash", hashClause)))
                .args(hashList.toArray(new String[0]))).execute(account).toList(converter);
    }
}
