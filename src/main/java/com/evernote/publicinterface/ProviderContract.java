package com.evernote.publicinterface;

import android.net.Uri;

import java.util.List;

/**
 * The notes provider's contract: its authority, the content URIs of its tables and views, and the
 * links the app opens.
 *
 * <p>Every path here is one that app.provider.ProviderUriRegistry registers. Callers name the same
 * table under several nested names; each nested class gives the URI of the path its callers use.
 *
 * <p>A URI may carry the account it belongs to as a "user/&lt;id&gt;/" prefix (resource URIs that
 * notes and the sharing provider hand out, see {@link ResourceUriBuilder}); {@link #normalizeUri}
 * strips that prefix so that the path matches the registry again.
 *
 * <p>Note content: {@code [user/<id>/](notes|linkednotes)/<guid>/content/(enml|html|scale)[/<content class>]}
 * with the query parameter {@code highlight_tasks=true} when highlighted tasks are to be marked.
 */
public class ProviderContract {

    public static final String AUTHORITY = "com.obnevio.yinxiangprovider";

    public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

    public static final Uri CONTENT_URI = AUTHORITY_URI;

    public static final Uri baseUri = AUTHORITY_URI;

    /**
     * Note links the app writes into notes: {@code evernote:///view/<user id>/<shard>/<guid>/<guid>/}
     * (EvernoteLinks.convertToPublicUrl reads them back by that prefix).
     */
    public static final Uri BASE_URI = Uri.parse("evernote:///");

    /** Note links under the app's own scheme, which it opens as well. */
    public static final Uri OFFICIAL_BASE_URI = Uri.parse("obnevio:///");

    public static final Uri EVERNOTE_SCHEME_URI = BASE_URI;

    public static final Uri OBNEVIO_SCHEME_URI = OFFICIAL_BASE_URI;

    /** Deep links with a host, such as {@code evernote://choice/purchase}. */
    public static final Uri DEEP_LINK_URI = Uri.parse("evernote://");

    public static final Uri SECONDARY_DEEP_LINK_URI = Uri.parse("obnevio://");

    /** Mime types whose notes get a thumbnail (the note list shows images and videos). */
    public static final String[] THUMBNAIL_MIME_PREFIXES = {"image", "video"};

    static Uri path(String path) {
        return Uri.withAppendedPath(AUTHORITY_URI, path);
    }

    /** content://authority/user/&lt;userId&gt; */
    public static Uri.Builder accountUriBuilder(int userId) {
        return AUTHORITY_URI.buildUpon().appendPath("user").appendPath(Integer.toString(userId));
    }

    public static Uri.Builder uriBuilderForUser(int userId) {
        return accountUriBuilder(userId);
    }

    /**
     * The notes of the account: active ones, or the deleted (inactive) ones; personal or linked.
     */
    public static Uri notesUri(boolean deleted, boolean linked) {
        if (linked) {
            return deleted ? LinkedNotes.INACTIVE_URI : LinkedNotes.CONTENT_URI;
        }
        return deleted ? Notes.INACTIVE_URI : Notes.CONTENT_URI;
    }

    public static Uri getNotesUri(boolean deleted, boolean linked) {
        return notesUri(deleted, linked);
    }

    public static Uri getNoteUri(boolean deleted, boolean linked) {
        return notesUri(deleted, linked);
    }

    public static Uri contentUri(boolean deleted, boolean linked) {
        return notesUri(deleted, linked);
    }

    /**
     * Strips a "user/&lt;id&gt;" prefix, so that content://authority/user/5/notes/g/resources/h
     * becomes content://authority/notes/g/resources/h. Other URIs come back unchanged.
     */
    public static Uri normalizeUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 2 || !"user".equals(segments.get(0))) {
            return uri;
        }
        String path = uri.getEncodedPath();
        int start = path.startsWith("/") ? 1 : 0;
        int first = path.indexOf('/', start);
        int second = path.indexOf('/', first + 1);
        String rest = second < 0 ? "" : path.substring(second + 1);
        return uri.buildUpon().encodedPath("/" + rest).build();
    }

    /** The provider's own form of a resource URI that may carry the account prefix. */
    public static Uri toProviderUri(Uri uri) {
        return normalizeUri(uri);
    }

    public static Uri toResourceUri(Uri uri) {
        return normalizeUri(uri);
    }

    /** The resource row a resource URI names, for reading its columns (hash, filename, ...). */
    public static Uri getDataUri(Uri uri) {
        return normalizeUri(uri);
    }

    static Uri noteContentUri(int userId, boolean linked, String guid, String contentClass, boolean enml,
            boolean scale, boolean highlightTasks) {
        Uri.Builder builder = accountUriBuilder(userId).appendPath(linked ? "linkednotes" : "notes").appendPath(guid)
                .appendPath("content").appendPath(enml ? "enml" : scale ? "scale" : "html");
        if (!enml && contentClass != null) {
            builder.appendPath(contentClass);
        }
        if (highlightTasks) {
            builder.appendQueryParameter("highlight_tasks", "true");
        }
        return builder.build();
    }

    /** Column names of the snippet cursors: 0 snippet, 1 mime type of the first resource, 2 resource count. */
    public static final class Columns {
        public static final String[] names = {"snippet", "mime_type", "res_count"};
    }

    /** Column names of a preference value (preference/&lt;key&gt;): 0 the value type, 1 the value. */
    public static final class ValueColumns {
        public static final String[] COLUMN_NAMES = {"type", "value"};
    }

    /** Column names of a one-row value cursor (ResourceProvider.singleRowCursor): 0 the value type, 1 the value. */
    public static final class SingleRow {
        public static final String[] COLUMNS = ValueColumns.COLUMN_NAMES;
    }

    /** Column names of recentlyviewednotes. */
    public static final class LastViewedNotes {
        public static final String[] COLUMNS = {"guid", "linked_notebook_guid"};
    }

    /** Column names of a thumbnail/data cursor: 0 width, 1 height, 2 pixels, 3 bitmap config ordinal. */
    public static final class ResourceImage {
        public static final String[] COLUMNS = {"width", "height", "pixels", "config"};
    }

    public static final class RecentlyViewedNotes {
        public static final Uri CONTENT_URI = path("recentlyviewednotes");
    }

    // ---- personal notes

    public static class Notes {
        public static final Uri CONTENT_URI = path("notes");
        /** Active and inactive notes. */
        public static final Uri ALL_CONTENT_URI = path("allnotes");
        public static final Uri INACTIVE_URI = path("notes/inactive");
        /** allnotes/&lt;guid&gt;: a note whether active or not. */
        public static final Uri NOTEBOOK_URI = ALL_CONTENT_URI;
        public static final Uri LIST_URI = CONTENT_URI;

        public static Uri forGuid(String guid) {
            return Uri.withAppendedPath(CONTENT_URI, guid);
        }
    }

    public static final class NoteDirectUris extends Notes {
        public static final Uri uri = CONTENT_URI;
        public static final Uri URI = CONTENT_URI;
        public static final Uri NOTE_URI = CONTENT_URI;
        public static final Uri NOTES = CONTENT_URI;
        public static final Uri NOTES_URI = CONTENT_URI;
        public static final Uri CONTENT_URI_ACTIVE = CONTENT_URI;
        /** The all-notes list (NoteQueryBuilder scope 0): the active notes. */
        public static final Uri ALL_NOTES_URI = CONTENT_URI;
        /** Notes outside restricted and space notebooks. */
        public static final Uri LOOSE_NOTES_URI = path("personal_notes");
        /** relatednotes/&lt;guid&gt;/&lt;emphasized text&gt; */
        public static final Uri STACK_NOTES_URI = path("relatednotes");
        /** The notes of all accounts. */
        public static final Uri TAGGED_NOTES_URI = path("allaccountnotes");
        /** The trash list (NoteQueryBuilder scope 14, the note list's FILTER_BY 14): the deleted notes. */
        public static final Uri BUSINESS_NOTES_URI = INACTIVE_URI;

        public static Uri buildUri(String guid) {
            return forGuid(guid);
        }

        public static Uri getContentUri(String guid) {
            return forGuid(guid);
        }

        public static Uri buildContentUri(int userId, String guid, String contentClass, boolean enml, boolean scale,
                boolean highlightTasks) {
            return noteContentUri(userId, false, guid, contentClass, enml, scale, highlightTasks);
        }
    }

    /** search/&lt;query&gt;; searchall/&lt;query&gt; pages through all results. */
    public static final class NoteListUris {
        public static final Uri CONTENT_URI = path("search");
        public static final Uri ALT_URI = path("searchall");
    }

    public static final class AttachmentUris {
        public static final Uri CONTENT_URI = path("notessnippetresources");
    }

    public static final class NoteAttribsContract {
        public static final Uri URI = path("noteattrdata");
    }

    public static final class AttributesMapTable {
        public static final Uri URI = path("noteattrdata");
    }

    public static final class NoteMapTable {
        public static final Uri uri = path("noteattrdata");
    }

    public static final class NoteAttributes {
        public static final Uri CONTENT_URI = path("noteattrdata");
    }

    public static final class NoteAttribsMap {
        public static final Uri CONTENT_URI = path("noteattrdata");
    }

    public static final class NoteAppData {
        public static final Uri CONTENT_URI = path("noteattrdata");
    }

    public static final class AppDataEntry {
        public static final Uri CONTENT_URI = path("noteattrdata");
    }

    public static final class NoteTag {
        public static final Uri CONTENT_URI = path("notetags");
    }

    public static final class NoteTagsTable {
        public static final Uri uri = path("notetags");
    }

    public static final class SnippetsTable {
        public static final Uri uri = path("snippets");
        public static final Uri URI = uri;
    }

    public static final class NoteContentTable {
        public static final Uri CONTENT_URI = path("searchindex");
    }

    // ---- linked notes

    public static class LinkedNotes {
        public static final Uri CONTENT_URI = path("linkednotes");
        public static final Uri INACTIVE_URI = path("linkednotes/inactive");
        /** alllinkednotes/&lt;guid&gt;: a linked note whether active or not. */
        public static final Uri NOTEBOOK_URI = path("alllinkednotes");
        /** Linked notes selected by linked_notebook_guid. */
        public static final Uri BY_LINKED_NOTEBOOK_URI = CONTENT_URI;

        public static Uri forGuid(String guid) {
            return Uri.withAppendedPath(CONTENT_URI, guid);
        }
    }

    public static final class LinkedNotesContract extends LinkedNotes {
        public static final Uri uri = CONTENT_URI;
        public static final Uri URI = CONTENT_URI;
        public static final Uri LINKED_NOTES_URI = CONTENT_URI;
        public static final Uri CONTENT_URI_ACTIVE = CONTENT_URI;
        /** Active and inactive linked notes. */
        public static final Uri ALTERNATE_URI = NOTEBOOK_URI;
        public static final Uri EXTRA_URI = path("businessnotes");
        /** Active notes of the account's business, joined with their notebooks. */
        public static final Uri BUSINESS_URI = path("allactivebusinessnotes");
        /** Linked notes joined with their linked notebooks (columns as linked_notes.x, remote_notebooks.x). */
        public static final Uri NOTEBOOK_JOIN_URI = path("linkednotesandnotebooks");

        public static Uri getContentUri(String guid) {
            return forGuid(guid);
        }

        public static Uri buildContentUri(int userId, String guid, String contentClass, boolean enml, boolean scale,
                boolean highlightTasks) {
            return noteContentUri(userId, true, guid, contentClass, enml, scale, highlightTasks);
        }
    }

    /** linkedsearch/&lt;linked notebook guid&gt;/&lt;query&gt;; businesssearch/&lt;query&gt;. */
    public static final class LinkedNoteListUris {
        public static final Uri CONTENT_URI = path("linkedsearch");
        public static final Uri BY_GUID_URI = path("businesssearch");
    }

    public static final class LinkedNoteAttribsContract {
        public static final Uri URI = path("linkednoteattrdata");
    }

    public static final class LinkedNoteMapTable {
        public static final Uri uri = path("linkednoteattrdata");
    }

    public static final class LinkedNoteAttributes {
        public static final Uri CONTENT_URI = path("linkednoteattrdata");
    }

    public static final class LinkedNoteAppData {
        public static final Uri CONTENT_URI = path("linkednoteattrdata");
    }

    public static final class LinkedAppDataEntry {
        public static final Uri CONTENT_URI = path("linkednoteattrdata");
    }

    public static final class LinkedNoteTag {
        public static final Uri CONTENT_URI = path("linkednotetags");
    }

    public static final class LinkedNoteTags {
        public static final Uri CONTENT_URI = path("linkednotetags");
    }

    /** linked_searchhistory: the search history of linked notebooks (linked_notebook_guid column). */
    public static final class LinkedSearches {
        public static final Uri CONTENT_URI = path("linked_searchhistory");
    }

    /** linkedresourceappdata: the app data rows kept per linked notebook (linked_notebook_guid column). */
    public static final class LinkedNotebookData {
        public static final Uri CONTENT_URI = path("linkedresourceappdata");
    }

    public static final class LinkedNoteTagsTable {
        public static final Uri uri = path("linkednotetags");
    }

    // ---- resources

    public static final class ResourcesTable {
        public static final Uri CONTENT_URI = path("resources");
        public static final Uri URI = CONTENT_URI;
        public static final Uri uri = CONTENT_URI;
    }

    public static final class Resources {
        public static final Uri CONTENT_URI = path("resources");
        public static final Uri LINKED_CONTENT_URI = path("linkedresources");
    }

    /** The resources of linked notes. */
    public static final class NoteResourcesTable {
        public static final Uri CONTENT_URI = path("linkedresources");
        public static final Uri URI = CONTENT_URI;
        public static final Uri uri = CONTENT_URI;
    }

    public static final class LinkedResources {
        public static final Uri CONTENT_URI = path("linkedresources");
    }

    public static final class ResourceAppDataTable {
        public static final Uri uri = path("resourceappdata");
    }

    public static final class LinkedResourceAppDataTable {
        public static final Uri uri = path("linkedresourceappdata");
    }

    /**
     * Resource URIs of an account, as notes and the sharing provider use them:
     * {@code user/<id>/(resources|linkedresources)/<resource guid>} and
     * {@code user/<id>/(notes|linkednotes)/<note guid>/resources/<hash hex>}.
     */
    public static class ResourceUriBuilder {

        public static Uri build(int userId, boolean linked, String resourceGuid) {
            return accountUriBuilder(userId).appendPath(linked ? "linkedresources" : "resources").appendPath(resourceGuid)
                    .build();
        }

        public static Uri build(int userId, boolean linked, String noteGuid, String hash) {
            return accountUriBuilder(userId).appendPath(linked ? "linkednotes" : "notes").appendPath(noteGuid)
                    .appendPath("resources").appendPath(hash).build();
        }

        public static Uri buildUri(int userId, boolean linked, String resourceGuid) {
            return build(userId, linked, resourceGuid);
        }

        public static Uri buildUri(int userId, boolean linked, String noteGuid, String hash) {
            return build(userId, linked, noteGuid, hash);
        }

        public static Uri buildResourceUri(int userId, boolean linked, String noteGuid, String hash) {
            return build(userId, linked, noteGuid, hash);
        }

        /** The resource's data, as note HTML refers to it. */
        public static Uri getContentUri(int userId, boolean linked, String resourceGuid) {
            return Uri.withAppendedPath(build(userId, linked, resourceGuid), "data");
        }

        /** An ink resource rendered as PNG. */
        public static Uri getInkUri(int userId, boolean linked, String resourceGuid) {
            return Uri.withAppendedPath(build(userId, linked, resourceGuid), "inkpng");
        }
    }

    public static final class ResourceUris extends ResourceUriBuilder {
    }

    // ---- notebooks

    public static final class Notebooks {
        public static final Uri CONTENT_URI = path("notebooks");
    }

    public static final class NotebookUri {
        public static final Uri CONTENT_URI = path("notebooks");
    }

    public static final class NotebookUris {
        public static final Uri CONTENT_URI = path("notebooks");
    }

    public static final class NotebooksContract {
        public static final Uri CONTENT_URI = path("notebooks");
    }

    public static final class NotebookEntry {
        public static final Uri CONTENT_URI = path("notebooks");
    }

    public static final class LinkedNotebooks {
        public static final Uri CONTENT_URI = path("linkednotebooks");
    }

    public static final class LinkedNotebookUri {
        public static final Uri CONTENT_URI = path("linkednotebooks");

        public static Uri forGuid(String guid) {
            return Uri.withAppendedPath(CONTENT_URI, guid);
        }

        public static Uri withGuid(String guid) {
            return forGuid(guid);
        }

        public static Uri forNotebook(String guid) {
            return forGuid(guid);
        }
    }

    public static final class LinkedNotebooksContract {
        public static final Uri CONTENT_URI = path("linkednotebooks");
    }

    /** Counts under linkednotebooks/count[/true|false]. */
    public static final class NotebookListing {
        public static final Uri CONTENT_URI = path("linkednotebooks");
    }

    public static final class RemoteNotebooks {
        public static final Uri CONTENT_URI = path("linkednotebooks");
    }

    // ---- tags

    public static final class Tags {
        public static final Uri CONTENT_URI = path("tags");
    }

    /** tags/&lt;guid&gt;/notes */
    public static final class ContainerUris {
        public static final Uri CONTENT_URI = path("tags");
    }

    public static final class LinkedTags {
        public static final Uri CONTENT_URI = path("linkedtags");
    }

    public static final class AllLinkedTags {
        public static final Uri CONTENT_URI = path("linkedtags");
    }

    /** linkedtags/&lt;guid&gt;/notes */
    public static final class LinkedContainerUris {
        public static final Uri CONTENT_URI = path("linkedtags");
    }

    public static final class BusinessTags {
        public static final Uri CONTENT_URI = path("businesstags");
    }

    // ---- searches

    public static final class SavedSearches {
        public static final Uri CONTENT_URI = path("savedsearches");
    }

    /** Saved searches by guid (their name). */
    public static final class NotebookColumns {
        public static final Uri CONTENT_URI = path("savedsearches");
    }

    public static final class SavedSearchUris {
        public static final Uri PERSONAL_URI = path("personal_savedsearch");
        public static final Uri BUSINESS_URI = path("savedsearch");
    }

    public static final class RecentSearchUris {
        public static final Uri PERSONAL_URI = path("recentsearch");
        public static final Uri BUSINESS_URI = path("business_recentsearch");
    }

    public static final class SearchHistory {
        public static final Uri CONTENT_URI = path("searchhistory");
    }

    public static final class RecentSearches {
        public static final Uri CONTENT_URI = path("recentsearch");
    }

    /** Search suggestions: searchfilter/&lt;text&gt;/&lt;notebook guid or XYZ&gt;/&lt;query or XYZ&gt;. */
    public static final class UriSet {
        public static final Uri CONTENT_URI = path("searchfilter");
        public static final Uri LINKED_URI = path("linkedsearchfilter");
    }

    public static final class DefaultUris {
        public static final Uri CONTENT_URI = path("businessfilter");
    }

    /** Suggestions in the context of a notebook or a tag: notebookcontext/&lt;text&gt;/&lt;guid&gt;. */
    public static final class SearchUriSet {
        public static final Uri PERSONAL_URI = path("notebookcontext");
        public static final Uri BUSINESS_URI = path("businessnotebookcontext");
        public static final Uri PERSONAL_STACK_URI = path("tagcontext");
        public static final Uri BUSINESS_STACK_URI = path("businesstagcontext");
    }

    // ---- shortcuts

    public static final class Shortcuts {
        public static final Uri CONTENT_URI = path("shortcuts");
        /** An update here moves the shortcuts the selection names one place up. */
        public static final Uri ORDER_URI = path("shortcuts_decrement");
    }

    public static final class Shortcut {
        public static final Uri CONTENT_URI = path("detailed_shortcuts");
        public static final Uri COUNT_URI = path("shortcuts_count");
    }

    // ---- sync and logs

    public static final class SyncState {
        public static final Uri CONTENT_URI = path("syncstate");
    }

    public static final class SettingsTable {
        public static final Uri CONTENT_URI = path("syncstate");
    }

    public static final class EventsTable {
        public static final Uri CONTENT_URI = path("errorLogs");
    }

    // ---- messaging

    /** messagethreads[/&lt;id&gt;[/messages|/participants]] */
    public static final class MessageThreads {
        public static final Uri CONTENT_URI = path("messagethreads");
    }

    public static final class MessageThreadsTable {
        public static final Uri CONTENT_URI = path("messagethreads");
    }

    public static final class ThreadsTable {
        public static final Uri CONTENT_URI = path("messagethreads");
    }

    public static final class MessagesTable {
        public static final Uri CONTENT_URI = path("messages");
    }

    public static final class MessageAttachmentsTable {
        public static final Uri CONTENT_URI = path("messageattachments");
    }

    public static final class ThreadParticipantsTable {
        public static final Uri CONTENT_URI = path("messagethreadparticipants");
    }

    public static final class MessageThreadChangesTable {
        public static final Uri CONTENT_URI = path("messagethreadchanges");
    }

    /** outboundmessages[/&lt;id&gt;[/attachments]] */
    public static final class OutboundMessages {
        public static final Uri CONTENT_URI = path("outboundmessages");
    }

    public static final class OutboundMessagesTable {
        public static final Uri CONTENT_URI = path("outboundmessages");
    }

    public static final class AttachmentsTable {
        public static final Uri CONTENT_URI = path("outboundmessages");
    }

    /** outboundmessagethreads[/&lt;id&gt;[/participants|/messages]] */
    public static final class OutboundThreads {
        public static final Uri CONTENT_URI = path("outboundmessagethreads");
    }

    public static final class OutboundThreadsTable {
        public static final Uri CONTENT_URI = path("outboundmessagethreads");
    }

    public static final class ParticipantsTable {
        public static final Uri CONTENT_URI = path("outboundmessagethreads");
    }

    public static final class Identities {
        public static final Uri CONTENT_URI = path("identities");
    }

    public static final class IdentitiesTable {
        public static final Uri CONTENT_URI = path("identities");
    }

    public static final class Users {
        public static final Uri CONTENT_URI = path("userprofiles");
    }

    // ---- tasks

    public static final class TaskListColumns {
        public static final Uri CONTENT_URI = path("task");
    }

    public static final class TaskTable {
        public static final Uri CONTENT_URI = path("task");
    }

    public static final class Tasks {
        public static final Uri CONTENT_URI = path("task");
    }

    public static final class TaskNoteColumns {
        public static final Uri CONTENT_URI = path("tasknote");
    }

    // ---- co-spaces

    public static final class VelviTraTable {
        public static final Uri CONTENT_URI = path("velvitra");
    }

    public static final class Spaces {
        public static final Uri CONTENT_URI = path("cospacenotebook");
    }

    public static final class VelviTraNotes {
        public static final Uri CONTENT_URI = path("cospacenote");
    }

    public static final class Members {
        public static final Uri CONTENT_URI = path("cospacemember");
    }
}
