/*
 * Reads one account's notebook lists from its local SQLite database and prepares them for a
 * notebook list screen. Each loader builds its SQL from the static fragments below into a static
 * StringBuilder. It then runs a count query and a list query, most of them inside one transaction,
 * and returns the cursor with per-kind counts in a NotebookQueryResult. Every result row carries
 * nb_type: 1 for the user's own notebooks, 2 for remote notebooks outside the account's business,
 * and 3 for the business's notebooks. When asked, up to three rows with the highest nb_order are
 * put in front of the list through a MergeCursor. NotebookState holds one row's or one screen's UI
 * state and can be written to and read back from a Bundle.
 */
package com.evernote.ui.notebook;

import android.database.Cursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.adapter.ViewUtils;
import com.evernote.client.Account2;
import com.evernote.AppPrefs.TestPrefs;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.ui.TestPreferenceActivity;
import com.evernote.ui.avatar.AvatarEntry;
import com.evernote.util.CrashReporter;
import com.evernote.util.SearchUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.operators.observable.ObservableCreate;

import app.image.LockState;

import logging2.Logger2;

import app.types.NotebookPrivilegeLevel;
import app.types.NotificationLevel;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import io.reactivex.plugins.RxJavaPlugins;

import buildinfo.BuildInfo;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class NotebookQueries {

    protected static final Logger2 LOG = Logger2.forTag(NotebookQueries.class.getSimpleName());

    /**
     * Scratch buffers and argument arrays that every instance shares. Each user clears a builder
     * with setLength(0) before appending, so nothing carries over between calls. queryBuilder,
     * userIdArgs and selectionArgsPair serve loadBusinessNotebooks; searchBuilder and sortBuilder
     * serve both filterNotebooks and filterPersonalOnlyNotebooks.
     */
    private final static StringBuilder queryBuilder = new StringBuilder();
    private final static String[] userIdArgs = new String[1];
    private final static String[] selectionArgsPair = new String[2];

    private final static StringBuilder searchBuilder = new StringBuilder();
    private final static StringBuilder sortBuilder = new StringBuilder();

    /**
     * countBuilder and businessListBuilder serve filterBusinessNotebooks, listBuilder and listArgs
     * serve loadAllNotebooks, and stackBuilder serves getStackNotebooks.
     */
    private final static StringBuilder countBuilder = new StringBuilder();
    private final static StringBuilder businessListBuilder = new StringBuilder();

    private final static StringBuilder listBuilder = new StringBuilder();
    private final static String[] listArgs = new String[1];

    private final static StringBuilder stackBuilder = new StringBuilder();

    /**
     * Computed once, when the class loads, from the build info. It only controls the extra count
     * logging in the filter methods.
     */
    public final static boolean DEBUG_LOGGING = BuildInfo.getInstance(Evernote.getAppContext()).isBusinessBuildVariant() || BuildInfo.getInstance(Evernote.getAppContext()).isPartnerBuild();

    /**
     * The source of the database, the account info and the messaging manager. The account's user
     * id is bound wherever the SQL compares business_id.
     */
    Account2 account;

    public NotebookQueries(@NonNull Account2 account) {
        this.account = account;
    }

    /**
     * Reads column 0 of each row as a user id and adds one AvatarEntry for each id not yet in ret,
     * so the first row for an id wins. Ids whose avatar path is null are dropped. A null or empty
     * cursor adds nothing, and the caller keeps the job of closing the cursor.
     */
    private void addAvatarEntries(Cursor cursor, HashMap<Integer, AvatarEntry> ret, boolean excludeSelf, int selfUserId) {
        if (cursor != null && cursor.moveToFirst()) {
            do {
                int userId = cursor.getInt(0);
                if (!ret.containsKey(userId)) {
                    Account2 account = this.account;
                    AvatarEntry entry = new AvatarEntry();
                    entry.userId = userId;
                    entry.name = account.getMessagingManager().getDisplayName(entry.userId, (String) null);
                    entry.avatarPath = account.getMessagingManager().getAvatarPath(entry.userId);
                    entry.avatarUpdated = account.getMessagingManager().getAvatarUpdated(entry.userId);
                    if (entry.avatarPath != null) {
                        // Skips the user's own id only when excludeSelf is set and the id is
                        // positive. Inside the do-while, continue jumps to the moveToNext() check,
                        // so the loop simply goes on to the next row.
                        if (excludeSelf && entry.userId > 0 && entry.userId == selfUserId) {
                            continue;
                        }
                        ret.put(entry.userId, entry);
                    }
                }
            } while (cursor.moveToNext());
        }
    }

    /**
     * Fills stackCounts (stack name to notebook count), stackCount (the number of stacks) and
     * stackTotal (the sum). Example: stacks A with 2 notebooks and B with 3 give stackCount 2,
     * stackTotal 5 and {A=2, B=3}. The counters are incremented, not assigned, so result must be
     * fresh. With no stacked notebooks, stackCounts stays null.
     */
    private void loadStackCounts(NotebookQueryResult result, SQLiteDatabase localDb, boolean isBusiness) throws Exception {
        Cursor c = null;
        if (result == null || localDb == null) {
            LOG.debug("null arguments, returning", null);
            return;
        }
        try {
            // Business lists count only remote_notebooks. When the account info reports
            // hasBusinessIdOnly, the query has no business filter. Otherwise it keeps the rows
            // whose business_id equals the user id. Personal and mixed lists use allStackCountSql,
            // which adds personal and remote counts per stack.
            if (isBusiness) {
                if (account.getAccountInfo().hasBusinessIdOnly()) {
                    c = localDb.rawQuery(remoteStackCountSql, null);
                } else {
                    c = localDb.rawQuery(remoteStackCountBusinessSql, new String[]{String.valueOf(account.getAccountInfo().getUserId())});
                }
            } else {
                c = localDb.rawQuery(allStackCountSql, null);
            }
            // A null cursor is an error here: the exception reaches the caller, while the finally
            // block still closes whatever was opened.
            if (c == null) {
                throw new RuntimeException("could not get count");
            } else {
                if (c.moveToFirst()) {
                    if (c.getCount() > 0) {
                        result.stackCounts = new HashMap<>();
                        do {
                            result.stackCount++;
                            int count = c.getInt(0);
                            result.stackTotal += count;
                            result.stackCounts.put(c.getString(1), count);
                        } while (c.moveToNext());
                    }
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    private final static long presenceWindowMillis = TimeUnit.HOURS.toMillis(1);
    private final static long increasedPresenceWindowMillis = TimeUnit.HOURS.toMillis(48);
    /**
     * Returns the window in which note edits count as recent presence: 1 hour, or 48 hours while
     * the test preference is on. loadRecentEditors uses the same choice for its cutoff.
     */
    public static long getPresenceWindowMillis() {
        return TestPrefs.increaseNotebookPresenceWindow.getValue() ? increasedPresenceWindowMillis : presenceWindowMillis;
    }

    /**
     * A mutable holder for a notebook row or a list screen: identity, filter and sort settings,
     * scroll and refresh state, plus the row flags the adapter reads. Only keys "1" to "30"
     * survive a Bundle round trip.
     */
    public static class NotebookState {
        public int id;
        public String guid;
        public String name;
        public String linkedGuid;
        public boolean isLinked;
        public String query;
        public int sortMode;
        public boolean showStacks;
        public boolean showBusiness;
        public boolean showPersonal;
        public boolean showShared;
        public boolean expanded;
        public int scrollPosition;
        public boolean refreshing;
        @NonNull
        public NotebookPrivilegeLevel accessLevel = NotebookPrivilegeLevel.NONE;
        public int totalCount;
        public boolean isSelected;
        public boolean showHidden;
        @NonNull
        public NotificationLevel reminderMode = NotificationLevel.NONE;
        public int secondaryId;
        public boolean syncEnabled;
        public long timestamp;
        public boolean stale;
        public long lastSyncTime;
        public boolean isPending;
        public Disposable subscription;
        public String label;
        public String subtitle;
        public int lockState = LockState.NO_LOCK.getValue();
        /** A business notebook. */
        public boolean isBusiness;
        /** The stack the notebook (or the stack row) belongs to, or null. */
        public String stack;
        /** The guid of the workspace the notebook belongs to, when known (sent along when the notebook is saved). */
        public String workspace;
        /** The notebook's permission bits (NotebookRestrictionsUtil.toInt; -1 allows all). */
        public int restrictions = -1;
        public boolean inStack;
        public boolean isStackHeader;
        /** A stack row of the first list (not of the business list). */
        public boolean inPrimaryList;
        /** The number of notebooks of the stack row. */
        public Integer stackSize;
        /** NotebookListAdapter's layout code of the row view that carries this state as tag. */
        public int viewType;
        /** Non-zero: the row view was made for one filter pass and is never recycled. */
        public int temporaryFlag;
        /** The offline download progress shown on the row while it runs. */
        public Disposable offlineProgress;
        /** The guid of the notebook's share (the shared notebook), or null. */
        public String sharedGuid;
        /** A notebook of the user's own (not linked). */
        public boolean isPersonal;
        /** The notebook row has child rows (notes of a stack, a shared notebook's members). */
        public boolean hasChildren;
        /** The user has a share privilege on the notebook. */
        public boolean hasSharedPrivilege;
        /** The notebook's place in a user-sorted list. */
        public long order;
        /** The notebook is shared with others (by the user or with the user). */
        public boolean shared;
        /** Local changes wait for the next sync. */
        public boolean dirty;
        /** The update sequence number of the notebook at the last sync. */
        public int usn;
        /** The notebook's size in bytes. */
        public long size;
        /** The business the notebook belongs to, or null. */
        public String businessId;
        /** The notebook's flag bits (column flags of the notebook row). */
        public int flags;
        /** The row stands in the recent notebooks at the head of a merged list (not in the full list). */
        public boolean isRecent;
        /** The notebook is kept offline (column offline; for a remote notebook, sync mode ALL). */
        public boolean isSubscribed;
        /** The offline copy is complete (column downloaded). */
        public boolean offlineReady;
        /** When a note of the notebook last changed (ms; column last_note_change_date), 0 if none. */
        public long lastUpdated;
        /** The owner (contact or user name) of a remote notebook, null for the user's own. */
        public String ownerName;
        /** Shared: a remote notebook shared with the user, or one of the user's own that is published or shared. */
        public boolean isShared;

        /**
         * Rebuilds a state from the keys that writeTo writes. It returns null when key "1" (id) is
         * missing or 0, or when key "20" (secondaryId) is 0. Fields without a key, such as stale,
         * inStack or isRecent, keep their declared defaults.
         */
        public static NotebookState fromBundle(Bundle b) {
            int id = b.getInt("1", 0);
            if (id == 0) {
                return null;
            }

            NotebookState thiz = new NotebookState();
            thiz.id = id;
            thiz.guid = b.getString("2");
            thiz.name = b.getString("3");
            thiz.linkedGuid = b.getString("4");

            thiz.isLinked = b.getBoolean("5");
            thiz.query = b.getString("6");
            thiz.sortMode = b.getInt("7");
            thiz.showStacks = b.getBoolean("8");

            thiz.showBusiness = b.getBoolean("9");
            thiz.showPersonal = b.getBoolean("10");
            thiz.showShared = b.getBoolean("11");
            thiz.expanded = b.getBoolean("12");

            thiz.scrollPosition = b.getInt("13");
            thiz.refreshing = b.getBoolean("14");

            // Unknown or missing privilege values map to NONE, because the field is declared
            // @NonNull.
            NotebookPrivilegeLevel accessLevel = NotebookPrivilegeLevel.Companion.fromValue(b.getInt("15"));
            if (accessLevel == null) {
                accessLevel = NotebookPrivilegeLevel.NONE;
            }
            thiz.accessLevel = accessLevel;
            thiz.totalCount = b.getInt("16");
            thiz.isSelected = b.getBoolean("17");
            thiz.showHidden = b.getBoolean("18");
            NotificationLevel reminderMode = NotificationLevel.Companion.fromValue(b.getInt("19"));
            if (reminderMode == null) {
                thiz.reminderMode = NotificationLevel.NONE;
            } else {
                thiz.reminderMode = reminderMode;
            }
            thiz.timestamp = b.getLong("22");
            // This check runs after most fields have been read. A state written with secondaryId 0
            // therefore never comes back, even if its id is set.
            thiz.secondaryId = b.getInt("20", 0);
            if (thiz.secondaryId == 0) {
                return null;
            }
            thiz.syncEnabled = b.getBoolean("21");
            thiz.lastSyncTime = b.getLong("23");
            thiz.isPending = b.getBoolean("24");

            thiz.label = b.getString("25");
            thiz.subtitle = b.getString("26");
            thiz.lockState = b.getInt("27");
            thiz.isBusiness = b.getBoolean("28");
            thiz.stack = b.getString("29");
            // The default of -1 matches the field's initial value when the key is absent.
            thiz.restrictions = b.getInt("30", -1);

            return thiz;
        }

        /**
         * Copies every field except subscription and offlineProgress, so resetting the copy never
         * disposes the original's subscription.
         */
        @Override
        public NotebookState clone() {
            // The copy starts as a fresh instance, so fields not assigned below keep their
            // declared defaults. These are workspace, sharedGuid, isPersonal, hasChildren,
            // hasSharedPrivilege, order, shared, dirty, usn, size, businessId and flags, as well
            // as the two Disposables.
            NotebookState thiz = new NotebookState();
            thiz.id = id;
            thiz.guid = guid;
            thiz.name = name;
            thiz.linkedGuid = linkedGuid;
            thiz.isLinked = isLinked;
            thiz.query = query;
            thiz.sortMode = sortMode;
            thiz.showStacks = showStacks;
            thiz.showBusiness = showBusiness;
            thiz.showPersonal = showPersonal;
            thiz.showShared = showShared;
            thiz.expanded = expanded;
            thiz.scrollPosition = scrollPosition;
            thiz.refreshing = refreshing;
            thiz.accessLevel = accessLevel;
            thiz.totalCount = totalCount;
            thiz.isSelected = isSelected;
            thiz.showHidden = showHidden;
            thiz.reminderMode = reminderMode;
            thiz.secondaryId = secondaryId;
            thiz.syncEnabled = syncEnabled;
            thiz.timestamp = timestamp;
            thiz.stale = stale;
            thiz.lastSyncTime = lastSyncTime;
            thiz.isPending = isPending;

            thiz.label = label;
            thiz.subtitle = subtitle;
            thiz.lockState = lockState;
            thiz.isBusiness = isBusiness;
            thiz.stack = stack;
            thiz.restrictions = restrictions;
            thiz.inStack = inStack;
            thiz.isStackHeader = isStackHeader;
            thiz.inPrimaryList = inPrimaryList;
            thiz.stackSize = stackSize;
            thiz.viewType = viewType;
            thiz.temporaryFlag = temporaryFlag;
            thiz.isRecent = isRecent;
            thiz.isSubscribed = isSubscribed;
            thiz.offlineReady = offlineReady;
            thiz.lastUpdated = lastUpdated;
            thiz.ownerName = ownerName;
            thiz.isShared = isShared;

            return thiz;
        }

        /**
         * Clears the content of the state so the holder can be reused for another row. id,
         * sortMode, secondaryId, restrictions, viewType and temporaryFlag are left as they are.
         */
        void reset() {
            guid = null;
            name = null;
            linkedGuid = null;
            isLinked = false;
            query = null;
            showStacks = false;
            showBusiness = false;
            showPersonal = false;
            showShared = false;
            expanded = false;
            stale = false;
            scrollPosition = 0;
            refreshing = false;
            accessLevel = NotebookPrivilegeLevel.NONE;
            totalCount = 0;
            isSelected = false;
            showHidden = false;
            reminderMode = NotificationLevel.NONE;
            syncEnabled = false;
            timestamp = 0;
            // After a reset, lastSyncTime is -1, while a newly built instance holds 0.
            lastSyncTime = -1;
            isPending = false;
            // Disposes a live subscription but leaves the reference in the field. A later
            // isDisposed() check on that reference therefore reports true.
            if (subscription != null && !subscription.isDisposed()) {
                subscription.dispose();
            }
            label = null;
            subtitle = null;
            lockState = LockState.NO_LOCK.getValue();
            isBusiness = false;
            stack = null;
            inStack = false;
            isStackHeader = false;
            inPrimaryList = false;
            stackSize = null;
            isRecent = false;
            isSubscribed = false;
            offlineReady = false;
            lastUpdated = 0;
            ownerName = null;
            isShared = false;
        }

        /**
         * Writes the fields under numbered keys that mirror fromBundle. stale and every field
         * declared after restrictions are not written. accessLevel and reminderMode are stored as
         * their int values.
         */
        public void writeTo(Bundle b) {
            b.putInt("1", id);
            b.putString("2", guid);
            b.putString("3", name);
            b.putString("4", linkedGuid);
            b.putBoolean("5", isLinked);
            b.putString("6", query);
            b.putInt("7", sortMode);
            b.putBoolean("8", showStacks);
            b.putBoolean("9", showBusiness);
            b.putBoolean("10", showPersonal);
            b.putBoolean("11", showShared);
            b.putBoolean("12", expanded);
            b.putInt("13", scrollPosition);
            b.putBoolean("14", refreshing);
            b.putInt("15", accessLevel.getValue());
            b.putInt("16", totalCount);
            b.putBoolean("17", isSelected);
            b.putBoolean("18", showHidden);
            b.putInt("19", reminderMode.getValue());
            b.putInt("20", secondaryId);
            b.putBoolean("21", syncEnabled);
            b.putLong("22", timestamp);
            b.putLong("23", lastSyncTime);
            b.putBoolean("24", isPending);
            b.putString("25", label);
            b.putString("26", subtitle);
            b.putInt("27", lockState);
            b.putBoolean("28", isBusiness);
            b.putString("29", stack);
            b.putInt("30", restrictions);
        }
    }

    /**
     * The outcome of one load. count includes any merged recent rows. The per-kind counts come
     * from the count queries, or from counting cursor rows in getStackNotebooks. cursor is null
     * when nothing matched. Otherwise the caller owns it and must close it.
     */
    public static class NotebookQueryResult {
        protected int count;
        //merged is true when cursor is a MergeCursor (recent notebooks have been added to the beginning)
        public boolean merged;
        public int personalCount;
        public int sharedCount;
        public int businessCount;
        public int stackCount;
        public int stackTotal;
        public Cursor cursor;
        public HashMap<String, Integer> stackCounts;

        public int getCount() {
            return count;
        }

        /**
         * Compares against count - 1. With count 12, position 11 is the last, and with count 0 no
         * valid position matches.
         */
        public boolean isLastPosition(int position) {
            return position == count - 0 - 1;
        }

        /**
         * With a merged head, cursor positions 0, 1 and 2 are treated as the recent rows.
         */
        public boolean isInMergedHead(int position) {
            return merged && position >= 0 && position < 3;
        }

        /**
         * Whether the row at this cursor position is a linked (shared or business) notebook: the
         * rows after the merged recent head list personal notebooks first, then the others.
         */
        public boolean getRowExtra(int position) {
            // Example: merged with personalCount 5, position 7 maps to row 4 and gives false,
            // while position 8 maps to row 5 and gives true. Without a merge, the position is used
            // directly.
            int row = merged ? position - 3 : position;
            return row >= personalCount;
        }
    }

    /**
     * One notebook row as read by NotebookUtil.readNotebookInfo.
     */
    public static class NotebookItem {
        public String mNotebookGuid;
        public String mNotebookName;
        public boolean mIsLinked;
        public int mLockState = LockState.NO_LOCK.getValue();
    }

    /**
     * Exists only to be passed to CrashReporter. loadAllNotebooks puts the summed row count in its
     * message when the list cursor is null.
     */
    private static class CountException extends Exception {
        public CountException(String detailMessage) {
            super(detailMessage);
        }
    }

    /**
     * Also exists only for CrashReporter. loadBusinessNotebooks puts the user id in its message
     * when the list query returns a null cursor.
     */
    private static class NullCursorException extends Exception {
        public NullCursorException(String detailMessage) {
            super(detailMessage);
        }
    }

    /**
     * ANDs a notebook's permissions with the notebook_restrictions of the workspace it is linked
     * to. IFNULL with -1 keeps every bit when no workspace row or no restriction value is found.
     * permissionsFor replaces %NAME% with a table alias.
     */
    private static final String permissionsTemplate = "(%NAME%.permissions & " + "IFNULL((" + "SELECT notebook_restrictions " + "FROM (" + "SELECT notebook_guid, workspace_guid " + "FROM workspaces_to_notebook " + "WHERE notebook_guid = %NAME%.guid" + ") wtn " + "LEFT JOIN workspaces wsp " + "on wsp.guid = wtn.workspace_guid)" + ", -1))";

    /**
     * The same mask without a table prefix, placed inline in the remote notebook selects.
     */
    private static final String permissionsColumn = "(permissions & IFNULL((SELECT notebook_restrictions FROM (SELECT notebook_guid, workspace_guid FROM workspaces_to_notebook WHERE notebook_guid = guid) wtn LEFT JOIN workspaces wsp on wsp.guid = wtn.workspace_guid), -1))";

    /**
     * Builds the three stack sort keys. An unstacked remote notebook uses its own share_name and
     * name groups, so under stackSortOrder it sorts among the stacks by its own name.
     */
    private static final String remoteStackColumns = " CASE when stack IS NULL THEN share_name ELSE stack END as stacksort, CASE when stack IS NULL THEN name_string_group ELSE stack_string_group END as stackstringgroup, CASE when stack IS NULL THEN name_num_val ELSE stack_num_val END as stacknumval,";

    /**
     * The personal form of the same keys, using name in place of share_name.
     */
    private static final String personalStackColumns = " CASE when stack IS NULL THEN name ELSE stack END as stacksort, CASE when stack IS NULL THEN name_string_group ELSE stack_string_group END as stackstringgroup, CASE when stack IS NULL THEN name_num_val ELSE stack_num_val END as stacknumval,";

    /**
     * A correlated subquery on the lnb alias, so it only works inside a select FROM
     * remote_notebooks lnb.
     */
    private static final String workspaceGuidColumn = " (SELECT workspace_guid FROM workspaces_to_notebook WHERE notebook_guid = lnb.notebook_guid)";

    // order used when notebooks are grouped by stack and sorted by name
    private static final String stackSortOrder = "stackstringgroup COLLATE LOCALIZED ASC, stacknumval COLLATE LOCALIZED ASC, UPPER (stacksort) COLLATE LOCALIZED ASC, strgrp COLLATE LOCALIZED ASC, namenumval ASC, UPPER (nbname) COLLATE LOCALIZED ASC";

    /**
     * One argument. Every caller shown binds it to the account's user id as a string.
     */
    private static final String countBusinessSql =
            "SELECT COUNT(*) FROM remote_notebooks WHERE business_id=?"
                    + " AND business_id IS NOT NULL";

    /**
     * Two arguments: the id, then the LIKE pattern. In SQL, ESCAPE '\\' becomes a single
     * backslash, which lets a backslash in the pattern escape % and _.
     */
    private static final String countBusinessFilteredSql =
            "SELECT COUNT(*) FROM remote_notebooks WHERE (business_id=?"
                    + " AND business_id IS NOT NULL) " + " AND " + "share_name"
                    + " LIKE ? ESCAPE '\\'";

    /**
     * Selects the business's remote notebooks as nb_type 3, leaving out notebooks that back a
     * workspace. Its 27 columns line up by position with the personal and shared selects, so UNION
     * ALL works. offline is 1 only when sync_mode equals the ALL privilege value. One argument:
     * the id.
     */
    private static final String businessOrderPrefix = "SELECT 3 as nb_type,share_name AS  nbname,guid,note_count AS ncount, contact AS uname,sync_mode,"
            + permissionsColumn + " AS permissions,"
            + "linked_update_count,notebook_guid,dirty,stack, CASE WHEN sync_mode="
            + NotebookPrivilegeLevel.ALL.getValue()
            + " THEN 1 ELSE 0 END AS offline,published_to_business, 0 as share_nb_ids, 0 as business_id,"
            + "nb_order,subscription_settings,name_string_group as strgrp,name_num_val as namenumval,"
            + remoteStackColumns
            + " (SELECT MAX(updated)  FROM linked_notes WHERE linked_notebook_guid= lnb.guid) AS last_note_change_date,  -1 AS size,"
            + workspaceGuidColumn
            + " AS workspace_guid, downloaded,0 AS locked FROM remote_notebooks lnb WHERE business_id=? AND business_id IS NOT NULL AND "
            + "notebook_guid NOT IN (SELECT backing_notebook_guid FROM workspaces)";

    /**
     * Callers append an order from orderBy or stackSortOrder.
     */
    private static final String businessSnippetPrefix = businessOrderPrefix + " ORDER BY ";

    /**
     * The filtered form of the business select. It takes the id first and then the name pattern.
     */
    private static final String filteredBusinessBase = "SELECT 3 as nb_type,share_name AS  nbname,guid,note_count AS ncount, contact AS uname,sync_mode,"
            + permissionsColumn + " AS permissions,"
            + "linked_update_count,notebook_guid,dirty,stack, CASE WHEN sync_mode="
            + NotebookPrivilegeLevel.ALL.getValue()
            + " THEN 1 ELSE 0 END AS offline,published_to_business, 0 as share_nb_ids, 0 as business_id,nb_order,"
            + "subscription_settings,name_string_group as strgrp,name_num_val as namenumval,"
            + remoteStackColumns
            + " (SELECT MAX(updated)  FROM linked_notes WHERE linked_notebook_guid= lnb.guid) AS last_note_change_date, -1 AS size,"
            + workspaceGuidColumn
            + " AS workspace_guid, downloaded,0 AS locked FROM remote_notebooks lnb WHERE (business_id=? AND business_id IS NOT NULL ) AND "
            + "share_name LIKE ?  ESCAPE '\\' AND notebook_guid NOT IN (SELECT backing_notebook_guid FROM workspaces)";

    /**
     * The leading " )" closes the "SELECT * from ( " that sharedByNameQuery opens. This lets ORDER
     * BY sort the whole union, so the fragment is only valid after that query.
     */
    private static final String filteredBusinessOrderPrefix = filteredBusinessBase + " ) ORDER BY ";

    /**
     * The three business rows with the highest nb_order, used as the recent head. It binds the
     * same id as the main list.
     */
    private static final String businessRecentSql =
            businessOrderPrefix + " ORDER BY nb_order DESC LIMIT 3";

    /**
     * The personal column list, ending in "AND " so the caller must append a condition. deleted =
     * 0 keeps removed notebooks out.
     */
    private static final String personalSelectPrefix = "SELECT 1 as nb_type,name as nbname,guid,note_count AS ncount, NULL as uname,0 AS sync_mode,0 AS permissions,0 AS usn,NULL AS notebook_guid,dirty,stack,offline,published,shared_notebook_ids,0 AS business_id ,nb_order AS nb_order,0 AS subscription_settings,name_string_group as strgrp,name_num_val as namenumval,"
            + personalStackColumns
            + " (SELECT MAX(updated) FROM notes WHERE notebook_guid= nb.guid) AS last_note_change_date, size, NULL as workspace_guid,downloaded,locked FROM notebooks nb  WHERE deleted= 0 AND ";

    /**
     * Leaves out cooperation spaces, the notebooks that getCooperationSpaceNotebookGuid looks up.
     */
    private static final String personalBase = personalSelectPrefix + "is_cooperation_space= 0";

    /**
     * Also leaves out notebooks whose locked column equals the LOCKED state value.
     */
    private static final String personalUnlocked = personalBase + " AND locked!= " + LockState.LOCKED.getValue();

    /**
     * Remote notebooks outside the account's business (business_id null or different from the id
     * argument), as nb_type 2. uname falls back to user_name when contact is null.
     */
    private static final String sharedQuery = "SELECT 2 as nb_type,share_name as nbname,guid,note_count AS ncount, CASE WHEN contact IS NOT NULL THEN contact ELSE user_name END AS uname, sync_mode,"
            + permissionsColumn + " AS permissions,"
            + "linked_update_count,notebook_guid,dirty,stack, CASE WHEN sync_mode="
            + NotebookPrivilegeLevel.ALL.getValue()
            + " THEN 1 ELSE 0 END AS offline,0 AS published,NULL AS shared_notebook_ids,"
            + "business_id,nb_order AS nb_order, subscription_settings,name_string_group as strgrp,name_num_val as namenumval,"
            + remoteStackColumns
            + " (SELECT MAX(updated) FROM linked_notes WHERE linked_notebook_guid= lnb.guid) AS last_note_change_date, -1 AS size, "
            + workspaceGuidColumn
            + " AS workspace_guid, downloaded,0 AS locked FROM remote_notebooks lnb WHERE business_id IS NULL OR business_id!= ?";

    /**
     * Wrapping the union in SELECT * lets a trailing ORDER BY sort every row by the shared
     * aliases. A UNION takes its column names from its first select, so here the eighth column is
     * named usn.
     */
    private static final String allQuery = "SELECT * from (" + personalBase + " UNION ALL " + sharedQuery + ")";

    private static final String allUnlockedQuery = "SELECT * from (" + personalUnlocked + " UNION ALL " + sharedQuery + ")";

    /**
     * Has no placeholder, which is why the personal-only paths pass null arguments.
     */
    private static final String countPersonalSql = "SELECT count(*)  FROM notebooks WHERE deleted= 0 AND is_cooperation_space= 0";

    private static final String countPersonalUnlockedSql = countPersonalSql + " AND locked!= " + LockState.LOCKED.getValue();

    /**
     * Returns two single-count rows: the personal count first, then the remote non-business count.
     * loadAllNotebooks reads the first row as personalCount and the second as sharedCount.
     */
    private static final String countAllSql = countPersonalSql + " UNION ALL SELECT count(*)  FROM remote_notebooks WHERE business_id IS NULL OR business_id!= ?";

    private static final String countAllUnlockedSql = countPersonalUnlockedSql + " UNION ALL SELECT count(*)  FROM remote_notebooks WHERE business_id IS NULL OR business_id!= ?";

    /**
     * One argument, the name pattern.
     */
    private static final String countPersonalByNameSql = "SELECT count(*)  FROM notebooks WHERE deleted= 0 AND name LIKE ? ESCAPE '\\' AND is_cooperation_space= 0";

    private static final String countPersonalByNameUnlockedSql = countPersonalByNameSql + " AND locked!= " + LockState.LOCKED.getValue();

    /**
     * Arguments in order: pattern, id, pattern. filterNotebooks reads the first row as the
     * personal count and the second as the shared count.
     */
    private static final String countAllByNameSql = countPersonalByNameSql + " UNION ALL SELECT count(*)  FROM remote_notebooks WHERE (business_id IS NULL OR business_id!= ?) AND share_name LIKE ? ESCAPE '\\'";

    /**
     * One argument, the pattern. It is shared by filterPersonalOnlyNotebooks and, through
     * sharedByNameQuery, by filterNotebooks.
     */
    private static final String personalByNameQuery = personalSelectPrefix + "name LIKE ? ESCAPE '\\' AND is_cooperation_space= 0";

    private static final String personalByNameUnlockedQuery = personalByNameQuery + " AND locked!= " + LockState.LOCKED.getValue();

    /**
     * Opens "SELECT * from ( " and leaves it unclosed. filterNotebooks closes it with " ) ORDER
     * BY" or through filteredBusinessOrderPrefix. Arguments: pattern (personal), then pattern and
     * id (shared). Here offline is a constant 0, unlike sharedQuery.
     */
    private static final String sharedByNameQuery = "SELECT * from ( " + personalByNameQuery
            + " UNION ALL SELECT 2 as nb_type,share_name as nbname,guid,note_count AS ncount, CASE WHEN contact IS NOT NULL THEN contact ELSE user_name END AS uname, sync_mode,"
            + permissionsColumn + " AS permissions,"
            + "linked_update_count,notebook_guid,dirty,stack,0 AS offline,0 AS published,NULL AS shared_notebook_ids,"
            + "business_id,nb_order AS nb_order, subscription_settings,name_string_group as strgrp,name_num_val as namenumval,"
            + remoteStackColumns
            + " (SELECT MAX(updated) FROM linked_notes WHERE linked_notebook_guid= lnb.guid) AS last_note_change_date,  -1 AS size, "
            + workspaceGuidColumn
            + " AS workspace_guid, downloaded,0 AS locked FROM remote_notebooks lnb WHERE "
            + "share_name LIKE ? ESCAPE '\\' AND (business_id IS NULL OR business_id!= ?) ";

    /**
     * The recent-head variants. Each keeps the three rows with the highest nb_order from the
     * matching list query and takes the same arguments as that list.
     */
    private static final String personalRecentSql = personalBase + " ORDER BY nb_order DESC LIMIT 3";

    private static final String personalUnlockedRecentSql = personalUnlocked + " ORDER BY nb_order DESC LIMIT 3";

    private static final String allRecentSql = allQuery + " ORDER BY nb_order DESC LIMIT 3";

    private static final String allUnlockedRecentSql = allUnlockedQuery + " ORDER BY nb_order DESC LIMIT 3";

    /**
     * The business select followed by the shared one, so the id is bound twice. Because the
     * business select comes first, the eighth column is named linked_update_count.
     */
    private static final String unifiedBusinessOrderPrefix = "SELECT * from (" + businessOrderPrefix + " UNION ALL " + sharedQuery + ")  ORDER BY ";

    /**
     * Column 0 is the count and column 1 is the stack name, which is the order loadStackCounts
     * reads them in.
     */
    private static final String remoteStackCountSql = "SELECT count(*) AS total, stack FROM remote_notebooks WHERE stack IS NOT NULL GROUP BY stack";

    private static final String remoteStackCountBusinessSql = "SELECT count(*) AS total, stack FROM remote_notebooks WHERE stack IS NOT NULL AND business_id=?GROUP BY stack";

    /**
     * Adds personal and remote counts per stack name. Example: stack A with 2 personal and 1
     * remote notebook yields (3, A).
     */
    private static final String allStackCountSql = "SELECT sum(total), stack FROM (SELECT count(*) AS total, stack FROM notebooks WHERE stack IS NOT NULL GROUP BY stack UNION ALL SELECT count(*) AS total, stack FROM remote_notebooks WHERE stack IS NOT NULL GROUP BY stack) GROUP BY stack";

    /**
     * All notebooks in one stack whose name matches. Arguments: stack, pattern, id, stack,
     * pattern. A remote row is nb_type 3 when its business_id equals the id, and 2 otherwise. The
     * outer SELECT lets getStackNotebooks append a WHERE on nb_type and an ORDER BY.
     */
    private static final String stackNotebooksSql = "SELECT * FROM (SELECT 1 as nb_type,name as nbname,guid,note_count AS ncount, NULL as uname,0 AS sync_mode,0 AS permissions,0 AS usn,NULL AS notebook_guid,dirty,stack,offline,published,shared_notebook_ids,0 AS business_id ,nb_order AS nb_order,0 AS subscription_settings,NULL AS stacksort,NULL AS stackstringgroup,NULL AS stacknumval,name_string_group as strgrp,name_num_val as namenumval, (SELECT MAX(updated) FROM notes WHERE notebook_guid= nb.guid) AS last_note_change_date, size, NULL as workspace_guid,downloaded,locked FROM notebooks nb  WHERE stack=?  AND name LIKE ? ESCAPE '\\'  AND is_cooperation_space= 0 UNION ALL SELECT CASE WHEN business_id =? THEN 3 ELSE 2 END as nb_type,share_name as nbname,guid,note_count AS ncount, CASE WHEN contact IS NOT NULL THEN contact ELSE user_name END AS uname, sync_mode,"
            + permissionsColumn + " AS permissions,"
            + "linked_update_count,notebook_guid,dirty,stack,0 AS offline,0 AS published,NULL AS shared_notebook_ids,"
            + "business_id,nb_order AS nb_order, subscription_settings,"
            + remoteStackColumns
            + "name_string_group as strgrp,name_num_val as namenumval, (SELECT MAX(updated)  FROM linked_notes WHERE linked_notebook_guid= lnb.guid) AS last_note_change_date,  -1 AS size, "
            + workspaceGuidColumn
            + " AS workspace_guid, downloaded,0 AS locked FROM remote_notebooks lnb  WHERE stack=?  AND share_name LIKE ?  ESCAPE '\\' )";

    /**
     * Binds the guid twice. Column 0 (total_size) sums the content length of active notes plus the
     * lengths of their resources. size counts only the cached part. Example: content 100 (40
     * cached) and resources 500 (200 cached) give 600 and 240.
     */
    private static final String notebookSizeSql = "SELECT sum(total_size) AS total_size, sum(size) AS size, notebook_guid AS guid FROM (SELECT sum(content_length) AS total_size, sum(CASE WHEN cached=1 THEN content_length ELSE 0 END) AS size, notebook_guid FROM notes WHERE is_active=1 AND notebook_guid=? GROUP BY notebook_guid UNION ALL SELECT sum(length) AS total_size, sum(CASE WHEN resources.cached=1 THEN length ELSE 0 END) AS size, notebook_guid FROM notes INNER JOIN resources ON resources.note_guid=notes.guid WHERE notes.is_active=1 AND notebook_guid=? GROUP BY notebook_guid) a1 GROUP BY notebook_guid";

    /**
     * The linked form of the same sums. Resources are joined on both the note guid and the linked
     * notebook guid.
     */
    private static final String linkedNotebookSizeSql = "SELECT sum(total_size) AS total_size, sum(size) AS size, linked_notebook_guid AS guid FROM (SELECT sum(content_length) AS total_size, sum(CASE WHEN cached=1 THEN content_length ELSE 0 END) AS size, linked_notebook_guid FROM linked_notes WHERE is_active=1 AND linked_notebook_guid=? GROUP BY linked_notebook_guid UNION ALL SELECT sum(length) AS total_size, sum(CASE WHEN linked_resources.cached=1 THEN length ELSE 0 END) AS size, linked_notes.linked_notebook_guid FROM linked_notes INNER JOIN linked_resources ON linked_resources.note_guid=linked_notes.guid AND linked_resources.linked_notebook_guid=linked_notes.linked_notebook_guid WHERE linked_notes.is_active=1 AND linked_notes.linked_notebook_guid=? GROUP BY linked_notes.linked_notebook_guid) a1 GROUP BY linked_notebook_guid";

    /**
     * Arguments: guid, cutoff, guid, cutoff. It finds the positive last_editor_id values of notes
     * updated after the cutoff in both tables. UNION drops identical (editor, updated) pairs, and
     * the results are sorted newest first, at most 10.
     */
    private static final String recentEditorsSql = "SELECT distinct last_editor_id,updated FROM linked_notes WHERE linked_notebook_guid=? AND updated> ?  AND last_editor_id> 0  UNION  SELECT distinct last_editor_id,updated FROM notes WHERE notebook_guid=? AND updated> ?  AND last_editor_id> 0  ORDER BY 2 DESC LIMIT 10";

    /**
     * Arguments: cutoff, then guid. Yields the remote notebook's user_id when one of its notes
     * updated after the cutoff has creator_id or last_editor_id 0.
     */
    private static final String recentEditorsLinkedSql = "SELECT DISTINCT remote_notebooks.user_id FROM linked_notes,remote_notebooks WHERE linked_notes.linked_notebook_guid = remote_notebooks.guid AND (linked_notes.creator_id = 0 OR linked_notes.last_editor_id = 0) AND linked_notes.updated> ? AND remote_notebooks.guid= ? ORDER BY linked_notes.updated LIMIT 10";

    /**
     * Maps a sort type from 1 to 7 to an ORDER BY body over the union's aliases, and any other
     * value throws. Type 6 lists personal (1), then shared (2), then business (3), with names
     * ascending within each. Type 7 reverses the type order.
     */
    private static String orderBy(int sortType) {
        switch (sortType) {
            case 1:
                return "strgrp COLLATE LOCALIZED ASC, namenumval ASC, UPPER (nbname) COLLATE LOCALIZED ASC";
            case 2:
                return "ncount DESC";
            case 3:
                return "uname COLLATE LOCALIZED ASC";
            case 4:
                return "last_note_change_date DESC";
            case 5:
                return "offline DESC";
            case 6:
                return "nb_type ASC , nbname ASC ";
            case 7:
                return "nb_type DESC , nbname ASC ";
        }

        throw new RuntimeException("invalid sort filter");
    }

    /**
     * Loads the business notebooks, optionally unioned with the shared ones, sorted by sortType.
     * The list query runs inside one transaction together with the optional stack counts. On
     * success, the cursor's ownership passes to the caller through the result.
     */
    public synchronized NotebookQueryResult loadBusinessNotebooks(int sortType, boolean includeRecent, boolean byStack, boolean includeShared) throws Exception {
        String userId = String.valueOf(account.getAccountInfo().getUserId());
        userIdArgs[0] = userId;
        // The pair is needed only for the unified query with two id placeholders. Otherwise the
        // single-element userIdArgs is bound.
        if (includeShared) {
            selectionArgsPair[0] = userId;
            selectionArgsPair[1] = userId;
        }

        NotebookQueryResult ret = new NotebookQueryResult();

        SQLiteDatabase localDb = account.getDatabase().getWritableDatabase();
        StringBuilder snippet = queryBuilder;
        snippet.setLength(0);
        snippet.append(includeShared ? unifiedBusinessOrderPrefix : businessSnippetPrefix);
        // Stack grouping applies only to sort type 1 (by name). Every other type uses the plain
        // orderBy body.
        if (byStack && sortType == 1) {
            snippet.append(stackSortOrder);
        } else {
            snippet.append(orderBy(sortType));
        }

        Cursor c = null;
        try {
            localDb.beginTransaction();
            if (byStack && sortType == 1) {
                loadStackCounts(ret, localDb, true);
            }
            c = localDb.rawQuery(snippet.toString(), includeShared ? selectionArgsPair : userIdArgs);
            if (c == null) {
                NullCursorException e = new NullCursorException(String.valueOf(account.getAccountInfo().getUserId()));
                CrashReporter.reportException(e);
            }
            // With no rows, the cursor is closed and an empty result is returned: cursor null and
            // every count 0.
            if (!c.moveToFirst()) {
                c.close();
                return ret;
            }
            ret.count = c.getCount();
            // The unified list mixes both kinds, so the business share is counted separately and
            // the rest is shared. Example: 12 rows with 8 business gives sharedCount 4.
            if (includeShared) {
                ret.businessCount = countQuery(countBusinessSql, userIdArgs);
            } else {
                ret.businessCount = ret.count;
            }
            ret.sharedCount = ret.count - ret.businessCount;
            ret.cursor = c;
            ret.merged = false;

            //add recent businesses
            if (includeRecent && ret.count >= 7) {
                // A recent head is added only when the list has at least 7 rows and the recent
                // query returns at least 2. Example: 10 rows plus 3 recent gives count 13 and
                // merged true. Any failure here is logged and the plain list is kept.
                Cursor c2 = null;
                try {
                    c2 = localDb.rawQuery(businessRecentSql, userIdArgs);
                    if (c2 != null && c2.moveToFirst() && c2.getCount() > 1) {
                        ret.cursor = new MergeCursor(new Cursor[]{c2, ret.cursor});
                        int recentCount = c2.getCount();
                        ret.count += recentCount;
                        ret.merged = true;
                    } else if (c2 != null) {
                        c2.close();
                    }
                } catch (Throwable e) {
                    LOG.error("", e);
                    if (c2 != null) {
                        c2.close();
                    }
                }
            }
            return ret;
        } catch (Exception e) {
            // On failure, the list cursor is closed before the exception is rethrown, and the
            // transaction is still ended in finally.
            if (c != null) {
                c.close();
            }
            throw e;
        } finally {
            localDb.endTransaction();
        }
    }

    /**
     * Returns 0 for accounts that are not business accounts, without touching the database.
     */
    public synchronized int countBusinessNotebooks() throws Exception {
        if (!account.getAccountInfo().isBusinessAccount()) {
            return 0;
        }
        return countQuery(countBusinessSql, new String[]{String.valueOf(account.getAccountInfo().getUserId())});
    }

    /**
     * Returns a cold Observable built the way Observable.create builds one. Each subscription
     * queries the notes provider on the subscribing thread. It emits the requested column of the
     * first cooperation-space notebook, then completes.
     */
    public Observable<String> getCooperationSpaceNotebookGuid(final String columnName) {
        ObservableOnSubscribe<String> source = event -> {
            // Stays the empty string when there is no such notebook or the query throws, because
            // the exception is logged, not passed on.
            String notebookId = "";
            Cursor cursor = null;
            try {
                cursor = account.getNotesProvider().query(ProviderContract.NotebookEntry.CONTENT_URI, new String[]{columnName}, "is_cooperation_space=?", new String[]{String.valueOf(1)}, null);
                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        int indexGuid = cursor.getColumnIndex(columnName);
                        notebookId = cursor.getString(indexGuid);
                    }
                }
            } catch (Exception e) {
                ViewUtils.logError("getCooperationSpaceNotebookGuid():: get an exception ", e, LOG, null);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            event.onNext(notebookId);
            event.onComplete();
        };
        return RxJavaPlugins.onAssembly(new ObservableCreate<>(source));
    }

    /**
     * Searches the business notebooks by share name. exactMatch uses the normalized text as the
     * LIKE pattern without wildcards; otherwise "tax" becomes "%tax%". Every match is a business
     * row, so businessCount and count both receive the count query's total.
     */
    public synchronized NotebookQueryResult filterBusinessNotebooks(String searchText, int sortType, boolean exactMatch) throws Exception {
        searchText = SearchUtils.normalizeSearchText(searchText, true, true).trim();
        String pattern = exactMatch ? searchText : "%" + searchText + "%";
        String businessId = String.valueOf(account.getAccountInfo().getUserId());
        // These locals shadow the static listArgs, so this method leaves the static array alone.
        String[] countArgs = new String[]{businessId, pattern};
        String[] listArgs = new String[]{businessId, pattern};

        NotebookQueryResult ret = new NotebookQueryResult();

        SQLiteDatabase localDb = account.getDatabase().getWritableDatabase();

        StringBuilder countBuilder = NotebookQueries.countBuilder;

        countBuilder.setLength(0);
        countBuilder.append(countBusinessFilteredSql);

        StringBuilder listBuilder = NotebookQueries.businessListBuilder;
        listBuilder.setLength(0);
        listBuilder.append(filteredBusinessBase)
                .append(" ORDER BY ")
                .append(orderBy(sortType));

        int searchCount = 0;
        Cursor countCursor = null;
        Cursor c = null;
        try {
            localDb.beginTransaction();
            countCursor = localDb.rawQuery(countBuilder.toString(), countArgs);
            // A count that yields no row returns an empty result before the list query runs.
            if (countCursor == null || !countCursor.moveToFirst()) {
                return ret;
            }
            do {
                searchCount += countCursor.getInt(0);
            } while (countCursor.moveToNext());

            // businessListBuilder is the same static object that the local listBuilder refers to
            // above.
            c = localDb.rawQuery(businessListBuilder.toString(), listArgs);
            if (c == null || !c.moveToFirst()) {
                if (c != null) {
                    c.close();
                }
                return ret;
            }
            int businessCount = searchCount;
            ret.businessCount = businessCount;
            ret.count = searchCount;
            ret.cursor = c;

            if (DEBUG_LOGGING) {
                LOG.debug("getFilterBusinessNotebooks text =" + searchText, null);
                LOG.debug("getFilterBusinessNotebooks biz =" + businessCount, null);
                LOG.debug("getFilterBusinessNotebooks total count =" + searchCount, null);
                LOG.debug("getFilterBusinessNotebooks cursor total count =" + ret.cursor.getCount(), null);
            }

            return ret;
        } catch (Exception e) {
            if (c != null) {
                c.close();
            }
            throw e;
        } finally {
            localDb.endTransaction();
            if (countCursor != null) {
                countCursor.close();
            }
        }
    }

    /**
     * Searches personal and shared notebooks, plus business ones when filterBusiness is set. One
     * count union gives each kind's count, and one list union gives the rows sorted by sortType.
     */
    public synchronized NotebookQueryResult filterNotebooks(String searchText, int sortType, boolean filterBusiness, boolean exactMatch) throws Exception {
        searchText = SearchUtils.normalizeSearchText(searchText, true, true).trim();
        String pattern = exactMatch ? searchText : "%" + searchText + "%";
        String userId = String.valueOf(account.getAccountInfo().getUserId());
        String[] countArgs;
        String[] listArgs;
        if (filterBusiness) {
            // Argument order follows the placeholders. Count: personal pattern, shared id and
            // pattern, then business id and pattern. List: personal pattern, shared pattern and
            // id, then business id and pattern.
            countArgs = new String[]{pattern, userId, pattern, userId, pattern};
            listArgs = new String[]{pattern, pattern, userId, userId, pattern};
        } else {
            countArgs = new String[]{pattern, userId, pattern};
            listArgs = new String[]{pattern, pattern, userId};
        }

        NotebookQueryResult ret = new NotebookQueryResult();

        SQLiteDatabase localDb = account.getDatabase().getWritableDatabase();

        //make the count
        //make the snippet
        //query to get count and snippet
        StringBuilder countBuilder = NotebookQueries.searchBuilder;
        countBuilder.setLength(0);
        countBuilder.append(countAllByNameSql);

        if (filterBusiness) {
            countBuilder.append(" UNION ALL ").append(countBusinessFilteredSql);
        }

        StringBuilder listBuilder = NotebookQueries.sortBuilder;
        listBuilder.setLength(0);
        // The business branch closes the union's parenthesis through filteredBusinessOrderPrefix,
        // and the other branch closes it directly.
        listBuilder.append(sharedByNameQuery);
        if (filterBusiness) {
            listBuilder.append(" UNION ALL ")
                    .append(filteredBusinessOrderPrefix)
                    .append(orderBy(sortType));
        } else {
            listBuilder.append(" ) ORDER BY ")
                    .append(orderBy(sortType));
        }

        int count, personalCount, sharedCount, businessCount;
        count = personalCount = sharedCount = businessCount = 0;
        Cursor countCursor = null;
        Cursor c = null;
        try {
            localDb.beginTransaction();
            countCursor = localDb.rawQuery(countBuilder.toString(), countArgs);
            if (countCursor == null || !countCursor.moveToFirst()) {
                return ret;
            }
            // Count rows arrive in union order: row 0 is personal, row 1 is shared, and any later
            // row is business. Example: rows 3, 2 and 4 give count 9.
            int index = 0;
            do {
                count += countCursor.getInt(0);
                if (index == 0) {
                    personalCount = countCursor.getInt(0);
                } else if (index == 1) {
                    sharedCount = countCursor.getInt(0);
                } else {
                    businessCount = countCursor.getInt(0);
                }
                index++;
            } while (countCursor.moveToNext());

            c = localDb.rawQuery(listBuilder.toString(), listArgs);
            if (c == null || !c.moveToFirst()) {
                if (c != null) {
                    c.close();
                }
                return ret;
            }

            ret.personalCount = personalCount;
            ret.sharedCount = sharedCount;
            ret.businessCount = businessCount;
            ret.count = count;
            ret.cursor = c;

            if (DEBUG_LOGGING) {
                LOG.debug("getFilter text =" + searchText, null);
                LOG.debug("getFilter pers =" + personalCount, null);
                LOG.debug("getFilter shared =" + sharedCount, null);
                LOG.debug("getFilter biz =" + businessCount, null);
                LOG.debug("getFilter total count =" + count, null);
                LOG.debug("cursor total count =" + ret.cursor.getCount(), null);
            }

            return ret;
        } catch (Exception e) {
            if (c != null) {
                c.close();
            }
            throw e;
        } finally {
            localDb.endTransaction();
            if (countCursor != null) {
                countCursor.close();
            }
        }
    }

    /**
     * Searches only the user's own notebooks, with the pattern always wrapped in % wildcards.
     * Unlike the other filters, it opens no transaction. It reuses searchBuilder and sortBuilder,
     * which filterNotebooks also uses.
     */
    public synchronized NotebookQueryResult filterPersonalOnlyNotebooks(String searchText, int sortType, boolean unlockedOnly) throws Exception {
        searchText = SearchUtils.normalizeSearchText(searchText, true, true).trim();
        String pattern = "%" + searchText + "%";
        String[] countArgs = new String[]{pattern};
        String[] listArgs = new String[]{pattern};

        NotebookQueryResult ret = new NotebookQueryResult();

        SQLiteDatabase localDb = account.getDatabase().getWritableDatabase();

        StringBuilder countBuilder = NotebookQueries.searchBuilder;
        countBuilder.setLength(0);
        countBuilder.append(unlockedOnly ? countPersonalByNameUnlockedSql : countPersonalByNameSql);

        StringBuilder listBuilder = NotebookQueries.sortBuilder;
        listBuilder.setLength(0);
        listBuilder.append(unlockedOnly ? personalByNameUnlockedQuery : personalByNameQuery)
                .append(" ORDER BY ")
                .append(orderBy(sortType));

        int count = 0;

        Cursor countCursor = null;
        Cursor c = null;
        try {
            countCursor = localDb.rawQuery(countBuilder.toString(), countArgs);
            if (countCursor == null || !countCursor.moveToFirst()) {
                return ret;
            }

            do {
                count += countCursor.getInt(0);

            } while (countCursor.moveToNext());

            c = localDb.rawQuery(listBuilder.toString(), listArgs);
            if (c == null || !c.moveToFirst()) {
                if (c != null) {
                    c.close();
                }
                return ret;
            }

            ret.personalCount = count;
            ret.count = count;
            ret.cursor = c;

            if (DEBUG_LOGGING) {
                LOG.debug("getFilterPersonalOnlyNotebooks text =" + searchText, null);
                LOG.debug("getFilterPersonalOnlyNotebooks pers =" + count, null);
                LOG.debug("getFilterPersonalOnlyNotebooks total count =" + count, null);
                LOG.debug("cursor total count =" + ret.cursor.getCount(), null);
            }

            return ret;
        } catch (Exception e) {
            if (c != null) {
                c.close();
            }
            throw e;
        } finally {
            if (countCursor != null) {
                countCursor.close();
            }
        }
    }

    /**
     * Returns column 0 of the first row, or 0 when the cursor is null or empty. For a union of
     * counts such as countAllSql, that is only the first row, the personal count. Query exceptions
     * reach the caller, and the cursor is always closed.
     */
    public synchronized int countQuery(String sql, String[] args) throws Exception {
        SQLiteDatabase localDb = account.getDatabase().getWritableDatabase();
        Cursor c = null;
        try {
            c = localDb.rawQuery(sql, args);
            if (c == null || !c.moveToFirst()) {
                return 0;

            } else {
                return c.getInt(0);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Returns column 0, the total size in bytes, for one notebook. It yields 0 when the notebook
     * has no active notes or when any exception occurs, since exceptions are caught here.
     */
    public synchronized long queryNotebookSize(String guid, boolean isLinked) {
        String[] args = new String[]{guid, guid};
        Cursor c = null;
        try {

            SQLiteDatabase localDb = account.getDatabase().getWritableDatabase();
            c = !isLinked ? localDb.rawQuery(notebookSizeSql, args) : localDb.rawQuery(linkedNotebookSizeSql, args);
            if (c == null || !c.moveToFirst()) {
                return 0;
            } else {
                return c.getLong(0);
            }
        } catch (Exception e) {
            return 0;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Loads personal notebooks, or personal and shared ones, optionally without locked personal
     * notebooks. The count query and the list query run in one transaction, and the result may get
     * the same recent head as loadBusinessNotebooks.
     */
    public synchronized NotebookQueryResult loadAllNotebooks(int sortType, boolean includeRecent, boolean byStack, boolean personalOnly, boolean unlockedOnly) throws Exception {
        // Only the non-personal queries have a placeholder, which takes the user id. The
        // personal-only paths bind null.
        listArgs[0] = String.valueOf(account.getAccountInfo().getUserId());
        NotebookQueryResult ret = new NotebookQueryResult();

        SQLiteDatabase localDb = account.getDatabase().getWritableDatabase();

        StringBuilder listBuilder = NotebookQueries.listBuilder;
        listBuilder.setLength(0);

        // The nested ternaries select one of four bodies. Example: personalOnly false and
        // unlockedOnly true selects allUnlockedQuery.
        listBuilder.append(personalOnly ? unlockedOnly ? personalUnlocked : personalBase : unlockedOnly ? allUnlockedQuery : allQuery);

        listBuilder.append(" ORDER BY ");

        if (byStack && sortType == 1) {
            listBuilder.append(stackSortOrder);
        } else {
            listBuilder.append(orderBy(sortType));
        }

        //count the rows
        Cursor c = null;
        Cursor c2 = null;

        try {
            localDb.beginTransaction();

            if (byStack && sortType == 1) {
                loadStackCounts(ret, localDb, false);
            }

            long t1 = System.currentTimeMillis();
            // The count query must match the list variant chosen above. Its rows are summed into
            // index, with the first row stored as personalCount and any second row as sharedCount.
            c2 = localDb.rawQuery(personalOnly ? unlockedOnly ? countPersonalUnlockedSql : countPersonalSql : unlockedOnly ? countAllUnlockedSql : countAllSql, personalOnly ? null : listArgs);
            if (c2 == null || !c2.moveToFirst()) {
                throw new RuntimeException("could not get count");
            }
            int index = 0;
            boolean first = true;
            do {
                index += c2.getInt(0);
                if (first) {
                    ret.personalCount = c2.getInt(0);
                    first = false;
                } else {
                    ret.sharedCount = c2.getInt(0);
                }
            } while (c2.moveToNext());
            LOG.debug("mPersonalNBCount = " + ret.personalCount + " mSharedNBCount = " + ret.sharedCount, null);
            long t2 = System.currentTimeMillis();
            LOG.debug("query-pers count =" + index + " time =" + (t2 - t1), null);

            c = localDb.rawQuery(listBuilder.toString(), personalOnly ? null : listArgs);
            // An empty list leaves personalCount and sharedCount set but count 0 and cursor null.
            if (c == null || !c.moveToFirst()) {
                if (c != null) {
                    c.close();
                } else {
                    CountException e = new CountException(Integer.toString(index));
                    CrashReporter.reportException(e);
                }
                return ret;
            }
            ret.count = index;
            ret.cursor = c;
            ret.merged = false;

            //add recent notebooks
            if (includeRecent && index >= 7) {
                Cursor c3 = null;
                try {
                    c3 = localDb.rawQuery(personalOnly ? unlockedOnly ? personalUnlockedRecentSql : personalRecentSql : unlockedOnly ? allUnlockedRecentSql : allRecentSql, personalOnly ? null : listArgs);
                    if (c3 != null && c3.moveToFirst() && c3.getCount() > 1) {
                        ret.cursor = new MergeCursor(new Cursor[]{c3, ret.cursor});
                        int recentCount = c3.getCount();
                        ret.count += recentCount;
                        ret.merged = true;
                    } else if (c3 != null) {
                        c3.close();
                    }
                } catch (Throwable e) {
                    LOG.error("", e);
                    if (c3 != null) {
                        c3.close();
                    }
                }

            }

            return ret;
        } catch (Exception e) {
            if (c != null) {
                c.close();
            }
            throw e;
        } finally {
            localDb.endTransaction();
            if (c2 != null) {
                c2.close();
            }
        }
    }

    /**
     * When personalOnly is false, countAllSql yields two rows, and countQuery returns only the
     * first.
     */
    public synchronized int countNotebooks(boolean personalOnly) throws Exception {
        // the personal count query has no placeholder, so it takes no arguments
        return countQuery(personalOnly ? countPersonalSql : countAllSql, personalOnly ? null : new String[]{String.valueOf(account.getAccountInfo().getUserId())});
    }

    /**
     * Collects the users who edited the notebook's notes within the presence window, as a map from
     * user id to AvatarEntry. The general editor query fills the map first, so its entries win
     * over the linked-owner query. While the fake-presence test preference is on, it returns
     * canned entries. Query failures are rethrown as RuntimeException after both cursors are
     * closed.
     */
    public HashMap loadRecentEditors(String notebookGuid, boolean excludeSelf) {
        if (TestPrefs.fakeViewPresence.getValue()) {
            return TestPreferenceActivity.DebugSettings.getAvatarEntries();
        }

        HashMap<Integer, AvatarEntry> ret = new HashMap<>();
        // Example: with the 1-hour window at 10,000,000 ms, the cutoff is 10,000,000 − 3,600,000 =
        // 6,400,000.
        long after = System.currentTimeMillis() - (TestPrefs.increaseNotebookPresenceWindow.getValue() ? increasedPresenceWindowMillis : presenceWindowMillis);
        // excludeSelf compares against this id.
        int selfUserId = account.getAccountInfo().getBizVaultUserId();

        Cursor c = null;
        Cursor c2 = null;

        try {
            SQLiteDatabase readableDatabase = account.getDatabase().getReadableDatabase();

            String[] args = new String[]{notebookGuid, Long.toString(after), notebookGuid, Long.toString(after)};
            c = readableDatabase.rawQuery(recentEditorsSql, args);
            addAvatarEntries(c, ret, excludeSelf, selfUserId);

            args = new String[]{Long.toString(after), notebookGuid};
            c2 = readableDatabase.rawQuery(recentEditorsLinkedSql, args);
            addAvatarEntries(c2, ret, excludeSelf, selfUserId);

        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            if (c != null) {
                c.close();
            }
            if (c2 != null) {
                c2.close();
            }
        }

        return ret;
    }

    /**
     * Lists one stack's matching notebooks, sorted by sortType, and counts each nb_type by
     * scanning the cursor. It never returns null: with no match, the result is empty and the
     * cursor is closed.
     */
    @NonNull
    public synchronized NotebookQueryResult getStackNotebooks(int sortType, String stackName, String searchText) throws Exception {
        NotebookQueryResult ret = new NotebookQueryResult();
        SQLiteDatabase db = account.getDatabase().getWritableDatabase();
        Cursor c = null;
        try {
            // A null search becomes "%%", which matches every non-null name.
            searchText = searchText == null ? "" : searchText;
            searchText = SearchUtils.normalizeSearchText(searchText, true, true).trim();
            searchText = "%" + searchText + "%";

            StringBuilder listBuilder = NotebookQueries.stackBuilder;
            listBuilder.setLength(0);
            listBuilder.append(stackNotebooksSql);
            // An expired account sees only the stack's business rows, while any other account sees
            // every row except business ones.
            if (account.isExpired()) {
                listBuilder.append(" WHERE nb_type=3");
            } else {
                listBuilder.append(" WHERE nb_type!=3");
            }
            listBuilder.append(" ORDER BY ")
                    .append(orderBy(sortType));
            c = db.rawQuery(listBuilder.toString(), new String[]{stackName, searchText, String.valueOf(account.getAccountInfo().getUserId()), stackName, searchText});
            if (c != null && c.moveToFirst()) {
                ret.count = c.getCount();
                ret.cursor = c;
                ret.merged = false;

                for (int i = 0; i < ret.count; i++) {
                    c.moveToPosition(i);
                    int columnIndex = c.getColumnIndex("nb_type");
                    int type = c.getInt(columnIndex);
                    switch (type) {
                        case 1:
                            ret.personalCount++;
                            break;
                        case 2:
                            ret.sharedCount++;
                            break;
                        case 3:
                            ret.businessCount++;
                            break;
                    }
                }
                // Moves back to the first row after the counting pass, so the caller receives the
                // cursor at its start.
                c.moveToFirst();
                LOG.debug("getStack total count =" + ret.count, null);
            } else {
                if (c != null) {
                    c.close();
                }
            }
            return ret;
        } catch (Exception e) {
            if (c != null) {
                c.close();
            }
            throw e;
        }
    }

    /**
     * Example: permissionsFor("lnb") yields "(lnb.permissions & IFNULL((… WHERE notebook_guid =
     * lnb.guid …), -1))" for selects that alias their table.
     */
    public static String permissionsFor(@NonNull String prefix) {
        String name = permissionsTemplate.replace("%NAME%", prefix);

        return name;
    }
}
