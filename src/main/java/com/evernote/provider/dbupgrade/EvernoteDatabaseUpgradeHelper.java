/*
 * Brings an existing SQLite database from an older schema version up to 153 by running one private
 * routine per version, in ascending order. The public upgrade method finds each routine by
 * reflection from the name prefix plus the version number, so every version from 85 through 153
 * needs a method of exactly that name, even when it does nothing. Most routines wrap their table
 * changes in their own transaction, so each version commits or rolls back on its own, and a
 * failure stops the walk while earlier versions stay applied. Some steps also change account
 * state, app preferences or task sync state, which a database rollback does not undo.
 */
package com.evernote.provider.dbupgrade;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import com.evernote.client.Account2;
import com.evernote.client.AccountInfo2;
import com.evernote.client.sync.WorkspaceSync;
import com.evernote.AppPreferences;
import com.evernote.task.sync.TaskSyncService;
import com.evernote.util.AccountUtils;
import com.evernote.util.CrashReporter;
import com.obnevio.ralverix.RalveRixDatabaseUpgradeHelper;
import com.obnevio.ralverix.RalveRixDatabaseUpgrader;
import com.obnevio.ralverix.RalveRixDbUpgrader;
import com.obnevio.library.database.DatabaseMigrator;
import com.obnevio.task.calendar.helper.TaskExtKt;
import com.obnevio.websocket.db.WebSocketTableCreator;

import velvitra.schema.VelviTraMemberSchema;
import velvitra.schema.VelviTraNoteSchema;
import velvitra.schema.VelviTraNotebookSchema;
import velvitra.schema.VelviTraSchema;

import app.types.NotebookPrivilegeLevel;

import logging2.Logger2;

/**
 * Holds the context and account that some routines read. Because upgrade is synchronized, two
 * upgrade calls on one instance cannot interleave their versions.
 */
public class EvernoteDatabaseUpgradeHelper {
    /**
     * Matches the highest routine, upgradeToVersion_153, and the literal bound in the upgrade
     * loop. Raising this constant alone does not make the loop go further, so the constant, the
     * loop bound and a new routine have to change together.
     */
    public static final int CURRENT_DATABASE_VERSION = 153;
    /**
     * Ends with a colon so that a version number can be appended to it.
     */
    public static final String ERROR_MSG = "Please write the upgrade routine for version:";
    /**
     * Equals the lowest routine, upgradeToVersion_85. Starting the upgrade loop below it fails on
     * the first lookup, because no method exists for version 84 or lower.
     */
    public static final int MINIMUM_VERSION = 85;
    /**
     * Same text the upgrade loop builds method names from: each routine name is this prefix
     * followed by the decimal version, for example upgradeToVersion_121.
     */
    private static final String UPGRADE_ROUTINE_PREFIX = "upgradeToVersion_";
    /**
     * Each VERSION_ constant holds the schema number that one routine upgrades to. Values run from
     * 85 to 153, but the declarations are sorted by name, not by value, so VERSION_7_13 (121) sits
     * between VERSION_7_1 (106) and VERSION_7_2 (107).
     */
    public static final int VERSION_10_3_5 = 130;
    public static final int VERSION_10_4_3 = 131;
    public static final int VERSION_10_5_10 = 133;
    public static final int VERSION_10_5_2 = 132;
    public static final int VERSION_10_6_2 = 134;
    public static final int VERSION_10_6_3 = 135;
    public static final int VERSION_10_6_4 = 136;
    public static final int VERSION_10_7_23 = 137;
    public static final int VERSION_10_7_24 = 138;
    public static final int VERSION_10_7_25 = 139;
    public static final int VERSION_10_7_26 = 140;
    public static final int VERSION_10_7_27 = 141;
    public static final int VERSION_10_7_61 = 142;
    public static final int VERSION_10_7_62 = 143;
    public static final int VERSION_10_7_65 = 144;
    public static final int VERSION_10_7_79 = 145;
    public static final int VERSION_10_7_80 = 146;
    public static final int VERSION_10_7_99 = 147;
    public static final int VERSION_10_8_13 = 148;
    public static final int VERSION_10_8_14 = 149;
    public static final int VERSION_10_8_19 = 150;
    public static final int VERSION_10_8_20 = 151;
    public static final int VERSION_10_8_21 = 152;
    public static final int VERSION_10_8_77 = 153;
    public static final int VERSION_5_8_2 = 85;
    public static final int VERSION_5_8_3 = 86;
    public static final int VERSION_5_9_0 = 91;
    public static final int VERSION_5_9_0_1 = 92;
    public static final int VERSION_5_9_BETA_2 = 87;
    public static final int VERSION_5_9_BETA_3 = 88;
    public static final int VERSION_5_9_BETA_4 = 89;
    public static final int VERSION_5_9_BETA_5 = 90;
    public static final int VERSION_6_0_1 = 96;
    public static final int VERSION_6_0_BETA_1 = 93;
    public static final int VERSION_6_0_BETA_2 = 94;
    public static final int VERSION_6_0_BETA_3 = 95;
    public static final int VERSION_6_1_0_1 = 99;
    public static final int VERSION_6_1_0_2 = 100;
    public static final int VERSION_6_1_BETA_1 = 97;
    public static final int VERSION_6_1_BETA_1_1 = 98;
    public static final int VERSION_6_3_3 = 101;
    public static final int VERSION_6_4_BETA_1 = 102;
    public static final int VERSION_6_4_BETA_2 = 103;
    public static final int VERSION_7_0_6 = 105;
    public static final int VERSION_7_1 = 106;
    public static final int VERSION_7_13 = 121;
    public static final int VERSION_7_2 = 107;
    public static final int VERSION_7_4 = 108;
    public static final int VERSION_7_4_1 = 109;
    public static final int VERSION_7_5_BETA_2 = 104;
    public static final int VERSION_7_7 = 110;
    public static final int VERSION_7_8 = 111;
    public static final int VERSION_7_9 = 112;
    public static final int VERSION_7_9_4 = 113;
    public static final int VERSION_7_9_4_1 = 114;
    public static final int VERSION_7_9_5 = 115;
    public static final int VERSION_7_9_5_1 = 116;
    public static final int VERSION_7_9_7 = 118;
    /**
     * Number 117 belongs to upgradeToVersion_117, whose body is empty, so the loop passes through
     * this version without changing the schema.
     */
    public static final int VERSION_7_9_7_skip = 117;
    public static final int VERSION_7_9_9 = 119;
    public static final int VERSION_7_9_9_1 = 120;
    public static final int VERSION_8_0 = 122;
    public static final int VERSION_8_0_1 = 123;
    public static final int VERSION_8_0_10 = 129;
    public static final int VERSION_8_0_2 = 124;
    public static final int VERSION_8_0_3 = 125;
    public static final int VERSION_8_0_7 = 126;
    public static final int VERSION_8_0_8 = 127;
    public static final int VERSION_8_0_9 = 128;
    /**
     * Shared by all routines. The debug calls pass null as the second argument, while the error
     * calls pass the caught throwable.
     */
    protected static final Logger2 LOGGER = Logger2.forClass(EvernoteDatabaseUpgradeHelper.class);
    /**
     * Its active state, business id and expiry decide the conditional work in setupBackfill and in
     * the routines for 86, 111, 114, 116 and 122. It is fixed at construction.
     */
    @NonNull
    private final Account2 mAccount;
    /**
     * Read only by the routines for versions 86 and 97, to reach the app preferences.
     */
    @NonNull
    private final Context mContext;

    /**
     * Only stores both arguments; no database work happens until upgrade is called.
     */
    public EvernoteDatabaseUpgradeHelper(@NonNull Context context, @NonNull Account2 account) {
        this.mContext = context;
        this.mAccount = account;
    }

    /**
     * Schedules a workspace backfill only for an active account whose business id is above zero.
     * An inactive account, or a business id of 0 or less, makes this a no-op. The same database
     * handle is passed on, so when versions 123 and 124 call this, the scheduling happens while
     * their transaction is still open.
     */
    private void setupBackfill(SQLiteDatabase sQLiteDatabase) {
        if (this.mAccount.isActive() && this.mAccount.getAccountInfo().getBusinessId() > 0) {
            Account2 account2 = this.mAccount;
            WorkspaceSync.Companion companion = WorkspaceSync.Companion;
            WorkspaceSync.Companion.scheduleBackfill(account2, sQLiteDatabase);
        }
    }

    /**
     * Shape used by most routines: the work sits between beginTransaction and
     * setTransactionSuccessful, and endTransaction runs in finally. If any step throws, the
     * success mark is never set, so endTransaction rolls back everything this version did and the
     * exception reaches the upgrade loop.
     */
    private void upgradeToVersion_101(SQLiteDatabase sQLiteDatabase) {
        try {
            LOGGER.debug("upgradeToVersion_101: Removing notebook owner info from SharedNotebookTable", null);
            sQLiteDatabase.beginTransaction();
            SharedNotebookTableUpgrade.upgrade(sQLiteDatabase, 101);
            sQLiteDatabase.setTransactionSuccessful();
        } finally {
            sQLiteDatabase.endTransaction();
        }
    }

    private void upgradeToVersion_102(SQLiteDatabase sQLiteDatabase) {
        try {
            LOGGER.debug("upgradeToVersion_102: Invalidating RemoteNotebooksTable contacts for re-sync", null);
            sQLiteDatabase.beginTransaction();
            // The statement has no WHERE clause, so it sets user_last_updated to 0 on every
            // linked_notebooks row.
            sQLiteDatabase.execSQL("UPDATE linked_notebooks SET user_last_updated = 0");
            sQLiteDatabase.setTransactionSuccessful();
        } finally {
            sQLiteDatabase.endTransaction();
        }
    }

    private void upgradeToVersion_103(SQLiteDatabase sQLiteDatabase) {
        try {
            LOGGER.debug("upgradeToVersion_103: Rename SharedNotebookTable.LINKED_NOTEBOOK_GUID TO NOTEBOOK_GUID", null);
            sQLiteDatabase.beginTransaction();
            SharedNotebookTableUpgrade.upgrade(sQLiteDatabase, 103);
            sQLiteDatabase.setTransactionSuccessful();
        } finally {
            sQLiteDatabase.endTransaction();
        }
    }

    /**
     * Notes and linked notes get the same version-104 change in one transaction, so neither table
     * ends up upgraded without the other.
     */
    private void upgradeToVersion_104(SQLiteDatabase sQLiteDatabase) {
        try {
            sQLiteDatabase.beginTransaction();
            NotesTableUpgrade.upgrade(sQLiteDatabase, 104);
            LinkedNotesTableUpgrade.upgrade(sQLiteDatabase, 104);
            sQLiteDatabase.setTransactionSuccessful();
        } finally {
            sQLiteDatabase.endTransaction();
        }
    }

    /**
     * The four table upgrades run before the two change tables are created, and all six steps
     * commit or roll back together.
     */
    private void upgradeToVersion_105(SQLiteDatabase sQLiteDatabase) {
        try {
            LOGGER.debug("upgradeToVersion_105: Work Chat 2.0", null);
            sQLiteDatabase.beginTransaction();
            MessageThreadsTableUpgrade.upgrade(sQLiteDatabase, 105);
            MessagesTableUpgrade.upgrade(sQLiteDatabase, 105);
            OutboundMessagesTableUpgrade.upgrade(sQLiteDatabase, 105);
            OutboundMessageThreadsTableUpgrade.upgrade(sQLiteDatabase, 105);
            MessageThreadChangesTableUpgrade.createTable(sQLiteDatabase, 105);
            OutboundMessageThreadChangesTableUpgrade.createTable(sQLiteDatabase, 105);
            sQLiteDatabase.setTransactionSuccessful();
        } finally {
            sQLiteDatabase.endTransaction();
        }
    }

    /**
     * Unlike its neighbours, this routine opens no transaction. It swallows any Throwable after
     * logging and reporting it, so a failed event-id reset does not stop the loop, and version 107
     * still runs.
     */
    private void upgradeToVersion_106(SQLiteDatabase sQLiteDatabase) {
        try {
            LOGGER.debug("upgradeToVersion_106: Backfill Work Chat 2.0 constructs from service", null);
            wipeMaxEventId(sQLiteDatabase);
        } catch (Throwable th) {
            LOGGER.error("Failed to set max message event id for upgrade to 7.1", th);
            CrashReporter.reportException(th);
        }
    }

    private void upgradeToVersion_107(SQLiteDatabase sQLiteDatabase) {
        try {
            LOGGER.debug("upgradeToVersion_107: Work Chat 2.0 M3", null);
            sQLiteDatabase.beginTransaction();
            OutboundMessagesTableUpgrade.upgrade(sQLiteDatabase, 107);
            OutboundReshareRecipientsTableUpgrade.createTable(sQLiteDatabase, 107);
            sQLiteDatabase.setTransactionSuccessful();
        } finally {
            sQLiteDatabase.endTransaction();
        }
    }

    private void upgradeToVersion_108(SQLiteDatabase sQLiteDatabase) {
        try {
            LOGGER.debug("upgradeToVersion_108: Added last photo updated", null);
            sQLiteDatabase.beginTransaction();
            // Writes to the account returned by AccountUtils.defaultAccount(), not to mAccount. No
            // table is touched inside this transaction.
            AccountUtils.defaultAccount().getAccountInfo().setPhotoLastUpdated(0L, true);
            sQLiteDatabase.setTransactionSuccessful();
        } finally {
            sQLiteDatabase.endTransaction();
        }
    }

    private void upgradeToVersion_109(SQLiteDatabase sQLiteDatabase) {
        try {
            LOGGER.debug("upgradeToVersion_109: Repair Identities Table", null);
            sQLiteDatabase.beginTransaction();
            // wipeMaxEventId runs inside this transaction, so the event-id reset and the
            // identities change commit or roll back together.
            IdentitiesTableUpgrade.upgrade(sQLiteDatabase, 108);
            wipeMaxEventId(sQLiteDatabase);
            sQLiteDatabase.setTransactionSuccessful();
        } finally {
            sQLiteDatabase.endTransaction();
        }
    }

    private void upgradeToVersion_110(SQLiteDatabase sQLiteDatabase) {
        try {
            LOGGER.debug("upgradeToVersion_110: Notebook naming", null);
            sQLiteDatabase.beginTransaction();
            RemoteNotebooksTableUpgrade.upgrade(sQLiteDatabase, 110);
            DuplicateRemoteNotebooksTableUpgrade.upgrade(sQLiteDatabase, 110);
            sQLiteDatabase.setTransactionSuccessful();
        } finally {
            sQLiteDatabase.endTransaction();
        }
    }

    private void upgradeToVersion_111(SQLiteDatabase sQLiteDatabase) {
        try {
            LOGGER.debug("upgradeToVersion_111: Gnome", null);
            sQLiteDatabase.beginTransaction();
            NotesTableUpgrade.upgrade(sQLiteDatabase, 111);
            NotebooksTableUpgrade.upgrade(sQLiteDatabase, 111);
            // The nested catch stops a failed size recomputation from rolling back the notes and
            // notebooks changes above. The throwable is logged and reported, and
            // setTransactionSuccessful is still reached.
            try {
                MiscUpgrade.recomputeNoteSizesWithLocalValues(sQLiteDatabase, this.mAccount);
            } catch (Throwable th) {
                LOGGER.error("Consume failure of non-critical upgrade path", th);
                CrashReporter.reportException(th);
            }
            sQLiteDatabase.setTransactionSuccessful();
        } finally {
            sQLiteDatabase.endTransaction();
        }
    }

    private void upgradeToVersion_112(SQLiteDatabase sQLiteDatabase) {
        try {
            LOGGER.debug("upgradeToVersion_112: offline notebooks improvements", null);
            sQLiteDatabase.beginTransaction();
            RemoteNotebooksTableUpgrade.upgrade(sQLiteDatabase, 112);
            NotebooksTableUpgrade.upgrade(sQLiteDatabase, 112);
            sQLiteDatabase.setTransactionSuccessful();
        } finally {
            sQLiteDatabase.endTransaction();
        }
    }

    private void upgradeToVersion_113(SQLiteDatabase sQLiteDatabase) {
        try {
            LOGGER.debug("upgradeToVersion_113: set meta data sync as default for linked/biz notes", null);
            sQLiteDatabase.beginTransaction();
            // The bound arguments are the enum values written as strings. Any row whose sync_mode
            // equals the NONE or NEVER value is set to the META value. Rows already at META, or at
            // any other level, stay as they are.
            sQLiteDatabase.execSQL("UPDATE linked_notebooks SET sync_mode=? WHERE sync_mode=? OR sync_mode=?", new String[]{String.valueOf(NotebookPrivilegeLevel.META.getValue()), String.valueOf(NotebookPrivilegeLevel.NONE.getValue()), String.valueOf(NotebookPrivilegeLevel.NEVER.getValue())});
            sQLiteDatabase.setTransactionSuccessful();
        } finally {
            sQLiteDatabase.endTransaction();
        }
    }

    private void upgradeToVersion_114(SQLiteDatabase sQLiteDatabase) {
        try {
            LOGGER.debug("upgradeToVersion_114: add is_business field to saved_searches table", null);
            sQLiteDatabase.beginTransaction();
            SavedSearchesTableUpgrade.upgrade(sQLiteDatabase, 114);
            sQLiteDatabase.setTransactionSuccessful();
            // Runs after setTransactionSuccessful, so the saved_searches change still commits in
            // finally even if setting the maintenance task throws. That exception then stops the
            // loop. An inactive account gets no task.
            if (this.mAccount.isActive()) {
                this.mAccount.getAccountInfo().setMaintenanceTask(AccountInfo2.MaintenanceTask.SYNC_SAVED_SEARCHES);
            }
        } finally {
            sQLiteDatabase.endTransaction();
        }
    }

    private void upgradeToVersion_115(SQLiteDatabase sQLiteDatabase) {
        try {
            LOGGER.debug("upgradeToVersion_115: add data loss report table", null);
            sQLiteDatabase.beginTransaction();
            DataLossReportsTableUpgrade.upgrade(sQLiteDatabase, 115);
            sQLiteDatabase.setTransactionSuccessful();
        } finally {
            sQLiteDatabase.endTransaction();
        }
    }

    private void upgradeToVersion_116(SQLiteDatabase sQLiteDatabase) {
        try {
            LOGGER.debug("upgradeToVersion_116: add is_personal field to saved_searches table", null);
            sQLiteDatabase.beginTransaction();
            SavedSearchesTableUpgrade.upgrade(sQLiteDatabase, 116);
            sQLiteDatabase.setTransactionSuccessful();
            // Same ordering as version 114: the maintenance task is requested only for an active
            // account, and only after the table change has been marked successful.
            if (this.mAccount.isActive()) {
                this.mAccount.getAccountInfo().setMaintenanceTask(AccountInfo2.MaintenanceTask.SYNC_SAVED_SEARCHES);
            }
        } finally {
            sQLiteDatabase.endTransaction();
        }
    }

    /**
     * Has no body but must stay, because the reflection lookup needs a method for every version.
     * Without it, upgrade would throw at 117.
     */
    private void upgradeToVersion_117(SQLiteDatabase sQLiteDatabase) {
    }

    private void upgradeToVersion_118(SQLiteDatabase sQLiteDatabase) {
        LOGGER.debug("upgradeToVersion_118: Speed up and fix note queries and notebook queries", null);
        try {
            sQLiteDatabase.beginTransaction();
            // Five table upgrades share one transaction, so a failure in any of them leaves all
            // five tables in their version-117 shape.
            StringGroupingLookupTableUpgrade.upgrade(sQLiteDatabase, 118);
            NotesTableUpgrade.upgrade(sQLiteDatabase, 118);
            LinkedNotesTableUpgrade.upgrade(sQLiteDatabase, 118);
            NotebooksTableUpgrade.upgrade(sQLiteDatabase, 118);
            RemoteNotebooksTableUpgrade.upgrade(sQLiteDatabase, 118);
            sQLiteDatabase.setTransactionSuccessful();
        } finally {
            sQLiteDatabase.endTransaction();
        }
    }

    private void upgradeToVersion_119(SQLiteDatabase sQLiteDatabase) {
        LOGGER.debug("upgradeToVersion_119: add shard id to notes table for unjoined, accessible notes", null);
        try {
            sQLiteDatabase.beginTransaction();
            NotesTableUpgrade.upgrade(sQLiteDatabase, 119);
            sQLiteDatabase.setTransactionSuccessful();
        } finally {
            sQLiteDatabase.endTransaction();
        }
    }

    private void upgradeToVersion_120(SQLiteDatabase sQLiteDatabase) {
        LOGGER.debug("upgradeToVersion_120: remove cached public url notes so new logic will fill them in on next open", null);
        try {
            sQLiteDatabase.beginTransaction();
            NotesTableUpgrade.upgrade(sQLiteDatabase, 120);
            sQLiteDatabase.setTransactionSuccessful();
        } finally {
            sQLiteDatabase.endTransaction();
        }
    }

    private void upgradeToVersion_121(SQLiteDatabase sQLiteDatabase) {
        LOGGER.debug("upgradeToVersion_121: Support upload of notes without holding on to draft lock", null);
        try {
            sQLiteDatabase.beginTransaction();
            UploadStateTableUpgrade.createTable(sQLiteDatabase, 121);
            NotesTableUpgrade.addTriggers(sQLiteDatabase, 121);
            LinkedNotesTableUpgrade.addTriggers(sQLiteDatabase, 121);
            sQLiteDatabase.setTransactionSuccessful();
        } finally {
            sQLiteDatabase.endTransaction();
        }
    }

    private void upgradeToVersion_122(SQLiteDatabase sQLiteDatabase) {
        LOGGER.debug("upgradeToVersion_122: spaces alpha", null);
        try {
            sQLiteDatabase.beginTransaction();
            RemoteNotebooksTableUpgrade.upgrade(sQLiteDatabase, 122);
            WorkspacesTableUpgrade.upgrade(sQLiteDatabase, 122);
            WorkspaceToNotebookTableUpgrade.upgrade(sQLiteDatabase, 122);
            DuplicateRemoteNotebooksTableUpgrade.upgrade(sQLiteDatabase, 122);
            NotebooksTableUpgrade.upgrade(sQLiteDatabase, 122);
            SyncStateTableUpgrade.upgrade(sQLiteDatabase, 122);
            // Only an account that is both active and expired gets this extra step. Its business
            // id, say 42, is bound to both statements. First, remote_notebooks rows with
            // business_id 42 get remote_source 1. Then duplicate_remote_notebooks rows whose
            // notebook_guid appears among those rows are deleted. The update leaves business_id
            // unchanged, so the delete's subquery still finds the same notebooks.
            if (this.mAccount.isActive() && this.mAccount.isExpired()) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("remote_source", (Integer) 1);
                String[] strArr = {String.valueOf(this.mAccount.getAccountInfo().getBusinessId())};
                sQLiteDatabase.update("remote_notebooks", contentValues, "business_id=?", strArr);
                sQLiteDatabase.delete("duplicate_remote_notebooks", "notebook_guid in (select notebook_guid from remote_notebooks where business_id=?)", strArr);
                WorkspaceSync.Companion companion = WorkspaceSync.Companion;
                // Scheduling uses the same database handle while this version's transaction is
                // still open.
                WorkspaceSync.Companion.scheduleBackfill(this.mAccount, sQLiteDatabase);
            }
            sQLiteDatabase.setTransactionSuccessful();
        } finally {
            sQLiteDatabase.endTransaction();
        }
    }

    private void upgradeToVersion_123(SQLiteDatabase sQLiteDatabase) {
        LOGGER.debug("upgradeToVersion_123: spaces phase 2", null);
        try {
            sQLiteDatabase.beginTransaction();
            WorkspacesTableUpgrade.upgrade(sQLiteDatabase, 123);
            WorkspaceMembershipTableUpgrade.createTable(sQLiteDatabase);
            RemoteNotebooksTableUpgrade.upgrade(sQLiteDatabase, 123);
            // setupBackfill runs last, after the workspace, membership and remote-notebook
            // changes. If an earlier step throws, it is never reached.
            setupBackfill(sQLiteDatabase);
            sQLiteDatabase.setTransactionSuccessful();
        } finally {
            sQLiteDatabase.endTransaction();
        }
    }

    private void upgradeToVersion_124(SQLiteDatabase sQLiteDatabase) {
        LOGGER.debug("upgradeToVersion_124: spaces notebook restrictions", null);
        try {
            sQLiteDatabase.beginTransaction();
            WorkspacesTableUpgrade.upgrade(sQLiteDatabase, 124);
            // Backfill is requested again after the version-124 workspace change, under the same
            // conditions of an active account and a positive business id.
            setupBackfill(sQLiteDatabase);
            sQLiteDatabase.setTransactionSuccessful();
        } finally {
            sQLiteDatabase.endTransaction();
        }
    }

    private void upgradeToVersion_125(SQLiteDatabase sQLiteDatabase) {
        LOGGER.debug("upgradeToVersion_125: create / edit spaces", null);
        try {
            sQLiteDatabase.beginTransaction();
            WorkspacesTableUpgrade.upgrade(sQLiteDatabase, 125);
            sQLiteDatabase.setTransactionSuccessful();
        } finally {
            sQLiteDatabase.endTransaction();
        }
    }

    private void upgradeToVersion_126(SQLiteDatabase sQLiteDatabase) {
        LOGGER.debug("upgradeToVersion_126: create / edit spaces", null);
        try {
            sQLiteDatabase.beginTransaction();
            LinkedNotesTableUpgrade.upgrade(sQLiteDatabase, 126);
            sQLiteDatabase.setTransactionSuccessful();
        } finally {
            sQLiteDatabase.endTransaction();
        }
    }

    private void upgradeToVersion_127(SQLiteDatabase sQLiteDatabase) {
        LOGGER.debug("upgradeToVersion_127: create / edit task table.", null);
        try {
            sQLiteDatabase.beginTransaction();
            TaskTableUpgrade.upgrade(sQLiteDatabase, 127);
            sQLiteDatabase.setTransactionSuccessful();
        } finally {
            sQLiteDatabase.endTransaction();
        }
    }

    private void upgradeToVersion_128(SQLiteDatabase sQLiteDatabase) {
        LOGGER.debug("upgradeToVersion_128: create / edit web socket table", null);
        try {
            sQLiteDatabase.beginTransaction();
            WebSocketTableCreator.INSTANCE.createTable(sQLiteDatabase, "websocket", 128);
            sQLiteDatabase.setTransactionSuccessful();
        } finally {
            sQLiteDatabase.endTransaction();
        }
    }

    private void upgradeToVersion_129(SQLiteDatabase sQLiteDatabase) {
        LOGGER.debug("upgradeToVersion_129: create / edit ever pen table", null);
        try {
            sQLiteDatabase.beginTransaction();
            // Versions 129, 132 and 138 use two different pen upgraders. Version 138 runs
            // RalveRixDbUpgrader before RalveRixDatabaseUpgrader inside one transaction.
            RalveRixDatabaseUpgrader.upgrade(sQLiteDatabase, 129);
            sQLiteDatabase.setTransactionSuccessful();
        } finally {
            sQLiteDatabase.endTransaction();
        }
    }

    private void upgradeToVersion_130(SQLiteDatabase sQLiteDatabase) {
        LOGGER.debug("upgradeToVersion_129: edit notebook table & create cooperation space tables.", null);
        try {
            sQLiteDatabase.beginTransaction();
            NotebooksTableUpgrade.upgrade(sQLiteDatabase, 130);
            // The notebook change and the four velvitra schemas commit as one unit.
            VelviTraSchema.INSTANCE.upgrade(sQLiteDatabase, 130);
            VelviTraNotebookSchema.INSTANCE.upgrade(sQLiteDatabase, 130);
            VelviTraNoteSchema.INSTANCE.upgrade(sQLiteDatabase, 130);
            VelviTraMemberSchema.INSTANCE.upgrade(sQLiteDatabase, 130);
            sQLiteDatabase.setTransactionSuccessful();
        } finally {
            sQLiteDatabase.endTransaction();
        }
    }

    private void upgradeToVersion_131(SQLiteDatabase sQLiteDatabase) {
        LOGGER.debug("upgradeToVersion_131: create / edit task note table", null);
        try {
            sQLiteDatabase.beginTransaction();
            TaskNoteTableUpgrade.upgrade(sQLiteDatabase, 131);
            sQLiteDatabase.setTransactionSuccessful();
        } finally {
            sQLiteDatabase.endTransaction();
        }
    }

    private void upgradeToVersion_132(SQLiteDatabase sQLiteDatabase) {
        try {
            sQLiteDatabase.beginTransaction();
            RalveRixDbUpgrader.upgrade(sQLiteDatabase, 132);
            sQLiteDatabase.setTransactionSuccessful();
        } finally {
            sQLiteDatabase.endTransaction();
        }
    }

    private void upgradeToVersion_133(SQLiteDatabase sQLiteDatabase) {
        try {
            sQLiteDatabase.beginTransaction();
            // DatabaseMigrator handles versions 133, 135, 137, 143 and part of 149. Each call
            // passes only its own version, so the loop's ascending order decides the order in
            // which those migrations run.
            DatabaseMigrator.upgradeToVersion(sQLiteDatabase, 133);
            sQLiteDatabase.setTransactionSuccessful();
        } finally {
            sQLiteDatabase.endTransaction();
        }
    }

    private void upgradeToVersion_134(SQLiteDatabase sQLiteDatabase) {
        try {
            sQLiteDatabase.beginTransaction();
            NotesTableUpgrade.upgrade(sQLiteDatabase, 134);
            LinkedNotesTableUpgrade.upgrade(sQLiteDatabase, 134);
            sQLiteDatabase.setTransactionSuccessful();
        } finally {
            sQLiteDatabase.endTransaction();
        }
    }

    private void upgradeToVersion_135(SQLiteDatabase sQLiteDatabase) {
        try {
            sQLiteDatabase.beginTransaction();
            DatabaseMigrator.upgradeToVersion(sQLiteDatabase, 135);
            sQLiteDatabase.setTransactionSuccessful();
        } finally {
            sQLiteDatabase.endTransaction();
        }
    }

    private void upgradeToVersion_136(SQLiteDatabase sQLiteDatabase) {
        try {
            sQLiteDatabase.beginTransaction();
            // The task and task-rule tables change in one transaction, so one cannot reach version
            // 136 without the other.
            TaskTableUpgrade.upgrade(sQLiteDatabase, 136);
            TaskRuleTableUpgrade.upgrade(sQLiteDatabase, 136);
            sQLiteDatabase.setTransactionSuccessful();
        } finally {
            sQLiteDatabase.endTransaction();
        }
    }

    private void upgradeToVersion_137(SQLiteDatabase sQLiteDatabase) {
        try {
            sQLiteDatabase.beginTransaction();
            DatabaseMigrator.upgradeToVersion(sQLiteDatabase, 137);
            sQLiteDatabase.setTransactionSuccessful();
        } finally {
            sQLiteDatabase.endTransaction();
        }
    }

    private void upgradeToVersion_138(SQLiteDatabase sQLiteDatabase) {
        try {
            sQLiteDatabase.beginTransaction();
            RalveRixDbUpgrader.upgrade(sQLiteDatabase, 138);
            RalveRixDatabaseUpgrader.upgrade(sQLiteDatabase, 138);
            sQLiteDatabase.setTransactionSuccessful();
        } finally {
            sQLiteDatabase.endTransaction();
        }
    }

    private void upgradeToVersion_139(SQLiteDatabase sQLiteDatabase) {
        try {
            sQLiteDatabase.beginTransaction();
            // The upgrader runs before the helper's onUpgrade, both in one transaction. Version
            // 141 repeats this pair with its own version number.
            RalveRixDatabaseUpgrader.upgrade(sQLiteDatabase, 139);
            RalveRixDatabaseUpgradeHelper.onUpgrade(sQLiteDatabase, 139);
            sQLiteDatabase.setTransactionSuccessful();
        } finally {
            sQLiteDatabase.endTransaction();
        }
    }

    private void upgradeToVersion_140(SQLiteDatabase sQLiteDatabase) {
        try {
            sQLiteDatabase.beginTransaction();
            GraphUpgradeKt.upgrade(sQLiteDatabase, 140);
            sQLiteDatabase.setTransactionSuccessful();
        } finally {
            sQLiteDatabase.endTransaction();
        }
    }

    private void upgradeToVersion_141(SQLiteDatabase sQLiteDatabase) {
        try {
            sQLiteDatabase.beginTransaction();
            RalveRixDatabaseUpgrader.upgrade(sQLiteDatabase, 141);
            RalveRixDatabaseUpgradeHelper.onUpgrade(sQLiteDatabase, 141);
            sQLiteDatabase.setTransactionSuccessful();
        } finally {
            sQLiteDatabase.endTransaction();
        }
    }

    private void upgradeToVersion_142(SQLiteDatabase sQLiteDatabase) {
        try {
            sQLiteDatabase.beginTransaction();
            SearchResultsTableUpgrade.upgrade(sQLiteDatabase, 142);
            sQLiteDatabase.setTransactionSuccessful();
        } finally {
            sQLiteDatabase.endTransaction();
        }
    }

    private void upgradeToVersion_143(SQLiteDatabase sQLiteDatabase) {
        try {
            sQLiteDatabase.beginTransaction();
            DatabaseMigrator.upgradeToVersion(sQLiteDatabase, 143);
            sQLiteDatabase.setTransactionSuccessful();
        } finally {
            sQLiteDatabase.endTransaction();
        }
    }

    private void upgradeToVersion_144(SQLiteDatabase sQLiteDatabase) {
        LOGGER.debug("upgradeToVersion_144: 增加节假日字段", null);
        try {
            sQLiteDatabase.beginTransaction();
            FestivalTableUpgrade.upgrade(sQLiteDatabase, 144);
            sQLiteDatabase.setTransactionSuccessful();
        } finally {
            sQLiteDatabase.endTransaction();
        }
    }

    private void upgradeToVersion_145(SQLiteDatabase sQLiteDatabase) {
        LOGGER.debug("upgradeToVersion_145: 给笔记本添加一个locked字段", null);
        try {
            sQLiteDatabase.beginTransaction();
            NotebooksTableUpgrade.upgrade(sQLiteDatabase, 145);
            sQLiteDatabase.setTransactionSuccessful();
        } finally {
            sQLiteDatabase.endTransaction();
        }
    }

    private void upgradeToVersion_146(SQLiteDatabase sQLiteDatabase) {
        LOGGER.debug("upgradeToVersion_146: 给笔记添加一个templateId字段", null);
        try {
            sQLiteDatabase.beginTransaction();
            NotesTableUpgrade.upgrade(sQLiteDatabase, 146);
            sQLiteDatabase.setTransactionSuccessful();
        } finally {
            sQLiteDatabase.endTransaction();
        }
    }

    private void upgradeToVersion_147(SQLiteDatabase sQLiteDatabase) {
        LOGGER.debug("upgradeToVersion_147: 增加日程字段", null);
        try {
            sQLiteDatabase.beginTransaction();
            EventTableUpgrade.upgrade(sQLiteDatabase, 147);
            sQLiteDatabase.setTransactionSuccessful();
        } finally {
            sQLiteDatabase.endTransaction();
        }
    }

    private void upgradeToVersion_148(SQLiteDatabase sQLiteDatabase) {
        LOGGER.debug("upgradeToVersion_148: 增加日程离线字段", null);
        try {
            sQLiteDatabase.beginTransaction();
            EventTableUpgrade.upgrade(sQLiteDatabase, 148);
            sQLiteDatabase.setTransactionSuccessful();
        } finally {
            sQLiteDatabase.endTransaction();
        }
    }

    private void upgradeToVersion_149(SQLiteDatabase sQLiteDatabase) {
        LOGGER.debug("upgradeToVersion_149: snippets增加note_mime_types字段", null);
        LOGGER.debug("upgradeToVersion_149: 录音设备Ai增加local_execute_content_update_time字段", null);
        try {
            sQLiteDatabase.beginTransaction();
            // The snippets change runs before the DatabaseMigrator step, and the two commit
            // together. Version 149 is the only DatabaseMigrator call that shares its transaction
            // with another table change.
            SnippetsTableUpgradeKt.upgradeSnippetsTable(sQLiteDatabase, 149);
            DatabaseMigrator.upgradeToVersion(sQLiteDatabase, 149);
            sQLiteDatabase.setTransactionSuccessful();
        } finally {
            sQLiteDatabase.endTransaction();
        }
    }

    private void upgradeToVersion_150(SQLiteDatabase sQLiteDatabase) {
        LOGGER.debug("upgradeToVersion_150: 任务增加 priority_level 字段", null);
        try {
            sQLiteDatabase.beginTransaction();
            TaskTableUpgrade.upgrade(sQLiteDatabase, 150);
            sQLiteDatabase.setTransactionSuccessful();
        } finally {
            sQLiteDatabase.endTransaction();
        }
    }


    private void upgradeToVersion_151(SQLiteDatabase sQLiteDatabase) {
        LOGGER.debug("upgradeToVersion_151: 重复任务规则调整", null);
        try {
            sQLiteDatabase.beginTransaction();
            // Drops both task tables outright, losing every local task row, before the version-151
            // table upgrades below run. IF EXISTS keeps each drop from failing when that table
            // does not exist.
            String sqlDropTask = "DROP TABLE IF EXISTS task";
            sQLiteDatabase.execSQL(sqlDropTask);
            String sqlDropRule = "DROP TABLE IF EXISTS task_rule";
            sQLiteDatabase.execSQL(sqlDropRule);
            boolean wasSyncEnabled = TaskSyncService.syncEnabled;
            // Resets the task last sync time to 0 on the account from
            // AccountUtils.accountManager(), not on mAccount. This value and the static
            // syncEnabled flag below live outside SQLite, so they stay changed even if the
            // transaction later rolls back.
            AccountUtils.accountManager().getAccount().getAccountInfo().setTaskLastSyncTime(0L);
            TaskSyncService.syncEnabled = true;
            TaskExtKt.logSyncAction("upgradeToVersion_151: 重复任务规则调整, drop task & task_rule table, reset task last sync time");

            // These two calls run after the drops, so they act on a schema that has neither a task
            // nor a task_rule table.
            TaskTableUpgrade.upgrade(sQLiteDatabase, 151);
            TaskRuleTableUpgrade.upgrade(sQLiteDatabase, 151);

            sQLiteDatabase.setTransactionSuccessful();
        } finally {
            sQLiteDatabase.endTransaction();
        }
    }

    private void upgradeToVersion_152(SQLiteDatabase sQLiteDatabase) {
        LOGGER.debug("upgradeToVersion_152: 清单增加 task_list_color 字段", null);
        try {
            sQLiteDatabase.beginTransaction();
            TaskTableUpgrade.upgrade(sQLiteDatabase, 152);
            sQLiteDatabase.setTransactionSuccessful();
        } finally {
            sQLiteDatabase.endTransaction();
        }
        // Reached only after endTransaction returns normally. If the table upgrade throws, the
        // exception leaves through the finally block and this call is skipped.
        TaskSyncService.markTaskListColorUpgrade();
    }

    private void upgradeToVersion_153(SQLiteDatabase sQLiteDatabase) {
        LOGGER.debug("upgradeToVersion_153: 清单增加 relate_note_guid 字段", null);
        try {
            sQLiteDatabase.beginTransaction();
            EventTableUpgrade.upgrade(sQLiteDatabase, 153);
            sQLiteDatabase.setTransactionSuccessful();
        } finally {
            sQLiteDatabase.endTransaction();
        }
        // Same post-transaction call as in version 152, reached only when the events table change
        // did not throw.
        TaskSyncService.markTaskListColorUpgrade();
    }


    /**
     * Routines 85 to 89 call beginTransaction before the try, so endTransaction in finally runs
     * only once a transaction is actually open.
     */
    private void upgradeToVersion_85(SQLiteDatabase sQLiteDatabase) {
        LOGGER.debug("upgradeToVersion_85-5.8.2", null);
        sQLiteDatabase.beginTransaction();
        try {
            NotesTableUpgrade.upgrade(sQLiteDatabase, 85);
            LinkedNotesTableUpgrade.upgrade(sQLiteDatabase, 85);
            sQLiteDatabase.setTransactionSuccessful();
        } finally {
            sQLiteDatabase.endTransaction();
        }
    }

    private void upgradeToVersion_86(SQLiteDatabase sQLiteDatabase) {
        LOGGER.debug("upgradeToVersion_86-5.8.3", null);
        // The preference flag is written before the transaction starts, so it stays set even if
        // the table changes below roll back.
        AppPreferences.getAppPreferences(this.mContext).edit().putBoolean("BIZ_SYNC_UPGRADE_V_583", true).apply();
        sQLiteDatabase.beginTransaction();
        try {
            NotesTableUpgrade.upgrade(sQLiteDatabase, 86);
            LinkedNotesTableUpgrade.upgrade(sQLiteDatabase, 86);
            RemoteNotebooksTableUpgrade.upgrade(sQLiteDatabase, 86);
            SyncStateTableUpgrade.upgrade(sQLiteDatabase, 86);
            LinkedTagsTableUpgrade.upgrade(sQLiteDatabase, 86);
            // The business usn starts at 0. It stays 0 for an inactive account, or when no linked
            // notebook matches the account's business id.
            int i10 = 0;
            if (this.mAccount.isActive()) {
                LOGGER.debug("accountInfo not null, fetching business notebooks", null);
                Cursor cursor = null;
                try {
                    // The query sorts by usn ascending, so moveToFirst lands on the smallest
                    // value. With business rows at usn 40, 12 and 97, the stored value is 12.
                    cursor = sQLiteDatabase.query("linked_notebooks", new String[]{"usn"}, "business_id=?", new String[]{String.valueOf(this.mAccount.getAccountInfo().getBusinessId())}, null, null, "usn");
                    if (cursor != null && cursor.moveToFirst()) {
                        i10 = cursor.getInt(0);
                        LOGGER.debug("fetched business usn == " + i10, null);
                    }
                } finally {
                    // Closing in finally releases the cursor even if reading the row throws.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            ContentValues contentValues = new ContentValues();
            contentValues.put("business_usn", Integer.valueOf(i10));
            // The null WHERE clause makes this update every usn_state row.
            sQLiteDatabase.update("usn_state", contentValues, null, null);
            // The user-info and shared-notebook upgrades run after the usn write, all in the same
            // transaction.
            UserInfoTableUpgrade.upgrade(sQLiteDatabase, 86);
            SharedNotebookTableUpgrade.upgrade(sQLiteDatabase, 86);
            sQLiteDatabase.setTransactionSuccessful();
        } finally {
            sQLiteDatabase.endTransaction();
        }
    }

    private void upgradeToVersion_87(SQLiteDatabase sQLiteDatabase) {
        LOGGER.debug("upgradeToVersion_87-5.9 Beta 2", null);
        sQLiteDatabase.beginTransaction();
        try {
            // IF NOT EXISTS turns each of these eleven statements into a no-op when that index is
            // already present, so they also succeed on a database that has some of the indexes.
            sQLiteDatabase.execSQL("CREATE INDEX IF NOT EXISTS notes_notebook_guid ON notes (notebook_guid);");
            sQLiteDatabase.execSQL("CREATE INDEX IF NOT EXISTS notes_content_class ON notes (content_class);");
            sQLiteDatabase.execSQL("CREATE INDEX IF NOT EXISTS notes_city ON notes (city);");
            sQLiteDatabase.execSQL("CREATE INDEX IF NOT EXISTS notes_state ON notes (state);");
            sQLiteDatabase.execSQL("CREATE INDEX IF NOT EXISTS notes_country ON notes (country);");
            sQLiteDatabase.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_linked_notebook_guid ON linked_notes (linked_notebook_guid);");
            sQLiteDatabase.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_content_class ON linked_notes (content_class);");
            sQLiteDatabase.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_city ON linked_notes (city);");
            sQLiteDatabase.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_state ON linked_notes (state);");
            sQLiteDatabase.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_country ON linked_notes (country);");
            sQLiteDatabase.execSQL("CREATE INDEX IF NOT EXISTS linked_tags_table_linked_notebook_guid ON linked_tags_table (linked_notebook_guid);");
            sQLiteDatabase.setTransactionSuccessful();
        } finally {
            sQLiteDatabase.endTransaction();
        }
    }

    private void upgradeToVersion_88(SQLiteDatabase sQLiteDatabase) {
        LOGGER.debug("upgradeToVersion_88-5.9 Beta 3 / 5.8.4 ", null);
        sQLiteDatabase.beginTransaction();
        try {
            NotesTableUpgrade.upgrade(sQLiteDatabase, 88);
            LinkedNotesTableUpgrade.upgrade(sQLiteDatabase, 88);
            sQLiteDatabase.setTransactionSuccessful();
        } finally {
            sQLiteDatabase.endTransaction();
        }
    }

    private void upgradeToVersion_89(SQLiteDatabase sQLiteDatabase) {
        LOGGER.debug("upgradeToVersion_88-5.9 Beta 4", null);
        sQLiteDatabase.beginTransaction();
        try {
            LOGGER.debug("upgradeToVersion_88-5.9 Beta 3 upgrading notebooks", null);
            NotebooksTableUpgrade.upgrade(sQLiteDatabase, 89);
            LOGGER.debug("upgradeToVersion_88-5.9 Beta 3 upgrading linked_notebooks", null);
            RemoteNotebooksTableUpgrade.upgrade(sQLiteDatabase, 89);

            sQLiteDatabase.setTransactionSuccessful();
        } finally {
            sQLiteDatabase.endTransaction();
        }
    }

    /**
     * Versions 90 through 99 also catch, log and rethrow. The catch runs before finally, so the
     * failure is logged first, and then endTransaction rolls back because the success mark was
     * never set.
     */
    private void upgradeToVersion_90(SQLiteDatabase sQLiteDatabase) throws Exception {
        LOGGER.debug("upgradeToVersion_90-5.9.0", null);
        sQLiteDatabase.beginTransaction();
        try {
            LOGGER.debug("upgradeToVersion_90-5.9.0 upgrading user info", null);
            // 更新数据库上userinfo表
            UserInfoTableUpgrade.upgrade(sQLiteDatabase, 90);
            LOGGER.debug("upgradeToVersion_90-5.9.0 upgrading shared notebooks", null);
            SharedNotebookTableUpgrade.upgrade(sQLiteDatabase, 90);

            sQLiteDatabase.setTransactionSuccessful();
        } catch (Exception e10) {
            LOGGER.debug("Upgrade to version 90 failed!!!!!!!!!!", null);
            LOGGER.debug(e10.toString(), null);
            throw e10;
        } finally {
            sQLiteDatabase.endTransaction();
        }
    }

    private void upgradeToVersion_91(SQLiteDatabase sQLiteDatabase) throws Exception {
        try {
            sQLiteDatabase.beginTransaction();
            LOGGER.debug("upgradeToVersion_91 upgrading linked notebooks", null);
            RemoteNotebooksTableUpgrade.upgrade(sQLiteDatabase, 91);
            sQLiteDatabase.setTransactionSuccessful();
        } catch (Exception e10) {
            LOGGER.error("failed upgrading to v91", e10);
            throw e10;
        } finally {
            sQLiteDatabase.endTransaction();
        }
    }

    private void upgradeToVersion_92(SQLiteDatabase sQLiteDatabase) throws Exception {
        try {
            sQLiteDatabase.beginTransaction();
            LOGGER.debug("upgradeToVersion_92 upgrading linked notebooks", null);
            RemoteNotebooksTableUpgrade.upgrade(sQLiteDatabase, 92);
            sQLiteDatabase.setTransactionSuccessful();
        } catch (Exception e10) {
            LOGGER.error("failed upgrading to v92", e10);
            throw e10;
        } finally {
            sQLiteDatabase.endTransaction();
        }
    }

    private void upgradeToVersion_93(SQLiteDatabase sQLiteDatabase) throws Exception {
        try {
            sQLiteDatabase.beginTransaction();
            LOGGER.debug("upgradeToVersion_93 upgrading search history", null);
            SearchHistoryTableUpgrade.upgrade(sQLiteDatabase, 93);
            SearchDefinitionsTableUpgrade.upgrade(sQLiteDatabase, 93);
            sQLiteDatabase.setTransactionSuccessful();
        } catch (Exception e10) {
            LOGGER.error("Failed upgrading to v93", e10);
            throw e10;
        } finally {
            sQLiteDatabase.endTransaction();
        }
    }

    private void upgradeToVersion_94(SQLiteDatabase sQLiteDatabase) throws Exception {
        try {
            sQLiteDatabase.beginTransaction();
            LOGGER.debug("upgradeToVersion_94 upgrading linked notebooks", null);
            RemoteNotebooksTableUpgrade.upgrade(sQLiteDatabase, 94);
            sQLiteDatabase.setTransactionSuccessful();
        } catch (Exception e10) {
            LOGGER.error("failed upgrading to v94", e10);
            throw e10;
        } finally {
            sQLiteDatabase.endTransaction();
        }
    }

    private void upgradeToVersion_95(SQLiteDatabase sQLiteDatabase) throws Exception {
        try {
            sQLiteDatabase.beginTransaction();
            LOGGER.debug("upgradeToVersion_95 upgrading linked notebooks", null);
            RemoteNotebooksTableUpgrade.upgrade(sQLiteDatabase, 95);
            sQLiteDatabase.setTransactionSuccessful();
            // Logged after the success mark, so it appears only when the linked-notebooks change
            // did not throw.
            LOGGER.debug("upgradeToVersion_95:SYNC_BUSINESS_NOTEBOOKS", null);
        } catch (Exception e10) {
            LOGGER.error("failed upgrading to v95", e10);
            throw e10;
        } finally {
            sQLiteDatabase.endTransaction();
        }
    }

    private void upgradeToVersion_96(SQLiteDatabase sQLiteDatabase) throws Exception {
        try {
            sQLiteDatabase.beginTransaction();
            LOGGER.debug("upgradeToVersion_96 upgrading notebooks", null);
            // 更新数据库字段
            NotebooksTableUpgrade.upgrade(sQLiteDatabase, 96);
            sQLiteDatabase.setTransactionSuccessful();
        } catch (Exception e10) {
            LOGGER.error("failed upgrading to v96", e10);
            throw e10;
        } finally {
            sQLiteDatabase.endTransaction();
        }
    }

    private void upgradeToVersion_97(SQLiteDatabase sQLiteDatabase) throws Exception {
        try {
            sQLiteDatabase.beginTransaction();
            LOGGER.debug("upgradeToVersion_97 creating messaging tables", null);
            IdentitiesTableUpgrade.createTable(sQLiteDatabase, 97);
            MessageAttachmentsTableUpgrade.createTable(sQLiteDatabase, 97);
            MessagesTableUpgrade.createTable(sQLiteDatabase, 97);
            MessageThreadParticipantsTableUpgrade.createTable(sQLiteDatabase, 97);
            MessageThreadsTableUpgrade.createTable(sQLiteDatabase, 97);
            OutboundMessageThreadsTableUpgrade.createTable(sQLiteDatabase, 97);
            OutboundMessagesTableUpgrade.createTable(sQLiteDatabase, 97);
            OutboundMessageAttachmentsTableUpgrade.createTable(sQLiteDatabase, 97);
            OutboundThreadContactsTableUpgrade.createTable(sQLiteDatabase, 97);
            UserProfileTableUpgrade.createTable(sQLiteDatabase, 97);
            SharedNotesTableUpgrade.createTable(sQLiteDatabase, 97);
            SyncStateTableUpgrade.upgrade(sQLiteDatabase, 97);
            NotesTableUpgrade.upgrade(sQLiteDatabase, 97);
            LinkedNotesTableUpgrade.upgrade(sQLiteDatabase, 97);
            // Reached only after every table step above has succeeded. As a preference, it is not
            // undone if the transaction later fails to commit.
            com.evernote.AppPreferences.getAppPreferences(this.mContext).edit().putBoolean("UPGRADE_6_1_FILL_NOTE_RESTRICTIONS", true).apply();
            sQLiteDatabase.setTransactionSuccessful();
        } catch (Exception e10) {
            LOGGER.error("failed upgrading to v97", e10);
            throw e10;
        } finally {
            sQLiteDatabase.endTransaction();
        }
    }

    private void upgradeToVersion_98(SQLiteDatabase sQLiteDatabase) throws Exception {
        try {
            sQLiteDatabase.beginTransaction();
            LOGGER.debug("upgradeToVersion_98 updating outbound messaging tables for failures", null);
            OutboundMessageThreadsTableUpgrade.upgrade(sQLiteDatabase, 98);
            OutboundMessagesTableUpgrade.upgrade(sQLiteDatabase, 98);
            OutboundThreadContactsTableUpgrade.upgrade(sQLiteDatabase, 98);
            sQLiteDatabase.setTransactionSuccessful();
        } catch (Exception e10) {
            LOGGER.error("failed upgrading to v98", e10);
            throw e10;
        } finally {
            sQLiteDatabase.endTransaction();
        }
    }

    private void upgradeToVersion_99(SQLiteDatabase sQLiteDatabase) throws Exception {
        try {
            sQLiteDatabase.beginTransaction();
            LOGGER.debug("upgradeToVersion_99 updating outbound messaging tables for failures", null);
            MessagesTableUpgrade.upgrade(sQLiteDatabase, 99);
            sQLiteDatabase.setTransactionSuccessful();
        } catch (Exception e10) {
            LOGGER.error("failed upgrading to v99", e10);
            throw e10;
        } finally {
            sQLiteDatabase.endTransaction();
        }
    }

    /**
     * No body; kept so the reflection lookup finds a method for version 100 and the loop can reach
     * 101.
     */
    private void upgradeToVersion_100(SQLiteDatabase sQLiteDatabase) {

    }

    /**
     * Sets msg_max_event_id to 0 on every usn_state row. It opens no transaction itself, so in
     * version 109 it joins that routine's transaction, while in version 106 it runs on its own.
     */
    private void wipeMaxEventId(SQLiteDatabase sQLiteDatabase) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("msg_max_event_id", (Integer) 0);
        sQLiteDatabase.update("usn_state", contentValues, null, null);
    }

    /**
     * Runs each upgradeToVersion_N routine, looked up by reflection, from the given version up to the current one.
     */
    public synchronized void upgrade(SQLiteDatabase sQLiteDatabase, int i10) {
        // Every routine takes exactly one SQLiteDatabase, so one parameter-type array and one
        // argument array serve every lookup and invocation.
        Class[] parameterTypes = new Class[]{SQLiteDatabase.class};
        Object[] objArr = new Object[]{sQLiteDatabase};
        // The bound 153 has to track CURRENT_DATABASE_VERSION. i10 is the first version whose
        // routine runs: a call with 150 runs 150, 151, 152 and 153, and a call with 154 or more
        // runs nothing.
        while (i10 <= 153) {
            LOGGER.debug("upgrading to version:" + i10, null);
            try {
                // getDeclaredMethod finds the private routines, and invoke is allowed because the
                // call comes from the same class. A missing method raises NoSuchMethodException,
                // while an exception thrown inside a routine arrives wrapped in
                // InvocationTargetException.
                EvernoteDatabaseUpgradeHelper.class.getDeclaredMethod("upgradeToVersion_" + i10, parameterTypes).invoke(this, objArr);
            } catch (Exception e10) {
                // Either failure becomes a RuntimeException that ends the loop. Versions that
                // already finished keep their committed changes, and where the failing routine
                // opened a transaction, its finally block has already rolled it back.
                throw new RuntimeException(e10);
            }
            LOGGER.debug("upgraded to version:" + i10, null);
            // Incrementing only after the second log line means the log records both the start and
            // the finish of each version before the next one begins.
            i10++;
        }
    }
}
