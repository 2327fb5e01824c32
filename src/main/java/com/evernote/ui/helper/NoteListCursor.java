/*
 * Serves note rows from the notes provider by list position, from its own cursor or, as a parent,
 * from child lists laid end to end, with findChildPosition routing each position to its child.
 * queryInSegments loads rows in pages and merges them; in mode 1 it caps the load, and
 * refreshAsync later swaps in the full result on a handler thread. regroup then builds Group2
 * sections for the sort order from a provider group-by query, fitted to getCount, whose value
 * stays memoized in cachedCount until a change resets it to -1. A reminder cache lets reminder
 * rows be reordered in place; nested types define the columns, sort orders and share privileges.
 */
package com.evernote.ui.helper;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import broadcast.ContentClass;
import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.android.collect.UriConverters;
import com.evernote.android.edam.EdamEncoder;
import com.evernote.client.Account2;
import com.evernote.messaging.MessagingRecipient;
import com.evernote.note.Reminder;
import com.evernote.provider.ProviderQueries;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.ui.NoteListFragment;
import com.evernote.util.TimeUtils;
import com.obnevio.R;
import app.image.Contact2;
import app.image.SharePrivilege;
import app.image.NoteRestrictions;
import query.Converter;
import query.QueryResult;
import lock.DraftLockManager;
import enml.EnmlSnippetParser;
import logging2.Logger2;
import app.model2.InvitationInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Getters take a list position and a column index into the NoteColumns (or NotebookColumns)
 * projection, so the order of those column names is part of every getter's contract.
 */
public class NoteListCursor extends AbstractCursorList {
    protected static final Logger2 LOG14 = Logger2.forClass(NoteListCursor.class);
    /**
     * Passed, together with groupingEnabled, to every page query in queryInSegments; resetState
     * clears both.
     */
    private boolean reverseOrder;
    /**
     * Checked after each page in queryInSegments; once true, the load stops, closes its pages and
     * yields null. Only resetState sets it.
     */
    protected boolean cancelled;
    /**
     * One entry per row of this list, in displayed order: entry.position is the cursor row shown
     * at that index and entry.order a manual order value, or -1 to fall back to the row's reminder
     * time. buildReminderCache rebuilds it as the identity mapping; swapReminder and the
     * updateReminders methods edit it.
     */
    ArrayList<ReminderEntry> reminderCache;
    Uri baseUri;
    Uri resourceUri;
    /**
     * Task-filtered children taken out by moveLinkedChildren, held until prepareItems puts them
     * back at the front of children.
     */
    protected List<NoteListCursor> removedChildren;
    private boolean groupingEnabled;
    /**
     * Sections for the whole list, with rows counted from 0 across all children; regroup replaces
     * the list as a whole, and closeCursor and resetState set it to null.
     */
    private List<Group2> groups = new ArrayList<>();
    protected Projection projection = null;
    /**
     * Set from the constructors' noteSort; the value 1 turns on chunked loading (a capped first
     * load plus a later background refresh), while any other value loads every row at once.
     */
    protected int mode = 0;
    SortOrder sortCriteria = SortOrder.BY_DATE_UPDATED_91;
    ListOptions filter = null;
    Uri queryUri = null;
    String selection = null;
    String[] selectionArgs = null;
    /**
     * Set by queryInSegments after each page; in mode 1 it keeps the list in chunk mode
     * (isChunkMode) until refreshInBackground has loaded the rest.
     */
    boolean hasMoreResults = true;
    /**
     * Index into children of the child whose own row count getVisibleCount reports, or -1 for
     * none; moveLinkedChildren and prepareItems shift it as they remove and re-add children at the
     * front.
     */
    private int primaryChildIndex = -1;
    /**
     * getCount's memo, -1 when stale. Anything that swaps a cursor or changes children has to set
     * it back to -1, or getCount keeps returning the old total.
     */
    int cachedCount = -1;
    boolean singleGroup;
    /**
     * When non-null, this list has no rows of its own: positions run through the children one
     * after another, and the getters forward to the child that findChildPosition picks.
     */
    protected List<NoteListCursor> children;

    /**
     * Reads the note's ENML under the draft lock for its guid, collects resource hashes from it
     * (parseExtended for mind-map content classes, parse otherwise), then looks up the note's
     * resources by those hashes and keeps only image/ and video/ ones. URIs come out in the order
     * the hashes appear in the content, one per hash, so a hash listed twice yields its URI twice.
     * Returns null when the content can't be opened, holds no hashes, or reading throws
     * IOException; a failing resource query yields an empty list.
     */
    public ArrayList<Uri> getEnmlResourceUris(int position, String extraSelection, @Nullable ContentClass contentClass) {
        ChildPosition childPosition = findChildPosition(position);
        Uri resourceUri = childPosition.helper.resourceUri;
        ArrayList<Uri> uris = new ArrayList<>();
        InputStream stream = null;
        BufferedReader reader = null;
        try {
            EnmlSnippetParser parser = new EnmlSnippetParser();
            String noteGuid = getString(position, 0);
            List<String> hashes;
            // The lock is taken before the content is opened and released in the finally, even
            // when the stream is null or parsing throws, so this read does not leave the note
            // locked.
            DraftLockManager.getInstance().lock(noteGuid);
            try {
                stream = this.account.getLinkedNotebookProvider().openNoteContent(noteGuid,
                        childPosition.helper instanceof LinkedNotebookCursorHelper);
                if (stream == null) {
                    return null;
                }
                reader = new BufferedReader(new InputStreamReader(stream), 2048);
                hashes = contentClass != null && ContentClass.isMindMappingClass(contentClass)
                        ? parser.parseExtended(reader) : parser.parse(reader);
            } finally {
                DraftLockManager.getInstance().unlock(noteGuid);
            }
            if (hashes.size() == 0) {
                return null;
            }
            // The note content is no longer needed once the hashes are read
            try {
                stream.close();
                reader.close();
            } catch (Exception e) {
            }
            String placeholders = DisplayUtils.inClausePlaceholders(hashes);
            HashMap<String, String> guidsByHash = new HashMap<>();
            Cursor resourcesCursor = null;
            try {
                // The hashes are bound as arguments into the IN list, one per hash;
                // lower(hex(hash)) turns each stored blob into lowercase hex so that it can equal
                // the parsed strings. extraSelection, when given, narrows the rows further.
                String hashSelection = "note_guid='" + noteGuid + "' AND lower(hex(hash) ) IN " + placeholders;
                String fullSelection = extraSelection != null ? hashSelection + " AND " + extraSelection : hashSelection;
                resourcesCursor = this.account.getNotesProvider().query(resourceUri, null, fullSelection,
                        hashes.toArray(new String[hashes.size()]), null);
                if (resourcesCursor != null && resourcesCursor.moveToFirst()) {
                    while (!resourcesCursor.isAfterLast()) {
                        String mime = resourcesCursor.getString(resourcesCursor.getColumnIndex("mime"));
                        if (mime != null && (mime.startsWith("image/") || mime.startsWith("video/"))) {
                            // The map is keyed by the hex form of the blob, the same key the loop
                            // below looks up by hash; a second resource with the same hash
                            // replaces the first one's guid.
                            guidsByHash.put(EdamEncoder.bytesToHex(resourcesCursor.getBlob(resourcesCursor.getColumnIndex("hash"))),
                                    resourcesCursor.getString(resourcesCursor.getColumnIndex("guid")));
                        }
                        resourcesCursor.moveToNext();
                    }
                }
            } catch (Exception e) {
            } finally {
                if (resourcesCursor != null) {
                    resourcesCursor.close();
                }
            }
            for (String hash : hashes) {
                // Lookups use the parsed hash, so a resource is found only when EdamEncoder.bytesToHex
                // yields the same form.
                String resourceGuid = guidsByHash.get(hash);
                if (!TextUtils.isEmpty(resourceGuid)) {
                    // Each URI is built for the account's user and for the linked or personal
                    // resource table, depending on which kind of child holds the row.
                    int userId = this.account.getUserId();
                    uris.add(ProviderContract.ResourceUris.build(userId,
                            childPosition.helper instanceof LinkedNotebookCursorHelper, resourceGuid));
                }
            }
            return uris;
        } catch (IOException e) {
            LOG14.error("exception reading resources from ENML", e);
            return null;
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds the Reminder from the row's values at indexes 22, 20 and 21, the same columns that
     * getReminderTime, getTaskDueDate and getTaskCompleteDate read, in that order.
     */
    public Reminder getReminder(int position) {
        return new Reminder(getLong(position, 22), getLong(position, 20), getLong(position, 21));
    }

    public boolean hasReminder(int position) {
        return getInt3(position, 14) != 0;
    }

    public long getTaskDueDate(int pos) {
        return getLong(pos, 20);
    }

    public long getTaskCompleteDate(int pos) {
        return getLong(pos, 21);
    }

    public long getReminderTime(int pos) {
        return getLong(pos, 22);
    }

    /**
     * The sort key for a reminder row. In a list without children, a manual order stored by
     * swapReminder or the updateReminders methods wins; without one, it is the reminder time of
     * the cursor row the cache maps this index to, and past the cache or with no cache, the
     * reminder time at pos itself. A parent returns -1 when no child holds pos.
     */
    public long getReminderOrder(int pos) {
        if (this.children != null) {
            ChildPosition childPosition = findChildPosition(pos);
            if (childPosition != null) {
                return childPosition.helper.getReminderOrder(pos);
            }
            return -1;
        } else if (this.reminderCache != null && pos < this.reminderCache.size()) {
            ReminderEntry entry = this.reminderCache.get(pos);
            if (entry != null && entry.order != -1) {
                if (NoteListFragment.DEBUG_ENABLED) {
                    Logger2 logger = LOG14;
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("getReminderOrderConsideringCache had cached value for ");
                    stringBuilder.append(pos);
                    stringBuilder.append(" of ");
                    stringBuilder.append(entry.order);
                    logger.debug(stringBuilder.toString(), null);
                }
                return entry.order;
            } else if (entry != null) {
                return getReminderTime(entry.position);
            }
        }
        return getReminderTime(pos);
    }

    /**
     * Moves the cache entry at index from to index to and stamps it with order, so that
     * getReminderOrder and getReminderCachePosition report the moved row there without a requery.
     * Example: with cache rows [0,1,2], swapReminder(0, 2, 50) gives [1,2,0], the last entry
     * ordered 50. Nothing changes when either index lies past the end of the cache.
     */
    public void swapReminder(int from, int to, long order) {
        if (this.children != null) {
            ChildPosition childPosition = findChildPosition(from);
            if (childPosition != null) {
                childPosition.helper.swapReminder(from, to, order);
            }
        } else if (this.reminderCache != null && this.reminderCache.size() > from && this.reminderCache.size() > to) {
            ReminderEntry entry = this.reminderCache.get(from);
            if (NoteListFragment.DEBUG_ENABLED) {
                Logger2 logger = LOG14;
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("swapping from ");
                stringBuilder.append(from);
                stringBuilder.append(" (");
                stringBuilder.append(entry.position);
                stringBuilder.append(") to ");
                stringBuilder.append(to);
                stringBuilder.append(" with order ");
                stringBuilder.append(order);
                logger.debug(stringBuilder.toString(), null);
            }
            entry.order = order;
            this.reminderCache.remove(from);
            this.reminderCache.add(to, entry);
        }
    }

    /**
     * Walks cache indexes from from up to to, giving entries order values that step by inc from
     * the first entry's order (or its reminder time); the first entry takes two steps. The walk
     * stops at the first entry whose current value does not exceed the running value by more than
     * inc, and that entry and the rest keep their values. Indexes past the cache change nothing.
     */
    public void updateRemindersDown(int from, int to, int inc) {
        if (this.children != null) {
            ChildPosition childPosition = findChildPosition(from);
            if (childPosition != null) {
                childPosition.helper.updateRemindersDown(from, to, inc);
            }
        } else if (this.reminderCache != null && this.reminderCache.size() > from && this.reminderCache.size() > to) {
            if (NoteListFragment.DEBUG_ENABLED) {
                Logger2 logger = LOG14;
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("updateRemindersInCacheDown from ");
                stringBuilder.append(from);
                stringBuilder.append(" to ");
                stringBuilder.append(to);
                stringBuilder.append(" with inc ");
                stringBuilder.append(inc);
                logger.debug(stringBuilder.toString(), null);
            }
            ReminderEntry firstEntry = this.reminderCache.get(from);
            long time = -1 != firstEntry.order ? firstEntry.order : getReminderTime(firstEntry.position);
            for (int i = from; i <= to; i++) {
                ReminderEntry nextEntry = this.reminderCache.get(i);
                long nextTime = -1 != nextEntry.order ? nextEntry.order : getReminderTime(nextEntry.position);
                if (nextTime - time > (long) inc) {
                    time += (long) inc;
                    if (i == from) {
                        time += (long) inc;
                    }
                    nextEntry.order = time;
                } else {
                    return;
                }
            }
        }
    }

    /**
     * Mirror of updateRemindersDown, walking from to back down to from while an entry's value
     * stays below the running value plus inc. Example with inc 10 and the entry at to holding 500:
     * it is ordered 520 (two steps), and the entry above it at 510 then gets 530, since 510 - 520
     * < 10.
     */
    public void updateRemindersUp(int from, int to, int inc) {
        if (this.children != null) {
            ChildPosition childPosition = findChildPosition(from);
            if (childPosition != null) {
                childPosition.helper.updateRemindersUp(from, to, inc);
            }
        } else if (this.reminderCache != null && this.reminderCache.size() > from && this.reminderCache.size() > to) {
            if (NoteListFragment.DEBUG_ENABLED) {
                Logger2 logger = LOG14;
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("updateRemindersInCacheUp from ");
                stringBuilder.append(from);
                stringBuilder.append(" to ");
                stringBuilder.append(to);
                stringBuilder.append(" with inc ");
                stringBuilder.append(inc);
                logger.debug(stringBuilder.toString(), null);
            }
            ReminderEntry firstEntry = this.reminderCache.get(to);
            long time = -1 != firstEntry.order ? firstEntry.order : getReminderTime(firstEntry.position);
            for (int i = to; i >= from; i--) {
                ReminderEntry nextEntry = this.reminderCache.get(i);
                long nextTime = -1 != nextEntry.order ? nextEntry.order : getReminderTime(nextEntry.position);
                if (nextTime - time < (long) inc) {
                    time += (long) inc;
                    if (i == to) {
                        time += (long) inc;
                    }
                    nextEntry.order = time;
                } else {
                    return;
                }
            }
        }
    }

    /**
     * Reads index 15, notebook_guid in NoteColumns; getNotebookName compares this value with the
     * default notebook marker.
     */
    public String getGuid(int position) {
        return getString(position, 15);
    }

    public String getGuidAlias(int position) {
        return getGuid(position);
    }

    public String getResGuid(int position) {
        return getString(position, 31);
    }

    /**
     * A parent forwards to the child at that position with the child-relative row, and returns -1
     * when no child holds it. A leaf moves the cursor and reads under lock, so another thread
     * can't move the cursor between the two steps; a failed read is logged and gives 0.
     */
    public long getLong(int position, int index) {
        if (this.children != null) {
            ChildPosition childPosition = findChildPosition(position);
            if (childPosition != null) {
                return childPosition.helper.getLong(childPosition.position, index);
            }
            return -1;
        }
        long lng = 0;
        try {
            synchronized (this.lock) {
                this.cursor.moveToPosition(position);
                lng = this.cursor.getLong(index);
            }
        } catch (Exception e) {
            LOG.error("getLong()::error=", e);
        }
        return lng;
    }

    @Override
    public int getInt3(int position, int index) {
        if (this.children != null) {
            ChildPosition childPosition = findChildPosition(position);
            if (childPosition != null) {
                return childPosition.helper.getInt3(childPosition.position, index);
            }
            return -1;
        }
        return super.getInt3(position, index);
    }

    /**
     * Unlike the other getters, a parent throws IllegalArgumentException when no child holds the
     * position. A leaf gives null for a SQL NULL or a failed read, which lets getAttributes leave
     * unset coordinates out.
     */
    public Double getNullableDouble(int position, int index) {
        Double d = null;
        if (this.children != null) {
            ChildPosition childPosition = findChildPosition(position);
            if (childPosition != null) {
                return childPosition.helper.getNullableDouble(childPosition.position, index);
            }
            throw new IllegalArgumentException("Could not find helper for position " + position);
        }
        try {
            synchronized (this.lock) {
                this.cursor.moveToPosition(position);
                if (!this.cursor.isNull(index)) {
                    d = Double.valueOf(this.cursor.getDouble(index));
                }
            }
        } catch (Exception e) {
            LOG.error("getNullableDouble()::error=", e);
        }
        return d;
    }

    @Override
    public String getString(int position, int index) {
        if (this.children != null) {
            ChildPosition childPosition = findChildPosition(position);
            if (childPosition != null) {
                return childPosition.helper.getString(childPosition.position, index);
            }
            return null;
        }
        return super.getString(position, index);
    }

    /**
     * Routes like getLong, but a failed read is swallowed and gives null, as does a position that
     * no child holds.
     */
    public byte[] getBlob(int position, int index) {
        byte[] blob = null;
        if (this.children != null) {
            ChildPosition childPosition = findChildPosition(position);
            if (childPosition != null) {
                return childPosition.helper.getBlob(childPosition.position, index);
            }
            return null;
        }
        try {
            synchronized (this.lock) {
                this.cursor.moveToPosition(position);
                blob = this.cursor.getBlob(index);
            }
        } catch (Exception e) {
        }
        return blob;
    }

    @Override
    public String getDateString(int position, int index) {
        if (this.children != null) {
            ChildPosition childPosition = findChildPosition(position);
            if (childPosition != null) {
                return childPosition.helper.getDateString(childPosition.position, index);
            }
            return null;
        }
        return super.getDateString(position, index);
    }

    /**
     * Formats the value that getTaskDueDate reads; a value of 0 or below, and any failure, give an
     * empty string rather than null.
     */
    public String getReminderDateString(int position) {
        String ret = "";
        try {
            long reminderTime = getLong(position, 20);
            if (reminderTime > 0) {
                ret = TimeUtils.formatWithFormatters(Evernote.getAppContext(), reminderTime);
            }
        } catch (Exception e) {
            LOG14.error("getDateStringReminder::", e);
        }
        return ret;
    }

    /**
     * Index 0, the note guid; the UI-helper calls below identify the note by it.
     */
    @Override
    public String getSectionName(int position) {
        return getString(position, 0);
    }

    public String getTitle(int position) {
        return getString(position, 1);
    }

    /** What a list shows of the note at position: its title. */
    @Override
    public String getSubtitle(int position) {
        return getTitle(position);
    }

    public int getUsn(int position) {
        return getInt3(position, 7);
    }

    public boolean hasUsn(int position) {
        return getInt3(position, 7) > 0;
    }

    public int getStateMask(int position) {
        return getInt3(position, 23);
    }

    /**
     * Asks the UI helper with the row's note guid and this list's baseUri; logs and gives 0 when
     * the position lies past every child.
     */
    public int getNoteCountAt(int position) {
        ChildPosition childPosition = findChildPosition(position);
        if (childPosition != null) {
            return this.account.getUiHelper().getNoteCount(childPosition.helper.getSectionName(childPosition.position), this.baseUri);
        }
        LOG14.error("notes helper doesn't exist at position.", null);
        return 0;
    }

    /**
     * Returns null without a context. The linked flag passed to the UI helper follows the type of
     * the child that holds the row.
     */
    public ArrayList<Uri> getUris(int position) {
        if (this.context == null) {
            return null;
        }
        ChildPosition childPosition = findChildPosition(position);
        return this.account.getUiHelper().getNoteUris(childPosition.helper.getSectionName(childPosition.position),
                childPosition.helper instanceof LinkedNotebookCursorHelper);
    }

    /**
     * The note's attributes as the row at position holds them: where it was made (latitude, longitude, altitude),
     * its author, its source (kind, URL, application) and its content class; unset where the row has none.
     */
    public app.image.NoteAttributes getAttributes(int position) {
        app.image.NoteAttributes attributes = new app.image.NoteAttributes();
        Double latitude = getNullableDouble(position, 4);
        Double longitude = getNullableDouble(position, 5);
        Double altitude = getNullableDouble(position, 6);
        if (latitude != null) {
            attributes.setLatitude(latitude);
        }
        if (longitude != null) {
            attributes.setLongitude(longitude);
        }
        if (altitude != null) {
            attributes.setAltitude(altitude);
        }
        attributes.setAuthor(getString(position, 8));
        attributes.setSource(getSource(position));
        attributes.setSourceURL(getSourceUrl(position));
        attributes.setSourceApplication(getSourceApp(position));
        attributes.setContentClass(getContentClass(position));
        return attributes;
    }

    /** The number of shares of the note at position (its rows of shared_notes); 0 past the end. */
    public int getSharedCount(int position) {
        ChildPosition childPosition = findChildPosition(position);
        if (childPosition == null) {
            return 0;
        }
        return this.account.getUiHelper().getSharedCount(childPosition.helper.getSectionName(childPosition.position),
                childPosition.helper instanceof LinkedNotebookCursorHelper);
    }

    /** Whether the note at position belongs to another user or the business: a note of a linked notebook. */
    public boolean isExternal(int position) {
        ChildPosition childPosition = findChildPosition(position);
        return childPosition != null && (childPosition.helper instanceof LinkedNotebookCursorHelper
                || this.account.getUiHelper().isLinkedNote(childPosition.helper.getSectionName(childPosition.position)));
    }

    /** Moves the note at position to the trash (see NoteHelper.deleteNote); the number of rows changed. */
    public int moveToTrash(int position) {
        ChildPosition childPosition = findChildPosition(position);
        if (childPosition == null) {
            return 0;
        }
        return this.account.getUiHelper().deleteNote(childPosition.helper.getSectionName(childPosition.position),
                childPosition.helper.baseUri);
    }

    public ArrayList<String> getTags(int position) {
        return queryTags(getString(position, 0), null);
    }

    /**
     * Queries baseUri/<guid>/tags for tag names, ordered by the upper-cased name under the
     * localized collation, so that case does not split equal names. Any failure is logged and
     * gives an empty list rather than null.
     */
    public ArrayList<String> queryTags(String noteGuid, String extra) {
        Uri uri = this.baseUri.buildUpon().appendEncodedPath(noteGuid).appendPath("tags").build();
        try {
            QueryResult result = ProviderQueries.forUri(uri)
                    .columns("name")
                    .orderBy(" UPPER (name) COLLATE LOCALIZED ASC")
                    .execute(this.account);
            Converter<String> converter = Converter.STRING;
            ArrayList<String> tags = new ArrayList<>();
            tags.addAll(result.toList(converter));
            return tags;
        } catch (Exception e) {
            LOG14.error("getTags() failed to retrieve tags", e);
            return new ArrayList<>(0);
        }
    }

    public String getContentClass(int position) {
        return getString(position, 16);
    }

    public ContentClass getContentClassType(int pos) {
        return ContentClass.of(getString(pos, 16));
    }

    public String getSource(int position) {
        return getString(position, 11);
    }

    public String getSourceUrl(int position) {
        return getString(position, 12);
    }

    public String getSourceApp(int position) {
        return getString(position, 33);
    }

    public String getThumbnailMime(int position) {
        return getString(position, 26);
    }

    public String getSnippet(int position) {
        return getString(position, 30);
    }

    public long getCreated(int position) {
        return getLong(position, 2);
    }

    public int getBitMask(int position) {
        return getInt3(position, 32);
    }

    public boolean isLocalOnly(int position) {
        return getInt3(position, 7) == 0 && hasReminder(position);
    }

    /**
     * A row without restrictions (null from the converter) allows sharing; the title and content
     * checks below follow the same rule.
     */
    public boolean canShare(int position) {
        NoteRestrictions restrictions = UriConverters.toNoteRestrictions(getInt3(position, 25));
        return restrictions == null || !restrictions.isNoShare();
    }

    public boolean canUpdateTitle(int position) {
        NoteRestrictions restrictions = UriConverters.toNoteRestrictions(getInt3(position, 25));
        return restrictions == null || !restrictions.isNoUpdateTitle();
    }

    public boolean canUpdateContent(int position) {
        NoteRestrictions restrictions = UriConverters.toNoteRestrictions(getInt3(position, 25));
        return restrictions == null || !restrictions.isNoUpdateContent();
    }

    public NoteRestrictions getNoteRestrictions(int position) {
        return UriConverters.toNoteRestrictions(getInt3(position, 25));
    }

    /**
     * Queries the distinct MIME types of the note's resources, in the resource table of the child
     * holding the row, and stops at the first one found in mimes. Gives false for an unknown
     * position, an empty result or a failed query; the cursor is closed in each case.
     */
    public boolean hasResourceOfMimeType(int pos, Set<String> mimes) {
        ChildPosition childPosition = findChildPosition(pos);
        if (childPosition == null) {
            return false;
        }
        Uri resourceUri = childPosition.helper.resourceUri;
        Cursor resourcesCursor = null;
        try {
            String where = "note_guid='" + getString(pos, 0) + "'";
            resourcesCursor = this.account.getNotesProvider().query(resourceUri, new String[]{" DISTINCT mime"}, where, null, null);
            if (resourcesCursor != null && resourcesCursor.moveToFirst()) {
                do {
                    if (mimes.contains(resourcesCursor.getString(0))) {
                        return true;
                    }
                } while (resourcesCursor.moveToNext());
            }
            return false;
        } catch (Exception e) {
            LOG14.error("Error in hasResourceOfMimeType", e);
            return false;
        } finally {
            if (resourcesCursor != null) {
                resourcesCursor.close();
            }
        }
    }

    /**
     * Puts the children that {@link #moveLinkedChildren()} took out back in front of the others (where
     * that move expects them), so that the counts and a new move see every child again.
     */
    public void prepareItems() {
        if (this.children == null || this.removedChildren == null || this.removedChildren.isEmpty()) {
            return;
        }
        this.children.addAll(0, this.removedChildren);
        // Restoring n children at the front moves the primary child n places back. Example: a
        // primaryChildIndex of 1 after a move of 2 children goes back to 3.
        this.primaryChildIndex += this.removedChildren.size();
        this.removedChildren.clear();
        this.cachedCount = -1;
    }

    /**
     * Moves the children that filter by tasks into {@link #removedChildren}.
     */
    public boolean moveLinkedChildren() {
        boolean moved = false;
        // A leaf has nothing to move. A second move is refused while an earlier one hasn't been
        // undone by prepareItems, since it would replace removedChildren and lose those children.
        if (this.children == null || (this.removedChildren != null && this.removedChildren.size() != 0)) {
            return moved;
        }
        this.removedChildren = new ArrayList<>();
        for (NoteListCursor noteListCursor : this.children) {
            ListOptions listOptions = noteListCursor != null ? noteListCursor.filter : null;
            if (listOptions != null && (listOptions instanceof NoteQueryBuilder) && ((NoteQueryBuilder) listOptions).hasTaskFilter()) {
                this.removedChildren.add(noteListCursor);
                moved = true;
            }
        }
        this.children.removeAll(this.removedChildren);
        // Subtracting the number removed keeps primaryChildIndex on the same child when every
        // removed child sat before it. Example: children [T, T, P] with index 2 become [P] with
        // index 0.
        this.primaryChildIndex -= this.removedChildren.size();
        this.cachedCount = -1;
        return moved;
    }

    /**
     * Rows whose index-15 value equals the default notebook marker show the localized default
     * notebook name; other rows read index 35, notebook_name, the column that NotebookColumns
     * appends.
     */
    public String getNotebookName(int position) {
        if ("DEFAULT_GUID".equals(getGuid(position))) {
            return this.context.getString(R.string.default_notebook);
        }
        return getString(position, 35);
    }

    /**
     * Walks the children adding up their counts until the position falls inside one. Example: with
     * child counts 3 and 5, position 4 maps to the second child at row 1, and position 8 lies past
     * both and gives null. A leaf maps to itself at the same position.
     */
    public ChildPosition findChildPosition(int position) {
        if (this.children != null) {
            int count = 0;
            for (NoteListCursor child : this.children) {
                if (child.getCount() + count > position) {
                    return new ChildPosition(child, position - count);
                }
                count += child.getCount();
            }
            return null;
        }
        return new ChildPosition(this, position);
    }

    /**
     * Builds the groups under lock and publishes them with a single assignment afterwards, so
     * readers of getGroups see either the old list or the whole new one. A parent asks each child
     * for its groups and shifts their startOffset by the rows of the earlier children: with child
     * counts 3 and 5, a second-child group starting at 0 starts at 3. Only the parent path
     * rebuilds the reminder cache here.
     */
    public void regroup() {
        long start = System.currentTimeMillis();
        List<Group2> tmpGroups;
        synchronized (this.lock) {
            LOG14.debug("groupBy - start", null);
            if (this.children != null) {
                tmpGroups = new ArrayList<>();
                int offset = 0;
                for (NoteListCursor child : this.children) {
                    List<Group2> childGroups = child.buildGroups();
                    if (offset > 0) {
                        for (Group2 group : childGroups) {
                            group.startOffset += offset;
                        }
                    }
                    tmpGroups.addAll(childGroups);
                    offset += child.getCount();
                }
                buildReminderCache();
                LOG14.debug("groupBy - end", null);
            } else {
                tmpGroups = buildGroups();
            }
        }
        this.groups = tmpGroups;
    }

    public List<Group2> getGroups() {
        return this.groups;
    }

    /**
     * Index of the last group whose rawPosition is at most rawPosition, when the groups rise in
     * rawPosition. Example: rawPositions 0, 4 and 9 with rawPosition 5 give 1; a value below the
     * first one, or an empty list, gives -1, and a null list gives 0.
     */
    public int findGroupIndex(int rawPosition, List<Group2> groups) {
        if (groups == null) {
            return 0;
        }
        int index = 0;
        for (Group2 group : groups) {
            if (group.rawPosition > rawPosition) {
                return index - 1;
            }
            index++;
        }
        return index - 1;
    }

    /**
     * Overridable hook; this version picks the columns by sort order alone and ignores options.
     */
    protected Projection projectionFor(SortOrder sort, ListOptions options) {
        return SortOrder.getProjection(sort);
    }

    /**
     * For a LinkedNotebookCursorHelper, BY_NOTE_SIZE is replaced by BY_DATE_UPDATED_91 on each
     * call, while the stored sortCriteria stays unchanged.
     */
    @NonNull
    protected SortOrder getSortCriteria() {
        if (this instanceof LinkedNotebookCursorHelper && this.sortCriteria == SortOrder.BY_NOTE_SIZE) {
            LOG14.warn("getSortCriteria - is linked and sorting by size; defaulting to recents", null);
            return SortOrder.BY_DATE_UPDATED_91;
        }
        return this.sortCriteria;
    }

    /**
     * Cuts the groups down so that their item counts add up to {@link #getCount()}.
     */
    private List<Group2> trimGroups(List<Group2> oldGroups) {
        // Subtracts each group's count in turn; the group at which the remainder reaches 0 or
        // below is cut to fit and ends the list. Example: getCount 7 with counts 4, 5 and 3 keeps
        // two groups, the second cut to 3. Groups whose counts sum to less than getCount come back
        // unchanged. The last kept group is edited in place.
        int remaining = getCount();
        int pos = 0;
        for (Group2 g : oldGroups) {
            pos++;
            int itemCount = g.itemCount;
            remaining -= itemCount;
            if (remaining <= 0) {
                g.itemCount = itemCount + remaining;
                break;
            }
        }
        return pos < oldGroups.size() ? oldGroups.subList(0, pos) : oldGroups;
    }

    /**
     * Makes the groups end exactly at getCount. With a chunk-mode child the groups can describe
     * more rows than are loaded, so they are cut. Otherwise the cursor is requeried with groupOnly
     * set, which skips regroup and so does not re-enter buildGroups from inside it; if a mismatch
     * remains, the last group grows or the groups are trimmed.
     */
    private List<Group2> reconcileGroups(List<Group2> list) {
        if (!list.isEmpty()) {
            int totalItemCount = getCount();
            Group2 lastGroup = list.get(list.size() - 1);
            int groupsItemCount = lastGroup.startOffset + lastGroup.itemCount;
            if (totalItemCount != groupsItemCount) {
                if (hasChunkChild()) {
                    list = trimGroups(list);
                } else {
                    requeryCursor(true);
                    int newTotal = getCount();
                    if (newTotal != groupsItemCount) {
                        LOG14.warn("Notes and groups cursors are inconsistent!", null);
                        if (newTotal > groupsItemCount) {
                            // Example: a last group starting at 10 with 5 items ends at 15; with
                            // 18 rows it becomes 8 items.
                            lastGroup.itemCount = (lastGroup.itemCount + newTotal) - groupsItemCount;
                        } else {
                            list = trimGroups(list);
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * A leaf reports its own cursor's count. A parent with no primary child, or with a single
     * child, reports the total of all children. Otherwise it reports only the primary child's own
     * rows, read through getOwnCount so that child's memo is bypassed.
     */
    public int getVisibleCount() {
        if (this.children == null) {
            return super.getCount();
        }
        if (this.primaryChildIndex == -1 || this.children.size() == 1) {
            return getCount();
        }
        return this.children.get(this.primaryChildIndex).getOwnCount();
    }

    public List<NoteListCursor> getChildren() {
        return this.children;
    }

    /**
     * Returns an empty list without a context or cursor. Each sort order picks a builder fed by
     * the provider's group-by cursor, which is closed in the finally; the two orders without a
     * case, BY_REMINDER_DATE_SECTIONS and BY_RELEVANCE, get one untitled group and skip
     * reconcileGroups. An exception is logged and leaves result as it stood: empty, or the
     * builder's list if reconciling failed.
     */
    private List<Group2> buildGroups() {
        List<Group2> result = new ArrayList<>();
        if (this.context == null || this.cursor == null) {
            return result;
        }
        if (this.singleGroup) {
            return wrapAsSingleGroup("SingleGroup");
        }
        synchronized (this.lock) {
            Cursor groupByCursor = null;
            try {
                NoteQueryBuilder query = this.filter instanceof NoteQueryBuilder ? (NoteQueryBuilder) this.filter : null;
                groupByCursor = SortOrder.getGroupByCursor(this.account, this.baseUri, query, this instanceof LinkedNotebookCursorHelper, this.sortCriteria);
                Resources res = this.context.getResources();
                ArrayList<Group2> arrayList;
                switch (this.sortCriteria) {
                    case BY_TITLE_AZ:
                        arrayList = titleGroups(groupByCursor, res.getString(R.string.unknown_title));
                        result = arrayList;
                        break;
                    case BY_DATE_CREATED_19:
                    case BY_DATE_CREATED_91:
                        arrayList = dateRangeGroups(groupByCursor);
                        result = arrayList;
                        break;
                    case BY_DATE_UPDATED_19:
                    case BY_DATE_UPDATED_91:
                        arrayList = dateRangeGroups(groupByCursor);
                        result = arrayList;
                        break;
                    case BY_NOTE_SIZE:
                        arrayList = noteSizeGroups();
                        result = arrayList;
                        break;
                    case BY_NOTEBOOK_AZ:
                        arrayList = titleGroups(groupByCursor, res.getString(R.string.unknown_notebook));
                        result = arrayList;
                        if (!arrayList.isEmpty() && this.context != null) {
                            // Waits for the first notebook name from the note store, with an empty
                            // default that skips the renaming; groups titled with that name are
                            // retitled with the cooperation-space string.
                            String summaryVelviTra = this.account.getNoteStoreProvider().getNotebookNames().blockingFirst("");
                            if (!TextUtils.isEmpty(summaryVelviTra)) {
                                for (Group2 group : arrayList) {
                                    if (TextUtils.equals(summaryVelviTra, group.title)) {
                                        group.title = this.context.getString(R.string.cooperation_space);
                                    }
                                }
                            }
                        }
                        break;
                    case BY_REMINDER_NOTEBOOK:
                        arrayList = titleGroups(groupByCursor, res.getString(R.string.unknown_notebook));
                        result = arrayList;
                        for (Group2 group : arrayList) {
                            group.reminderSection = true;
                        }
                        break;
                    case BY_TASK_DUE_DATE_19:
                        // Splits at index 20, the column that getTaskDueDate reads, and marks each
                        // resulting group with reminderSection.
                        arrayList = reminderGroups(20);
                        result = arrayList;
                        for (Group2 group : arrayList) {
                            group.reminderSection = true;
                        }
                        break;
                    case BY_TASK_DATE_19:
                        arrayList = singleSection(res.getString(R.string.reminders_unscheduled));
                        result = arrayList;
                        for (Group2 group : arrayList) {
                            group.reminderSection = true;
                        }
                        break;
                    default:
                        return wrapAsSingleGroup("");
                }
                result = reconcileGroups(arrayList);
            } catch (Exception exception) {
                LOG14.error("Failed to groupBy", exception);
            } finally {
                if (groupByCursor != null) {
                    groupByCursor.close();
                }
            }
        }
        return result;
    }

    /**
     * One group spanning every row, or no group when the cursor is empty.
     */
    private ArrayList<Group2> singleSection(String title) {
        ArrayList<Group2> groups = new ArrayList<>();
        if (this.cursor.getCount() > 0) {
            groups.add(new Group2(title, 0, this.cursor.getCount()));
        }
        return groups;
    }

    /**
     * Splits the rows into reminders due today and upcoming ones, by the time in the given column.
     */
    private ArrayList<Group2> reminderGroups(int column) {
        ArrayList<Group2> groups = new ArrayList<>();
        int totalCount = this.cursor.getCount();
        this.cursor.moveToFirst();
        // The cut-off is 23:59:59 today in local time (Calendar hour of day, minute and second);
        // rows at or before it are due today. Rows have to be sorted ascending by the column,
        // since only the first later row ends the first group.
        this.calendar.setTimeInMillis(System.currentTimeMillis());
        this.calendar.set(11, 23);
        this.calendar.set(12, 59);
        this.calendar.set(13, 59);
        long remindersDueToday = this.calendar.getTimeInMillis();
        for (int pos = 0; pos < totalCount; pos++) {
            this.cursor.moveToPosition(pos);
            String title;
            if (this.cursor.getLong(column) <= remindersDueToday) {
                title = this.context.getString(R.string.reminders_due_today);
            } else {
                title = this.context.getString(R.string.reminders_upcoming);
                // With the cut-off at -1, the inner loop no longer splits, so the upcoming group
                // takes every remaining row.
                remindersDueToday = -1;
            }
            Group2 group = new Group2(title, pos, 0);
            while (++pos < totalCount) {
                this.cursor.moveToPosition(pos);
                if (remindersDueToday > 0 && this.cursor.getLong(column) > remindersDueToday) {
                    group.itemCount = pos - group.startOffset;
                    addGroup(groups, group);
                    // Steps back one, so the outer loop's increment lands on the row that ended
                    // the group, and that row starts the next group. Example: times today, today,
                    // later, later give due today (start 0, 2 items) and then upcoming (start 2, 2
                    // items).
                    pos--;
                    break;
                }
            }
            // A group still at 0 items ran to the end of the cursor without a split, so it takes
            // every row from its start.
            if (group.itemCount == 0) {
                group.itemCount = pos - group.startOffset;
                addGroup(groups, group);
            }
        }
        return groups;
    }

    /**
     * Size order has no sections: one group over all rows.
     */
    private ArrayList<Group2> noteSizeGroups() {
        ArrayList<Group2> groups = new ArrayList<>();
        addGroup(groups, new Group2(this.context.getString(R.string.sorted_by_note_size), 0, this.cursor.getCount()));
        return groups;
    }

    /**
     * Each group-by row holds a title and its note count, and groups get consecutive start
     * offsets. Example: rows (A, 3) and (empty, 2) give A at 0 with 3 and the unknown title at 3
     * with 2. An empty cursor gives no groups; a null cursor throws, which buildGroups catches.
     */
    private ArrayList<Group2> titleGroups(Cursor cursor, String unknownTitle) {
        ArrayList<Group2> groups = new ArrayList<>();
        int total_item_count = 0;
        if (!cursor.moveToFirst()) {
            return groups;
        }
        do {
            String title = cursor.getString(0);
            if (TextUtils.isEmpty(title)) {
                title = unknownTitle;
            }
            int itemCount = cursor.getInt(1);
            addGroup(groups, new Group2(title, total_item_count, itemCount));
            total_item_count += itemCount;
        } while (cursor.moveToNext());
        return groups;
    }

    /**
     * Builds one group per "year-month" row of the given cursor, titled with the formatted month.
     */
    private ArrayList<Group2> dateRangeGroups(Cursor cursor) {
        ArrayList<Group2> groups = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            StringBuilder sb = new StringBuilder(50);
            Formatter formatter = new Formatter(sb, Locale.getDefault());
            Matcher matcher = Pattern.compile("([0-9]+)-([0-9]+)").matcher("");
            int totalItemCount = 0;
            do {
                String rawStr = cursor.getString(0);
                // A row with an empty label is skipped, and its count is not added to the running
                // offset.
                if (!TextUtils.isEmpty(rawStr)) {
                    this.calendar.clear();
                    String title;
                    try {
                        matcher.reset(rawStr);
                        matcher.find();
                        // Calendar months count from 0, hence the minus one; the day keeps its
                        // cleared default. A raw value that does not match the pattern makes
                        // group() throw, and the group is then titled with the raw text.
                        this.calendar.set(1, Integer.parseInt(matcher.group(1)));
                        this.calendar.set(2, Integer.parseInt(matcher.group(2)) - 1);
                        long time = this.calendar.getTime().getTime();
                        sb.setLength(0);
                        title = DateUtils.formatDateRange(this.context, formatter, time, time, 36).toString();
                    } catch (Exception e) {
                        LOG14.error("error while setting time or fetching formatted time", e);
                        title = cursor.getString(0);
                    }
                    int itemCount = cursor.getInt(1);
                    addGroup(groups, new Group2(title, totalItemCount, itemCount));
                    totalItemCount += itemCount;
                }
            } while (cursor.moveToNext());
        }
        return groups;
    }

    /**
     * One plain (type 0) group over all rows, with its ascending flag taken from groupingEnabled.
     */
    private ArrayList<Group2> wrapAsSingleGroup(String title) {
        ArrayList<Group2> list = new ArrayList<>();
        int count = this.cursor.getCount();
        boolean ascendingOrder = this.groupingEnabled;
        Group2 group = new Group2(title, 0, count);
        group.type = 0;
        group.ascending = ascendingOrder;
        addGroup(list, group);
        return list;
    }

    /**
     * Keeps each group's index equal to its place in the list, a value that Group2.compareTo adds
     * to the start offset.
     */
    private void addGroup(ArrayList<Group2> list, Group2 group) {
        list.add(group);
        list.get(list.size() - 1).index = list.size() - 1;
    }

    /**
     * True while a mode-1 list still has rows it hasn't loaded; refreshInBackground and
     * reconcileGroups depend on it.
     */
    private boolean isChunkMode() {
        return this.mode == 1 && this.hasMoreResults;
    }

    public boolean hasChunkChild() {
        if (this.children != null) {
            for (NoteListCursor noteListCursor : this.children) {
                if (noteListCursor.isChunkMode()) {
                    return true;
                }
            }
            return false;
        }
        return isChunkMode();
    }

    /**
     * Setting cancelled makes a page loop running in queryInSegments on this list abort at its
     * next check.
     */
    private void resetState() {
        this.cancelled = true;
        super.reset();
        this.groups = null;
        this.cachedCount = -1;
        this.groupingEnabled = false;
        this.reverseOrder = false;
    }

    /**
     * Adds an empty header group (type 1, zero items) at the front unless one is already there, so
     * repeated calls add a single header. Nothing happens while groups is null.
     */
    public void insertHeader() {
        if (this.groups != null) {
            if (this.groups.size() <= 0 || this.groups.get(0).type != 1) {
                Group2 item = new Group2("", 0, 0);
                item.type = 1;
                item.ascending = false;
                this.groups.add(0, item);
            }
        }
    }

    /**
     * A parent sums each child's count, and each child reports its open cursor's rows or else asks
     * the provider.
     */
    public int countItemsFor(ListOptions listOptions) {
        if (this.children == null) {
            return countItems(listOptions);
        }
        int count = 0;
        for (NoteListCursor child : this.children) {
            count += child.countItems(listOptions);
        }
        return count;
    }

    /**
     * Counts the rows of children whose NoteQueryBuilder filter has a task filter;
     * countUnlinkedItems counts those whose builder has none. A child with another kind of filter,
     * or none, falls in neither count.
     */
    public int countLinkedItems() {
        int count = 0;
        if (this.children == null) {
            return count;
        }
        for (NoteListCursor noteListCursor : this.children) {
            ListOptions listOptions = noteListCursor.filter;
            if (listOptions != null && (listOptions instanceof NoteQueryBuilder) && ((NoteQueryBuilder) listOptions).hasTaskFilter()) {
                count += noteListCursor.getCount();
            }
        }
        return count;
    }

    public int countUnlinkedItems() {
        int count = 0;
        if (this.children == null) {
            return count;
        }
        for (NoteListCursor noteListCursor : this.children) {
            ListOptions listOptions = noteListCursor.filter;
            if (listOptions != null && (listOptions instanceof NoteQueryBuilder) && !((NoteQueryBuilder) listOptions).hasTaskFilter()) {
                count += noteListCursor.getCount();
            }
        }
        return count;
    }

    /**
     * An open cursor's count wins; otherwise, or when reading it fails, a count query runs on
     * baseUri/count with the options' selection. A failure there gives 0.
     */
    private int countItems(ListOptions options) {
        Cursor current = this.cursor;
        if (current != null && !current.isClosed()) {
            try {
                return this.cursor.getCount();
            } catch (Exception e) {
                LOG14.error("getCount() failed mCursor: ", e);
            }
        }
        Uri.Builder builder = this.baseUri.buildUpon();
        builder.appendPath("count");
        try {
            ProviderQueries.UriQueryBuilder query = ProviderQueries.forUri(builder.build());
            if (options != null) {
                query.where(options.getSelection());
            }
            return query.execute(this.account).first(Converter.INTEGER).orElse(0);
        } catch (Exception e2) {
            LOG14.error("getCountBySql() : failed ", e2);
            return 0;
        }
    }

    /**
     * Once one child fails, the && short-circuits and later children are not requeried. A child
     * whose cursor is empty after the requery counts as a failure too, because requeryCursor
     * returns false for it.
     */
    public boolean requeryAll() {
        if (this.children == null) {
            return requeryCursor(false);
        }
        boolean worked = true;
        for (NoteListCursor child : this.children) {
            if (!(worked && child.requeryCursor(false))) {
                worked = false;
            }
        }
        return worked;
    }

    /**
     * Re-runs the existing cursor's query in place. With groupOnly false it also regroups and
     * notifies the listener; reconcileGroups passes true because it runs inside buildGroups.
     * Returns false for a missing or closed cursor, a failed requery or an empty result.
     */
    private boolean requeryCursor(boolean groupOnly) {
        this.cachedCount = -1;
        if (this.cursor == null || this.cursor.isClosed()) {
            return false;
        }
        boolean worked;
        synchronized (this.lock) {
            worked = this.cursor.requery();
            if (worked && !groupOnly) {
                regroup();
                CursorListener listener = this.listener;
                if (listener != null) {
                    listener.onDataChanged(this);
                }
            }
            if (this.cursor.getCount() == 0) {
                return false;
            }
        }
        return worked;
    }

    /**
     * Calls refreshAt(-1); in mode 1 the rounding in loadCursor turns -1 into a single chunk of
     * 1000 rows.
     */
    public boolean refresh() {
        return refreshAt(-1);
    }

    /**
     * Holding the lock across both steps keeps other threads from reading between the new cursor
     * and its groups; regroup takes the same lock again, which synchronized allows.
     */
    public boolean refreshAndGroup() {
        synchronized (this.lock) {
            boolean cursorChanged = refresh();
            regroup();
            return cursorChanged;
        }
    }

    /**
     * Maps a displayed index to the cursor row it shows through the reminder cache, or returns the
     * index itself when no entry exists. Example: after swapReminder(0, 2, 50) on three rows,
     * index 2 maps to row 0.
     */
    public int getReminderCachePosition(int cursorColumn) {
        if (this.children != null) {
            ChildPosition childPosition = findChildPosition(cursorColumn);
            if (childPosition != null) {
                return childPosition.helper.getReminderCachePosition(cursorColumn);
            }
            return cursorColumn;
        }
        int returnVal = cursorColumn;
        if (!(this.reminderCache == null || cursorColumn >= this.reminderCache.size())) {
            ReminderEntry entry = this.reminderCache.get(cursorColumn);
            if (entry != null) {
                returnVal = entry.position;
            }
        }
        if (returnVal != cursorColumn && NoteListFragment.DEBUG_ENABLED) {
            Logger2 logger = LOG14;
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("getReminderCachePosition requested ");
            stringBuilder.append(cursorColumn);
            stringBuilder.append(", returning ");
            stringBuilder.append(returnVal);
            logger.debug(stringBuilder.toString(), null);
        }
        return returnVal;
    }

    /**
     * A parent builds caches only in its task-filtered children. A leaf gets one identity entry
     * per row with no manual order, which discards any earlier reordering.
     */
    private void buildReminderCache() {
        if (this.children != null) {
            for (NoteListCursor noteListCursor : this.children) {
                ListOptions listOptions = noteListCursor.filter;
                if (listOptions != null && (listOptions instanceof NoteQueryBuilder) && ((NoteQueryBuilder) listOptions).hasTaskFilter()) {
                    noteListCursor.buildReminderCache();
                }
            }
            return;
        }
        int max = getCount();
        this.reminderCache = new ArrayList<>();
        for (int i = 0; i < max; i++) {
            this.reminderCache.add(new ReminderEntry(i));
        }
    }

    /**
     * The result of load is ignored here, so the returned cursor may hold no open cursor; open()
     * returns null in that case instead.
     */
    public static NoteListCursor createForPath(@NonNull Account2 account2, String guid, boolean linked) {
        // Appends guid to the linked or the personal notes URI and loads it through the matching
        // class.
        if (linked) {
            LinkedNotebookCursorHelper helper = new LinkedNotebookCursorHelper(account2);
            helper.load(ProviderContract.LinkedNotes.CONTENT_URI.buildUpon().appendEncodedPath(guid).build());
            return helper;
        }
        NoteListCursor cursor = new NoteListCursor(account2);
        cursor.load(ProviderContract.Notes.CONTENT_URI.buildUpon().appendEncodedPath(guid).build());
        return cursor;
    }

    public void setGroupingEnabled(boolean groupingEnabled) {
        this.groupingEnabled = groupingEnabled;
    }

    /**
     * Under lock, starts background refreshes: a parent refreshes only the children still in chunk
     * mode and combines the results with &=, so every such child is tried and any failure drops
     * the follow-up; with no such child, hasUpdated stays true. On success a task is queued that
     * resets the count, regroups and notifies the listener.
     */
    public boolean refreshAsync(Handler handler) {
        synchronized (this.lock) {
            boolean hasUpdated;
            if (this.children != null) {
                hasUpdated = true;
                for (NoteListCursor child : this.children) {
                    if (child.hasChunkChild()) {
                        hasUpdated &= child.refreshInBackground(handler);
                    }
                }
            } else {
                hasUpdated = refreshInBackground(handler);
            }
            if (hasUpdated) {
                // Posted after the swap tasks that refreshInBackground queued on the same handler,
                // so the regroup and onDataChanged run once the new cursors are in place.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        NoteListCursor.this.cachedCount = -1;
                        NoteListCursor.this.regroup();
                        AbstractCursorList list = NoteListCursor.this;
                        CursorListener listener = list.listener;
                        if (listener != null) {
                            listener.onDataChanged(list);
                        }
                    }
                });
            }
            return hasUpdated;
        }
    }

    /**
     * Reloads with the current sort and filter, using pos as the row limit. A parent stops at the
     * first failing child, since && skips the rest, and clears its count memo either way.
     */
    public boolean refreshAt(int pos) {
        if (this.children == null) {
            return loadCursor(getSortCriteria(), this.filter, pos);
        }
        boolean worked = true;
        for (NoteListCursor child : this.children) {
            worked = worked && child.refreshAt(pos);
        }
        this.cachedCount = -1;
        return worked;
    }

    /**
     * Opens uri on this list, or the same uri on each child until one fails.
     */
    public boolean load(Uri uri) {
        if (this.children == null) {
            return openCursor(uri);
        }
        boolean worked = true;
        for (NoteListCursor child : this.children) {
            worked = worked && child.openCursor(uri);
        }
        return worked;
    }

    /**
     * Picks the linked helper when the UI helper reports uri as linked; returns null when no
     * cursor could be opened.
     */
    @Nullable
    public static NoteListCursor open(@NonNull Account2 account2, Uri uri) {
        NoteListCursor cursor;
        if (account2.getUiHelper().isLinkedUri(uri)) {
            cursor = new LinkedNotebookCursorHelper(account2);
        } else {
            cursor = new NoteListCursor(account2);
        }
        if (cursor.load(uri)) {
            return cursor;
        }
        return null;
    }

    /**
     * Lists one notebook's notes: the linked or personal notebook URI with guid appended.
     */
    public static NoteListCursor openForNotebook(@NonNull Account2 account2, String guid, boolean linked) {
        return openWithPath(account2, linked ? ProviderContract.LinkedNotes.NOTEBOOK_URI : ProviderContract.Notes.NOTEBOOK_URI, guid);
    }

    public static NoteListCursor create(@NonNull Account2 account2, Uri baseUri, String guid) {
        return openWithPath(account2, baseUri, guid);
    }

    public static NoteListCursor openWithPath(@NonNull Account2 account2, Uri baseUri, String guid) {
        return open(account2, baseUri.buildUpon().appendEncodedPath(guid).build());
    }

    /**
     * Loads every row in pages of 100000, with no cap and no sort string, using the projection for
     * the current sort order.
     */
    private boolean openCursor(Uri uri) {
        this.projection = projectionFor(getSortCriteria(), null);
        this.cursor = queryInSegments(uri, ((NoteColumns) this.projection).columns, null, null, null, 0, 100000, 0);
        return this.cursor != null;
    }

    /**
     * Stores sort, picks the linked projection for scope 9 or linked queries and the sort order's
     * projection otherwise, and takes the URI and selection from the options when given. The old
     * cursor is closed only after the new query returns, so a failed query leaves this list with
     * no cursor.
     */
    private boolean loadCursor(@NonNull SortOrder sort, ListOptions listOptions, int limit) {
        this.sortCriteria = sort;
        String[] columns = null;
        if (listOptions instanceof NoteQueryBuilder) {
            NoteQueryBuilder query = (NoteQueryBuilder) listOptions;
            if (query.getScope() == 9 || query.isLinked()) {
                NoteColumns linkedColumns = new LinkedNotebookCursorHelper.LinkedNotebookColumns();
                this.projection = linkedColumns;
                columns = linkedColumns.columns;
            }
        }
        if (columns == null) {
            this.projection = projectionFor(getSortCriteria(), listOptions);
            columns = ((NoteColumns) this.projection).columns;
        }
        Uri uri = this.baseUri;
        String selection = null;
        if (listOptions != null) {
            String uriString = listOptions.getUri();
            if (!TextUtils.isEmpty(uriString)) {
                uri = Uri.parse(uriString);
            }
            selection = listOptions.getSelection();
        }
        int maxLimit = limit;
        if (this.mode == 1) {
            // Round the limit up to whole chunks of 1000 rows
            maxLimit = limit % 1000 > 0 ? ((limit / 1000) + 1) * 1000 : (limit > 0 ? limit : 1000);
        }
        Cursor oldCursor = this.cursor;
        // Examples of the rounding: 1500 becomes 2000, 2000 stays, and 0 or -1 becomes 1000. In
        // mode 1 that value serves as both page size and cap (pages stay at 100000 from 100000
        // up); other modes page by 100000, and queryInSegments drops any positive cap.
        this.cursor = queryInSegments(uri, columns, BoardType.getSortString(getSortCriteria(), this instanceof LinkedNotebookCursorHelper), selection, null, 0, (this.mode != 1 || maxLimit <= 0 || maxLimit >= 100000) ? 100000 : maxLimit, maxLimit);
        if (oldCursor != null && oldCursor != this.cursor) {
            oldCursor.close();
        }
        this.cachedCount = -1;
        return this.cursor != null;
    }

    public Account2 getAccount() {
        return this.account;
    }

    /**
     * A parent counts as closed as soon as any child is, and reports false with no children. A
     * leaf without a cursor, or whose check throws, counts as closed.
     */
    public boolean isClosed() {
        if (this.children != null) {
            boolean isClosed = false;
            for (NoteListCursor child : this.children) {
                isClosed = child.isClosed();
                if (isClosed) {
                    return isClosed;
                }
            }
            return isClosed;
        }
        try {
            Cursor current = this.cursor;
            if (current != null) {
                return current.isClosed();
            }
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * A parent closes each child's own cursor through closeOwnCursor, which calls
     * AbstractCursorList's version directly instead of this override, and clears that child's
     * groups and count.
     */
    @Override
    public void closeCursor() {
        if (this.children != null) {
            for (NoteListCursor child : this.children) {
                child.closeOwnCursor();
                child.groups = null;
                child.cachedCount = -1;
            }
            return;
        }
        super.closeCursor();
        this.groups = null;
        this.cachedCount = -1;
    }

    /**
     * Forwards to each child's resetState, which cancels its loads and clears its groups, flags
     * and count.
     */
    @Override
    public void reset() {
        if (this.children != null) {
            for (NoteListCursor child : this.children) {
                child.resetState();
            }
            return;
        }
        resetState();
    }

    /**
     * Replaces this list's task-filtered children with tasksCursor's children: the new ones go to
     * the front in their own order, the old ones are reset after removal, and the count and groups
     * are rebuilt. A leaf or a null argument changes nothing.
     */
    public void mergeFrom(NoteListCursor tasksCursor) {
        if (this.children != null && tasksCursor != null) {
            List<NoteListCursor> oldLinked = new ArrayList<>();
            for (NoteListCursor noteListCursor : this.children) {
                ListOptions listOptions = noteListCursor.filter;
                if (listOptions != null && (listOptions instanceof NoteQueryBuilder) && ((NoteQueryBuilder) listOptions).hasTaskFilter()) {
                    oldLinked.add(noteListCursor);
                }
            }
            this.children.removeAll(oldLinked);
            int index = 0;
            for (NoteListCursor noteListCursor2 : tasksCursor.children) {
                this.children.add(index, noteListCursor2);
                index++;
            }
            Iterator<NoteListCursor> it = oldLinked.iterator();
            while (it.hasNext()) {
                it.next().reset();
            }
            this.cachedCount = -1;
            regroup();
        }
    }

    public String getFirstLinkedGuid() {
        if (this.children == null) {
            return null;
        }
        for (NoteListCursor noteListCursor : this.children) {
            ListOptions listOptions = noteListCursor.filter;
            if (listOptions != null && (listOptions instanceof NoteQueryBuilder) && ((NoteQueryBuilder) listOptions).hasTaskFilter()) {
                for (int i = 0; i < noteListCursor.getCount(); i++) {
                    if (TextUtils.isEmpty(noteListCursor.getString(i, 21))) {
                        return noteListCursor.getString(i, 1);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the memo unless it is -1; a parent sums its children's getCount, each of which has
     * its own memo.
     */
    @Override
    public int getCount() {
        if (this.cachedCount != -1) {
            return this.cachedCount;
        }
        if (this.children != null) {
            int count = 0;
            for (AbstractCursorList child : this.children) {
                count += child.getCount();
            }
            this.cachedCount = count;
        } else {
            this.cachedCount = super.getCount();
        }
        return this.cachedCount;
    }

    /**
     * Runs from the constructor, so an override in a subclass executes before that subclass's
     * field initializers have run.
     */
    protected void initUris() {
        this.baseUri = ProviderContract.Notes.CONTENT_URI;
        this.resourceUri = ProviderContract.ResourcesTable.CONTENT_URI;
        Uri attachmentUri = ProviderContract.AttachmentUris.CONTENT_URI;
    }

    public NoteListCursor(@NonNull Account2 account) {
        super(account);
        initUris();
    }

    public int getOffset(int position) {
        return 0;
    }

    /**
     * Orders titles that share a text prefix by their number, keeping the original order of the prefixes.
     */
    protected Cursor sortNaturally(Cursor cursor) {
        // An empty cursor, or one without a title column, comes back as it is; otherwise a new
        // MatrixCursor is returned, and the caller closes the input.
        if (cursor.getCount() == 0) {
            return cursor;
        }
        int i;
        int titleColumn = -1;
        for (i = 0; i < cursor.getColumnCount(); i++) {
            if ("title".equals(cursor.getColumnName(i))) {
                titleColumn = i;
                break;
            }
        }
        if (titleColumn == -1) {
            return cursor;
        }
        String titlePattern = "(.*?)(\\d+)(.*)";
        List<Object[]> allRows = new ArrayList<>();
        String[] columnNames = cursor.getColumnNames();
        cursor.moveToFirst();
        // Copies every row into an Object array by Cursor field type (null, integer, float,
        // string, blob), so the rows can be regrouped and written into a MatrixCursor.
        do {
            Object[] row = new Object[columnNames.length];
            for (i = 0; i < columnNames.length; i++) {
                switch (cursor.getType(i)) {
                    case 0:
                        row[i] = null;
                        break;
                    case 1:
                        row[i] = Long.valueOf(cursor.getLong(i));
                        break;
                    case 2:
                        row[i] = Double.valueOf(cursor.getDouble(i));
                        break;
                    case 3:
                        row[i] = cursor.getString(i);
                        break;
                    case 4:
                        row[i] = cursor.getBlob(i);
                        break;
                    default:
                        break;
                }
            }
            allRows.add(row);
        } while (cursor.moveToNext());
        Map<String, List<Object[]>> rowHashmap = new HashMap<>();
        Pattern pattern = Pattern.compile(titlePattern);
        for (Object[] row2 : allRows) {
            String title = (String) row2[titleColumn];
            if (title == null) {
                String group = "__NULL__";
                if (!rowHashmap.containsKey(group)) {
                    rowHashmap.put(group, new ArrayList<>());
                }
                rowHashmap.get(group).add(row2);
            } else {
                Matcher matcher = pattern.matcher(title);
                // The regex splits at the first run of digits, so "Note 12 b" is keyed by its
                // prefix "Note ". Titles without digits each get a key of their own wrapped in
                // underscores, and null titles share one key.
                if (matcher.matches()) {
                    String group = matcher.group(1);
                    if (!rowHashmap.containsKey(group)) {
                        rowHashmap.put(group, new ArrayList<>());
                    }
                    rowHashmap.get(group).add(row2);
                } else {
                    String nonNumericKey = "__" + title + "__";
                    if (!rowHashmap.containsKey(nonNumericKey)) {
                        rowHashmap.put("__" + title + "__", new ArrayList<>());
                    }
                    List<Object[]> groupList = rowHashmap.get(nonNumericKey);
                    groupList.add(row2);
                }
            }
        }
        for (List<Object[]> entry : rowHashmap.values()) {
            if (entry.size() > 1) {
                Collections.sort(entry, new ColumnNaturalComparator(titleColumn));
            }
        }
        List<Object[]> sortedRows = new ArrayList<>();
        // Null-title rows go first, as one block.
        if (rowHashmap.containsKey("__NULL__")) {
            sortedRows.addAll(rowHashmap.get("__NULL__"));
            rowHashmap.remove("__NULL__");
        }
        // Second pass in the original order: each slot takes the next sorted row of the key its
        // original row had, so every key keeps the slots it held and only rows within a key trade
        // places. Example: in Note 10, Other, Note 2, Other stays at slot 1, and slots 0 and 2 get
        // the two Note rows in ColumnNaturalComparator's order.
        cursor.moveToFirst();
        do {
            String nextTitle = cursor.getString(titleColumn);
            if (nextTitle != null) {
                String nextGroup;
                Matcher nextMatcher = pattern.matcher(nextTitle);
                if (nextMatcher.matches()) {
                    nextGroup = nextMatcher.group(1);
                } else {
                    nextGroup = "__" + nextTitle + "__";
                }
                if (rowHashmap.containsKey(nextGroup) && !rowHashmap.get(nextGroup).isEmpty()) {
                    List<Object[]> currentList = rowHashmap.get(nextGroup);
                    sortedRows.add(currentList.remove(0));
                    if (currentList.isEmpty()) {
                        rowHashmap.remove(nextGroup);
                    }
                }
            }
        } while (cursor.moveToNext());
        for (List<Object[]> remainingRows : rowHashmap.values()) {
            sortedRows.addAll(remainingRows);
        }
        MatrixCursor sortedCursor = new MatrixCursor(columnNames);
        for (Object[] row3 : sortedRows) {
            sortedCursor.addRow(row3);
        }
        return sortedCursor;
    }

    /**
     * Runs the query page by page ("limit"/"offset") and merges the pages into one cursor.
     */
    protected Cursor queryInSegments(Uri uri, String[] projection, String sortingOption, String where, String[] args, int page, int chunkSize, int maxSize) {
        LOG14.debug("queryInSegments uri: " + uri + " maxLimit: " + maxSize, null);
        // A cap (maxSize) applies only in mode 1; elsewhere it is dropped, so the loop reads every
        // page.
        if (this.mode != 1 && maxSize > 0) {
            LOG14.warn("You can't cap the query if you're not using MODE_CHUNK. Removing the cap.", null);
            maxSize = 0;
        }
        if (this.mode == 1) {
            // Remembered so that refreshInBackground can rerun the same query without the cap.
            this.queryUri = uri;
            this.selection = where;
            this.selectionArgs = args;
        }
        List<Cursor> createList = new ArrayList<>();
        long startTime = System.currentTimeMillis();
        Cursor createdCursor = null;
        boolean fetchMore = true;
        try {
            do {
                // page doubles as the row offset: each request asks for chunkSize rows starting
                // there, and the offset parameter is left off for the first page.
                Uri.Builder builder = uri.buildUpon().appendQueryParameter("limit", Integer.toString(chunkSize));
                if (page != 0) {
                    builder.appendQueryParameter("offset", Integer.toString(page));
                }
                createdCursor = this.account.getNotesProvider().queryWithDeepSearch(builder.build(), projection, where, args, sortingOption, this.groupingEnabled, this.reverseOrder);
                if (createdCursor == null) {
                    fetchMore = false;
                } else {
                    int count = createdCursor.getCount();
                    page += count;
                    createList.add(createdCursor);
                    // Example with chunkSize 1000 and maxSize 2000: a full first page leaves the
                    // offset at 1000, below the cap, so hasMoreResults is false and the loop goes
                    // on; a full second page reaches 2000, so hasMoreResults turns true and the
                    // loop stops. A second page of 400 would end at 1400 with hasMoreResults
                    // false.
                    if (maxSize > 0) {
                        if (page < maxSize) {
                            this.hasMoreResults = false;
                        } else {
                            this.hasMoreResults = true;
                            fetchMore = false;
                        }
                    } else {
                        this.hasMoreResults = true;
                    }
                    // A page shorter than chunkSize means the provider has no more rows.
                    fetchMore = fetchMore && count == chunkSize;
                }
                // An interrupt or a cancel throws the "break" marker, so the catch closes every
                // page and returns null without logging an error.
                if (Thread.interrupted() || this.cancelled) {
                    throw new Exception("break");
                }
            } while (fetchMore);
            // A single page is returned as it is; several are chained with MergeCursor in page
            // order.
            if (createList.size() > 1) {
                createdCursor = new MergeCursor(createList.toArray(new Cursor[createList.size()]));
            }
        } catch (Exception e) {
            if (!"break".equals(e.getMessage())) {
                LOG14.error("createList()::error=", e);
            }
            if (createdCursor != null) {
                createdCursor.close();
            }
            for (Cursor resCursor : createList) {
                if (resCursor != null && !resCursor.isClosed()) {
                    resCursor.close();
                }
            }
            createdCursor = null;
        }
        LOG14.debug("queryInSegments uri: " + uri + " maxLimit: " + maxSize + " time: "
                + (System.currentTimeMillis() - startTime) + "ms cursors: " + createList.size(), null);
        Cursor cursor = createdCursor;
        // Title order is refined by sortNaturally; the unsorted cursor is closed when a new one
        // replaces it, and is kept if sorting fails.
        if (this.sortCriteria == SortOrder.BY_TITLE_AZ && cursor != null) {
            try {
                Cursor sorted = sortNaturally(cursor);
                if (sorted != cursor) {
                    cursor.close();
                }
                cursor = sorted;
            } catch (Exception e2) {
                LOG14.error("Error during natural sorting of cursor", e2);
            }
        }
        return cursor;
    }

    public void setReverseOrder(boolean reverseOrder) {
        this.reverseOrder = reverseOrder;
    }

    /**
     * Runs on the caller's thread: reloads the whole query without a cap and queues the swap on
     * handler only when it finds a different, nonzero row count. Needs a handler, a listener,
     * chunk mode and a cursor, and returns false otherwise.
     */
    private boolean refreshInBackground(Handler handler) {
        if (handler == null || this.listener == null || !isChunkMode() || this.cursor == null) {
            return false;
        }
        final Cursor old = this.cursor;
        final int count = old.getCount();
        final Cursor refreshCursor = queryInSegments(this.queryUri, ((NoteColumns) this.projection).columns, BoardType.getSortString(getSortCriteria(), this instanceof LinkedNotebookCursorHelper), this.selection, this.selectionArgs, 0, 100000, 0);
        if (refreshCursor == null) {
            return false;
        }
        int refreshCount = refreshCursor.getCount();
        if (refreshCount <= 0 || refreshCount == count) {
            refreshCursor.close();
            return false;
        }
        // Clearing hasMoreResults ends chunk mode, so later refreshAsync calls skip this list.
        this.hasMoreResults = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                NoteListCursor cursorList = NoteListCursor.this;
                // The swap and the close of the old cursor run together on the handler's thread,
                // so code on that thread does not see the old cursor closed while it is still
                // installed; the memo takes the new count directly.
                cursorList.cachedCount = (cursorList.cursor = refreshCursor).getCount();
                old.close();
            }
        });
        return true;
    }

    /**
     * A parent passes the listener to every child and keeps it as well, so both child refreshes
     * and the parent's own regroup can notify it.
     */
    public void setObserver(CursorListener listener) {
        if (this.children != null) {
            for (NoteListCursor child : this.children) {
                child.setObserver(listener);
            }
            this.listener = listener;
            return;
        }
        this.listener = listener;
    }

    /**
     * noteSort becomes mode, where 1 means chunked loading.
     */
    public NoteListCursor(@NonNull Account2 account, int noteSort, @NonNull SortOrder sortCriteria, ListOptions filter) {
        this(account);
        this.sortCriteria = sortCriteria;
        this.singleGroup = false;
        this.filter = filter;
        this.mode = noteSort;
    }

    public NoteListCursor(@NonNull Account2 account, int noteSort, @NonNull SortOrder sortCriteria, ListOptions filter, boolean singleGroup) {
        this(account);
        this.sortCriteria = sortCriteria;
        this.singleGroup = singleGroup;
        this.filter = filter;
        this.mode = noteSort;
    }

    /**
     * Builds a parent over children; primaryChild is the index of the child getVisibleCount
     * reports, or -1.
     */
    public NoteListCursor(@NonNull Account2 account, List<NoteListCursor> children, int primaryChild) {
        this(account);
        this.children = children;
        this.primaryChildIndex = primaryChild;
    }

    /**
     * Calls AbstractCursorList's closeCursor directly, bypassing this class's child-forwarding
     * override.
     */
    private void closeOwnCursor() {
        super.closeCursor();
    }

    /**
     * Reads AbstractCursorList's count of the own cursor, bypassing the children sum and the
     * cachedCount memo.
     */
    private int getOwnCount() {
        return super.getCount();
    }

    public enum NotebookType {
        UNKNOWN,
        PERSONAL,
        LINKED,
        BUSINESS,
        SINGLE,
        COOPERATION_SPACE_SHARE_NOTE,
        PUBLIC_SHARE
    }

    /**
     * position is the cursor row shown at this cache index; an order of -1 means no manual order,
     * so the row's reminder time is used.
     */
    private static class ReminderEntry {
        int position;
        long order;

        public ReminderEntry(int position) {
            this.position = position;
            this.order = -1L;
        }
    }

    /**
     * A child list with a row index relative to it, or, for a leaf, this list with the unchanged
     * position.
     */
    public class ChildPosition {
        public NoteListCursor helper;
        public int position;

        public ChildPosition(NoteListCursor helper, int position) {
            this.helper = helper;
            this.position = position;
        }
    }

    /**
     * One section: startOffset is its first row in the whole list, itemCount its number of rows,
     * index its place in the groups list, and type 1 for the header insertHeader adds, 0
     * otherwise.
     */
    public class Group2 extends AbstractCursorList.SortableItem {
        public int index;
        public boolean reminderSection;
        public boolean ascending;
        public int startOffset = -1;
        public int itemCount = 0;
        public int rawPosition = 0;
        public int type = 0;
        public String title;

        public Group2(String title, int startOffset, int itemCount) {
            this.title = title;
            this.startOffset = startOffset;
            this.itemCount = itemCount;
        }

        /**
         * Orders by startOffset plus index; a null or non-Group2 argument compares as equal.
         * Example: a group at offset 0 with index 0 against one at offset 3 with index 1 gives -4.
         */
        @Override
        public int compareTo(AbstractCursorList.SortableItem o) {
            AbstractCursorList.SortableItem other = o;
            int result;
            if (other != null && other instanceof Group2) {
                Group2 group = (Group2) other;
                result = startOffset + index - (group.startOffset + group.index);
            } else {
                result = 0;
            }
            return result;
        }

        @Override
        public String toString() {
            return "title=" + title + " startOffset=" + startOffset + " itemCount=" + itemCount
                    + " rawPosition=" + rawPosition + " index=" + index;
        }
    }

    /**
     * privilege holds a SharePrivilege value, -1 until it is set.
     */
    public static class ShareRecipient extends MessagingRecipient {
        public int privilege = -1;

        public ShareRecipient(Contact2 contact) {
            super(contact);
        }

        /**
         * Builds a contact holding only the invitation's display name, then copies the identity id
         * and the privilege value.
         */
        public static ShareRecipient fromInvitation(InvitationInfo invitation) {
            Contact2 contact = new Contact2();
            contact.setName(invitation.getDisplayName());
            ShareRecipient recipient = new ShareRecipient(contact);
            recipient.identityId = invitation.getRecipientIdentityId();
            recipient.privilege = invitation.getPrivilege().getValue();
            return recipient;
        }

        /**
         * Raises privilege by what policy allows: without noShare it becomes FULL_ACCESS;
         * otherwise, when content updates are allowed, any level but FULL_ACCESS becomes
         * MODIFY_NOTE; otherwise any level but FULL_ACCESS or MODIFY_NOTE becomes READ_NOTE.
         * Example: a READ_NOTE recipient under noShare with content updates allowed becomes
         * MODIFY_NOTE, while FULL_ACCESS stays FULL_ACCESS. A null policy changes nothing.
         */
        public void applyPermission(@Nullable Permissions policy) {
            if (policy == null) {
                return;
            }
            SharePrivilege level = SharePrivilege.findByValue(privilege);
            if (!policy.noShare) {
                privilege = SharePrivilege.FULL_ACCESS.getValue();
            } else if (!policy.noUpdateContent && level != SharePrivilege.FULL_ACCESS) {
                privilege = SharePrivilege.MODIFY_NOTE.getValue();
            } else if (level != SharePrivilege.FULL_ACCESS && level != SharePrivilege.MODIFY_NOTE) {
                privilege = SharePrivilege.READ_NOTE.getValue();
            }
        }
    }

    public enum ShareRole {
        NOTEBOOK_SHARE_RECIPIENT,
        NOTEBOOK_SHARE_OWNER,
        SINGLE_SHARE_RECIPIENT,
        SINGLE_SHARE_OWNER
    }

    /**
     * Appends notebook_name and notebook_str_grp after the base columns, at indexes 35 and 36, so
     * the base indexes stay valid.
     */
    public static class NotebookColumns extends NoteColumns {
        public NotebookColumns() {
            String[] base = columns;
            String[] extended = new String[base.length + 2];
            System.arraycopy(base, 0, extended, 0, base.length);
            extended[base.length] = "notebook_name";
            extended[base.length + 1] = "notebook_str_grp";
            columns = extended;
        }
    }

    /**
     * The array order fixes the column index each getter reads: 0 guid, 1 title, 7 usn, 15
     * notebook_guid, 16 content_class, 20 task_due_date, 21 task_complete_date, 22 task_date, 25
     * note_restrictions, 30 snippet. Inserting or reordering names shifts all of them.
     */
    public static class NoteColumns implements Projection {
        protected String[] columns = {"guid", "title", "created", "updated", "latitude", "longitude", "altitude", "usn",
                "author", "city", "country", "source", "source_url", "state", "dirty", "notebook_guid", "content_class",
                "content_length", "content_hash", "cached", "task_due_date", "task_complete_date", "task_date",
                "state_mask", "titleQuality", "note_restrictions", "thumbnail_mime", "resource_count",
                "has_multiple_mime_types", "thumbnail_usn", "snippet", "res_guid", "bit_mask", "source_app",
                "note_mime_types"};

        public String[] getColumns() {
            return columns;
        }
    }

    public interface Projection {}

    /**
     * Constants are stored by ordinal in save and restoreFromId, so inserting or reordering them
     * changes what stored preferences mean. The string is each constant's analytics label, and
     * each date pair shares one label.
     */
    public enum SortOrder {
        BY_TITLE_AZ("sort_title"),
        BY_DATE_CREATED_19("sort_date_created"),
        BY_DATE_CREATED_91("sort_date_created"),
        BY_DATE_UPDATED_19("sort_date_updated"),
        BY_DATE_UPDATED_91("sort_date_updated"),
        BY_NOTEBOOK_AZ("sort_notebook"),
        BY_TASK_DUE_DATE_19("sort_task_due_date"),
        BY_TASK_DATE_19("sort_task_date"),
        BY_REMINDER_DATE_SECTIONS("sort_reminder_date_sections"),
        BY_REMINDER_NOTEBOOK("sort_reminder_notebook"),
        BY_NOTE_SIZE("sort_note_size"),
        BY_RELEVANCE("sort_relevance");

        private String analyaticsLabel;

        SortOrder(String analyaticsLabel) {
            this.analyaticsLabel = analyaticsLabel;
        }

        /**
         * Returns null when BoardType has no group-by query for the order. A non-empty URI in
         * the filter replaces uri, and the constant's name is sent as sort_criteria.
         */
        public static Cursor getGroupByCursor(@NonNull Account2 account, Uri uri, NoteQueryBuilder filter, boolean linked, SortOrder sortOrder) {
            String selection;
            if (filter != null) {
                String uriString = filter.getUri();
                if (!TextUtils.isEmpty(uriString)) {
                    uri = Uri.parse(uriString);
                }
                selection = filter.getSelection();
            } else {
                selection = null;
            }
            // BoardType supplies the GROUP BY expression, the projection and the order; the sort
            // order's name is sent along as sort_criteria.
            BoardType.SortQueryInfo groupByQuery = BoardType.buildSortQuery(linked, sortOrder);
            if (groupByQuery != null) {
                Uri.Builder builder = uri.buildUpon().appendQueryParameter("groupby", groupByQuery.groupBy);
                builder.appendQueryParameter("sort_criteria", sortOrder.toString());
                return account.getNotesProvider().query(builder.build(), groupByQuery.projection, selection, null, groupByQuery.sortOrder);
            }
            return null;
        }

        /**
         * Example: the tag "notes" gives the key "notesSORT_BY".
         */
        public static String getPrefKeyForTag(@NonNull String tag) {
            return tag + "SORT_BY";
        }

        /**
         * Orders that group by notebook, task or reminder get NotebookColumns with the notebook
         * name; the others use the base columns.
         */
        public static Projection getProjection(SortOrder sortOrder) {
            switch (sortOrder) {
                case BY_TITLE_AZ:
                case BY_DATE_CREATED_19:
                case BY_DATE_CREATED_91:
                case BY_DATE_UPDATED_19:
                case BY_DATE_UPDATED_91:
                case BY_NOTE_SIZE:
                case BY_RELEVANCE:
                    return new NoteColumns();
                default:
                    return new NotebookColumns();
            }
        }

        /**
         * A missing preference reads as -1, which no ordinal equals, so fallback is returned.
         */
        public static SortOrder load(@NonNull String tag, @NonNull SortOrder fallback) {
            return restoreFromId(AppPreferences.getAppPreferences(Evernote.getAppContext()).getInt(getPrefKeyForTag(tag), -1), fallback);
        }

        public static SortOrder restoreFromId(int id, @NonNull SortOrder fallback) {
            for (SortOrder sortOrder : values()) {
                if (sortOrder.ordinal() == id) {
                    return sortOrder;
                }
            }
            return fallback;
        }

        /**
         * A null sortOrder removes the key, so a later load returns its fallback.
         */
        public static void save(@NonNull String tag, @Nullable SortOrder sortOrder) {
            SharedPreferences preferences = AppPreferences.getAppPreferences(Evernote.getAppContext());
            if (sortOrder == null) {
                preferences.edit().remove(getPrefKeyForTag(tag)).apply();
            } else {
                preferences.edit().putInt(getPrefKeyForTag(tag), sortOrder.ordinal()).apply();
            }
        }

        public String getAnalyaticsLabel() {
            return analyaticsLabel;
        }
    }
}
