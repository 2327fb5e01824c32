/*
 * Manages one account's SQLite database. It chooses and checks the file path, builds every table
 * when the database is first created, migrates older schemas step by step, and recovers when
 * opening fails or the file is corrupt. newInstance settles the path, checking SD-card state and
 * adopting an existing internal file, and builds the helper at version 153. SQLiteOpenHelper then
 * calls onCreate or onUpgrade from getWritableDatabase, which goes through openDatabase. The
 * account's stored path and created flag are shared state: onCreate sets them, and both upgrade
 * failure and corruption handling clear them.
 */
package com.evernote.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.evernote.AppPrefs;
import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.client.AccountInfo2;
import com.evernote.client.EvernoteService;
import com.evernote.client.StorageMigrationJob;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.Tracker;
import com.evernote.offlineSearch.OfflineSearchIndex;
import com.evernote.provider.dbupgrade.DataLossReportsTableUpgrade;
import com.evernote.provider.dbupgrade.DuplicateRemoteNotebooksTableUpgrade;
import com.evernote.provider.dbupgrade.EventTableUpgrade;
import com.evernote.provider.dbupgrade.EvernoteDatabaseUpgradeHelper;
import com.evernote.provider.dbupgrade.FestivalTableUpgrade;
import com.evernote.provider.dbupgrade.GraphUpgradeKt;
import com.evernote.provider.dbupgrade.IdentitiesTableUpgrade;
import com.evernote.provider.dbupgrade.LinkedNotesTableUpgrade;
import com.evernote.provider.dbupgrade.LinkedTagsTableUpgrade;
import com.evernote.provider.dbupgrade.MessageAttachmentsTableUpgrade;
import com.evernote.provider.dbupgrade.MessageThreadChangesTableUpgrade;
import com.evernote.provider.dbupgrade.MessageThreadParticipantsTableUpgrade;
import com.evernote.provider.dbupgrade.MessageThreadsTableUpgrade;
import com.evernote.provider.dbupgrade.MessagesTableUpgrade;
import com.evernote.provider.dbupgrade.NotebooksTableUpgrade;
import com.evernote.provider.dbupgrade.NotesTableUpgrade;
import com.evernote.provider.dbupgrade.OutboundMessageAttachmentsTableUpgrade;
import com.evernote.provider.dbupgrade.OutboundMessageThreadChangesTableUpgrade;
import com.evernote.provider.dbupgrade.OutboundMessageThreadsTableUpgrade;
import com.evernote.provider.dbupgrade.OutboundMessagesTableUpgrade;
import com.evernote.provider.dbupgrade.OutboundReshareRecipientsTableUpgrade;
import com.evernote.provider.dbupgrade.OutboundThreadContactsTableUpgrade;
import com.evernote.provider.dbupgrade.RemoteNotebooksTableUpgrade;
import com.evernote.provider.dbupgrade.SavedSearchesTableUpgrade;
import com.evernote.provider.dbupgrade.SearchDefinitionsTableUpgrade;
import com.evernote.provider.dbupgrade.SearchHistoryTableUpgrade;
import com.evernote.provider.dbupgrade.SearchResultsTableUpgrade;
import com.evernote.provider.dbupgrade.SharedNotebookTableUpgrade;
import com.evernote.provider.dbupgrade.SharedNotesTableUpgrade;
import com.evernote.provider.dbupgrade.SnippetsTableUpgradeKt;
import com.evernote.provider.dbupgrade.StringGroupingLookupTableUpgrade;
import com.evernote.provider.dbupgrade.SyncStateTableUpgrade;
import com.evernote.provider.dbupgrade.TaskNoteTableUpgrade;
import com.evernote.provider.dbupgrade.TaskRuleTableUpgrade;
import com.evernote.provider.dbupgrade.TaskTableUpgrade;
import com.evernote.provider.dbupgrade.UploadStateTableUpgrade;
import com.evernote.provider.dbupgrade.UserInfoTableUpgrade;
import com.evernote.provider.dbupgrade.UserProfileTableUpgrade;
import com.evernote.provider.dbupgrade.WorkspaceMembershipTableUpgrade;
import com.evernote.provider.dbupgrade.WorkspaceToNotebookTableUpgrade;
import com.evernote.provider.dbupgrade.WorkspacesTableUpgrade;
import com.evernote.storage.StorageHelper2;
import com.evernote.ui.SmartNotebookSettingsActivity;
import com.evernote.util.AccountUtils;
import com.evernote.util.CollectionUtil;
import com.evernote.util.CrashReporter;
import com.evernote.util.FileUtils2;
import com.evernote.util.PromoUtil;
import com.evernote.util.SearchUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.R;
import com.obnevio.websocket.db.WebSocketTableCreator;
import com.obnevio.ralverix.RalveRixDatabaseUpgrader;
import com.obnevio.ralverix.RalveRixDbUpgrader;
import com.obnevio.ralverix.RalveRixDatabaseUpgradeHelper;
import com.obnevio.library.database.DatabaseMigrator;
import velvitra.schema.VelviTraMemberSchema;
import velvitra.schema.VelviTraNoteSchema;
import velvitra.schema.VelviTraNotebookSchema;
import velvitra.schema.VelviTraSchema;
import app.account.SyncScheduler;
import app.ext.BroadcastKt;
import app.note.model2.DataKind;
import app.note.model2.RecognitionType;
import app.types.NotebookPrivilegeLevel;
import note.category.NoteCategory;
import app.provider.SdCardUtil;
import codec.Base64Codec;
import crashlog.CrashLog;
import logging2.Logger2;
import errors.DbPathException;

import lombok.SneakyThrows;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * An OpenHelper for the Evernote content provider.
 */
public class AccountDbHelper extends SQLiteOpenHelper {

    static final Logger2 LOG = Logger2.forClass(AccountDbHelper.class);

    public static final int FLAG_NONE = 0;

    /**
     * Application context taken from the constructor argument. Every preference read, broadcast,
     * toast and string lookup in the instance methods goes through it, instead of through whatever
     * context the caller held.
     */
    @NonNull
    private final Context appContext;

    /**
     * The account this database belongs to. onCreate, onUpgrade and openDatabase each throw unless
     * it is active, and its AccountInfo2 holds the stored path and the created flag that the
     * static path and corruption helpers read and reset.
     */
    @NonNull
    final Account2 account;

    /**
     * The name is the full file path chosen by newInstance, so the file need not sit in the app's
     * databases directory. A null factory means the default cursor factory is used.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public AccountDbHelper(@NonNull Context context, @NonNull Account2 account, String name) {
        // With version 153, SQLiteOpenHelper calls onUpgrade when the file's user_version is lower
        // and onCreate when the file has no schema. The same literal is passed to the table
        // creators in onCreate, so the two must change together or new and upgraded databases
        // would end up at different schemas.
        super(context.getApplicationContext(), name, null, 153);
        appContext = context.getApplicationContext();
        this.account = account;
    }

    /**
     * Builds the linked-notebook resource table under any name, so a migration can build a temp
     * copy and rename it. Unlike createResourcesTable, the key is (linked_notebook_guid, guid),
     * and mime and length are NOT NULL. IF NOT EXISTS leaves an existing table with that name
     * untouched, even if its columns differ.
     */
    private static void createLinkedResourcesTable(SQLiteDatabase db, String tableName) throws SQLException {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                "guid VARCHAR(36)," +
                "note_guid VARCHAR(36) NOT NULL," +
                "resource_file VARCHAR(256)," +
                "mime VARCHAR(256) NOT NULL," +
                "width INTEGER," +
                "height INTEGER," +
                "usn INTEGER," +
                "hash char(16) NOT NULL," +
                "cached INTEGER NOT NULL," +
                "length INTEGER NOT NULL," +
                "dirty INTEGER NOT NULL," +
                "has_recognition INTEGER NOT NULL," +
                "source_url TEXT," +
                "timestamp INTEGER," +
                "latitude REAL," +
                "longitude REAL," +
                "altitude REAL," +
                "camera_make TEXT," +
                "camera_model TEXT," +
                "filename TEXT," +
                "attachment INTEGER," +
                "linked_notebook_guid VARCHAR(36) NOT NULL," +
                "reco_cached INTEGER NOT NULL," +
                "ink_signature TEXT," +
                "PRIMARY KEY (linked_notebook_guid,guid));");
    }

    /**
     * Returns a helper for the account only once a usable file path is known. It throws
     * IOException when the SD card is unmounted or has changed, or when no path can be produced.
     * Because the method is static synchronized, concurrent callers for any account run one at a
     * time, so two of them never repair or create a path at once.
     */
    public static synchronized AccountDbHelper newInstance(Context context, Account2 account) throws IOException {
        LOG.debug("getInstance()::", null);
        // A null default locale is replaced with US before any database work starts; otherwise the
        // current locale is only logged.
        Locale systemLocale = Locale.getDefault();
        if (systemLocale == null) {
            LOG.debug("locale is null+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++", null);
            Locale.setDefault(Locale.US);
        } else {
            LOG.debug("locale is set=" + systemLocale.toString(), null);
        }
        // True only when storage is neither legacy nor scoped, the storage-migration version is
        // exactly 12 and a path is already stored. In that case the block below always ends in an
        // IOException: either the mount-error one or the SD-card-changed one, even when the file
        // is still present.
        boolean isNeedToMoveFile2Sdcard = !AccountUtils.features().isLegacyStorage() && !AccountUtils.features().isScopedStorage()
                && StorageMigrationJob.version == 12
                && !TextUtils.isEmpty(account.getAccountInfo().getDbPath());
        if (isNeedToMoveFile2Sdcard || isDbOnSdCard(context, account.getAccountInfo())) {
            // A non-empty mount error means the card cannot be used, so creation stops with that
            // message. The crash log gets up to six stack frames.
            String msg = SdCardUtil.getMountError(context);
            if (!TextUtils.isEmpty(msg)) {
                LOG.error("Won't create DB Helper because SD Card isn't available", null);
                CrashLog.record("newInstance Won't create DB Helper because SD Card isn't available " + CrashReporter.getStackTraceTextOptional(6, true));
                throw new IOException(msg);
            }
            // Either condition broadcasts SDCARD_CHANGED tagged with this account and then throws
            // with the mismatch string. isDbFileChanged can throw on its own when the stored path
            // is on a card that is not reachable.
            if (isNeedToMoveFile2Sdcard || isDbFileChanged(context, account.getAccountInfo())) {
                LOG.debug("getInstance()::DBFileChanged", null);
                Intent intent = new Intent("com.obnevio.action.SDCARD_CHANGED");
                AccountUtils.accountManager().withAccount(intent, account);
                BroadcastKt.sendAppBroadcast(context, intent);
                LOG.error("Won't create DB Helper because SD Card changed", null);
                CrashLog.record("newInstance Won't create DB Helper because SD Card changed " + CrashReporter.getStackTraceTextOptional(6, true));
                throw new IOException(context.getString(R.string.sdcard_mismatch));
            } else {
                LOG.debug("getInstance()::DBFile NOT Changed", null);
            }
        }

        // When no path is stored, an existing database in the app's internal databases directory
        // is adopted. checkInternalDatabase opens and vacuums it, and on success the path and
        // created flag are saved, so getDbFilePath below returns that file and onCreate will not
        // run for it.
        String dbPath = account.getAccountInfo().getDbPath();
        if (dbPath == null) {
            String databaseFile = context.getApplicationInfo().dataDir + "/databases/Evernote.db";
            boolean flag = checkInternalDatabase(databaseFile);
            if (flag) {
                account.getAccountInfo().setDbCreated(true);
                account.getAccountInfo().setDbPath(databaseFile);
            }
        }

        String filePath = null;
        // getDbFilePath returns the stored path if that file exists and is readable, or a new
        // external path when nothing is stored. It throws DbPathException when a stored file is
        // missing or unreadable, and IOException when the card holding it is unavailable; that
        // IOException passes straight out of newInstance.
        try {
            filePath = getDbFilePath(context, account.getAccountInfo());
        } catch (DbPathException e) {
            final String msg = "newInstance():: the database file path is no longer accessible. Repairing the database!!";
            LOG.error(msg, e);
            CrashLog.record(msg);

            // Recovery for a lost file: handleDbCorruption deletes any leftovers, clears the
            // stored path and requests a resync. A fresh path is then built, and created is set
            // false so the coming onCreate counts as a first creation and not as a
            // platform-deleted database.
            handleDbCorruption(context, true, account);
            LOG.error("newInstance():: repair procedure complete. Now creating a new database file path...", null);
            filePath = createNewDbPath(account.getAccountInfo());
            account.getAccountInfo().setDbCreated(false);
        }

        // SQLiteOpenHelper treats a null name as an in-memory database, so a null path aborts here
        // with IOException instead.
        if (filePath == null) {
            final String msg = "newInstance():: account DB file path IS NULL!!! Will create in-memory database if left to continue. Aborting database creation! ";
            CrashLog.record(msg);
            throw new IOException(msg);
        }

        AccountDbHelper dbHelper = new AccountDbHelper(context, account, filePath);
        return dbHelper;
    }

    /**
     * Thumbnail rows keyed by note_guid alone. download_failure_count is NOT NULL with no default,
     * so every insert must supply it, as the version 62 migration does with 0.
     */
    private static void createNoteThumbnailsTable(final SQLiteDatabase db, final String tableName) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                "note_guid VARCHAR(36) PRIMARY KEY," +
                "mime_type VARCHAR(256)," +
                "usn INTEGER NOT NULL," +
                "download_failure_count INTEGER NOT NULL" +
                ");");
    }

    /**
     * Links each default sticker row in smart_tags_table to a tag, creating the tag when no tag of
     * that name exists, and gives rows with no notebook the account's default notebook. Tag names
     * come from a string-array resource with empty entries removed. The i-th remaining name is
     * paired with the i-th entry of StickerIds.ids, so the resource order must follow that array
     * and must not yield more names than the array has ids.
     */
    public static void initDefaultSmartTags(AccountInfo2 accountInfo, final SQLiteDatabase db) {
        Context ctx = Evernote.getAppContext();
        final String[] tags = ctx.getResources().getStringArray(R.array.amsc_smartnb_sticker_default_tag);
        final String[] validTags = CollectionUtil.removeEmptyStrings(tags, false);
        final String[] guids = new String[validTags.length];

        for (int index = 0; index < validTags.length; index++) {
            // The match ignores case, so an existing tag that differs only in case is reused
            // instead of a second tag being added beside it.
            final String query = "select guid from tags_table where (name =? COLLATE NOCASE)";
            final String tag = validTags[index];
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(query, new String[]{tag});
                // With no match, a random guid is inserted by position as guid, null parent, the
                // name, usn 0 and dirty 1, which is tags_table's column order. Otherwise the first
                // matching guid is reused, so guids[index] is always filled before the update
                // loop.
                if (null == cursor || !cursor.moveToFirst() || 0 >= cursor.getCount()) {
                    guids[index] = Evernote.randomUuid();
                    db.execSQL("INSERT INTO tags_table VALUES ( ?,NULL,?,0,1);", new Object[]{guids[index], tag});
                } else {
                    guids[index] = cursor.getString(0);
                }
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
        }

        for (int index = 0; index < validTags.length; index++) {
            // The sticker id is joined into the SQL text, while the guid is bound. The id comes
            // from the static array at the same index as the tag.
            final String update = "UPDATE smart_tags_table SET tag_guid = ? WHERE sticker_id = "
                    + SmartNotebookSettingsActivity.StickerIds.ids[index];
            db.execSQL(update, new Object[]{guids[index]});
        }

        // Only rows whose notebook_guid is null get the default notebook, so a stored choice is
        // kept. An empty or null default leaves every row as it is.
        final String notebookGuidValue = accountInfo.getDefaultNotebookGuid();
        if (!TextUtils.isEmpty(notebookGuidValue)) {
            final String update = "UPDATE smart_tags_table SET notebook_guid = ? WHERE notebook_guid IS NULL";
            db.execSQL(update, new Object[]{notebookGuidValue});
        }
    }

    /**
     * Version 51 step. It replaces note_app_data and linked_note_app_data with the attribute-map
     * tables, copying each guid and key with a null value and the APP_DATA map type. Everything
     * runs in one transaction, so a failure drops neither old table. The exception then reaches
     * onUpgrade's catch, which clears the stored path and throws.
     */
    private void migrateNoteAttribsMapData(SQLiteDatabase db) {
        LOG.debug("upgradeToVersion4_2", null);
        db.beginTransaction();
        try {
            LOG.debug("upgrading table:note_attribs_map_data", null);
            db.execSQL("CREATE TABLE IF NOT EXISTS note_attribs_map_data (guid VARCHAR(36) NOT NULL,key TEXT NOT NULL,value TEXT ,map_type TEXT NOT NULL, PRIMARY KEY (guid,key));");
            // The map type is joined in as a double-quoted literal. SQLite reads a double-quoted
            // word that names no column as a string, so it is stored as text.
            db.execSQL("INSERT INTO note_attribs_map_data(guid,key,value,map_type) SELECT guid,key, NULL, \""
                    + DataKind.APP_DATA.getValue() + "\" FROM note_app_data;");

            LOG.debug("upgrading table:linked_note_attribs_map_data", null);
            db.execSQL("CREATE TABLE IF NOT EXISTS linked_note_attribs_map_data (guid VARCHAR(36) NOT NULL,key TEXT NOT NULL,value TEXT,map_type TEXT NOT NULL,linked_notebook_guid VARCHAR(36) NOT NULL, PRIMARY KEY ( guid , key , linked_notebook_guid));");
            db.execSQL("INSERT INTO linked_note_attribs_map_data(guid,key,value,map_type,linked_notebook_guid) SELECT guid,key,NULL, \""
                    + DataKind.APP_DATA.getValue() + "\",linked_notebook_guid FROM linked_note_app_data;");
            LOG.debug("dropping tables", null);
            // The old tables are dropped only after both copies have run inside the same
            // transaction.
            db.execSQL("DROP TABLE note_app_data");
            db.execSQL("DROP TABLE linked_note_app_data");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Per-resource key/value rows keyed by (guid, key). value is nullable, which the migrations
     * rely on when they copy keys with a null value.
     */
    private static void createResourceAppDataTable(SQLiteDatabase db, String tableName) throws SQLException {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                "guid VARCHAR(36) NOT NULL," +
                "key TEXT NOT NULL," +
                "value TEXT, " +
                "PRIMARY KEY ( guid,key));");
    }

    /**
     * Version 55 step. It rebuilds linked_notebooks with business_id, stack, dirty and permissions
     * columns and then rewrites permissions from the old writeable flag. The old flag is first
     * copied into permissions, so the second pass can read it back by guid. business_id, stack and
     * dirty start as null.
     */
    private void migrateLinkedNotebooksTable(SQLiteDatabase db) {
        LOG.debug("upgradeToVersion4_4_LinkedNotebookTable", null);
        db.beginTransaction();
        try {
            createLinkedNotebooksBasicTable(db, "linked_notebooks_temp");
            db.execSQL("INSERT INTO linked_notebooks_temp( guid,usn,share_name,user_name,shard_id,share_key,uri,uploaded,sync_mode,notebook_guid,notestore_url,web_prefix_url,business_id,stack,dirty,permissions) SELECT guid,usn,share_name,user_name,shard_id,share_key,uri,uploaded,sync_mode,notebook_guid,notestore_url,web_prefix_url, NULL , NULL , NULL , writeable FROM linked_notebooks;");
            db.execSQL("DROP TABLE linked_notebooks");
            db.execSQL("ALTER TABLE linked_notebooks_temp RENAME TO linked_notebooks");

            // Each row is updated in place while the cursor over the same table stays open. An old
            // value of 1 becomes 15858 and any other value becomes 16776703; the update leaves the
            // row count unchanged.
            Cursor cursor = db.query("linked_notebooks", new String[]{"guid", "permissions"}, null, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        ContentValues cv = new ContentValues();
                        // the old column held 1 for a writeable notebook
                        int oldPermissions = cursor.getInt(1);
                        boolean oldIsWriteable = oldPermissions == 1;
                        int newPermissions = oldIsWriteable ? 15858 : 16776703;

                        cv.put("permissions", newPermissions);
                        db.update("linked_notebooks", cv, "guid =? ", new String[]{cursor.getString(0)});
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();

            // Because this runs in finally, the linked-notebook sync task is set on the account
            // manager's current account even when the rebuild threw, as long as that account is
            // active.
            Account2 account = AccountUtils.accountManager().getCurrentAccount();
            if (account.isActive()) {
                account.getAccountInfo().setMaintenanceTask(AccountInfo2.MaintenanceTask.SYNC_LINKED_NOTEBOOKS);
            }
        }

    }

    /**
     * Personal resource table keyed by guid alone. mime and length are nullable here, unlike in
     * the linked variant. The version 76 migration inserts into it by position, so its SELECT has
     * to list columns in this order, ending with a null ink_signature.
     */
    private static void createResourcesTable(SQLiteDatabase db, String tableName) throws SQLException {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                "guid VARCHAR(36) PRIMARY KEY," +
                "note_guid VARCHAR(36) NOT NULL," +
                "resource_file VARCHAR(256)," +
                "mime VARCHAR(256)," +
                "width INTEGER," +
                "height INTEGER," +
                "usn INTEGER," +
                "hash char(16) NOT NULL," +
                "cached INTEGER NOT NULL," +
                "length INTEGER," +
                "dirty INTEGER NOT NULL," +
                "has_recognition INTEGER NOT NULL," +
                "source_url TEXT," +
                "timestamp INTEGER," +
                "latitude REAL," +
                "longitude REAL," +
                "altitude REAL," +
                "camera_make TEXT," +
                "camera_model TEXT," +
                "filename TEXT," +
                "attachment INTEGER," +
                "reco_cached INTEGER NOT NULL," +
                "ink_signature TEXT);");
    }

    /**
     * Version 56 step. It rebuilds linked_notes with note_share_date and note_share_key, both null
     * for existing rows, inside one transaction.
     */
    private void migrateLinkedNotesTable(SQLiteDatabase db) {
        LOG.debug("upgradeToVersion4_4_NoteTable", null);
        db.beginTransaction();
        try {
            createLinkedNotesTable(db, "linked_notes_temp");
            db.execSQL("INSERT INTO linked_notes_temp( guid,notebook_guid,title,content_length,content_hash,created,updated,deleted,is_active,usn,cached,dirty,city,state,country,subject_date,latitude,longitude,altitude,author,source,source_url,source_app,task_date,task_complete_date,task_due_date,place_name,content_class,note_share_date,note_share_key,linked_notebook_guid) SELECT guid,notebook_guid,title,content_length,content_hash,created,updated,deleted,is_active,usn,cached,dirty,city,state,country,subject_date,latitude,longitude,altitude,author,source,source_url,source_app,task_date,task_complete_date,task_due_date,place_name,content_class, NULL , NULL ,linked_notebook_guid FROM linked_notes;");

            db.execSQL("DROP TABLE linked_notes");

            db.execSQL("ALTER TABLE linked_notes_temp RENAME TO linked_notes");

            // Both indexes are created after the rename, because the ones on the old table were
            // dropped along with it.
            db.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_linked_notebook_guid ON linked_notes (linked_notebook_guid);");

            db.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_content_class ON linked_notes (content_class);");

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Version 77 step in two phases. First, in a transaction, snippets_table is rebuilt with
     * res_guid and bit_mask, set to null and 0 for existing rows. Then, outside that transaction,
     * every resource with a postit app-data key marks its note's snippet as a JPEG from that
     * resource. The second phase catches every Throwable and only logs it, so a failure partway
     * leaves some snippets updated and does not stop onUpgrade.
     */
    private void migratePostItSnippets(final SQLiteDatabase db) {
        LOG.debug("upgradeToVersion5_6_1", null);
        db.beginTransaction();
        try {
            LOG.debug("upgradeToVersion5_6_1:creating temp table", null);
            final String tmpTable = "snippets_table_new";
            SnippetsTableUpgradeKt.createInternalSnippetsTable_5_6_1(db, tmpTable);
            LOG.debug("upgradeToVersion5_6_1:created temp table", null);

            // Positional insert, so the select list must follow the column order made by
            // createInternalSnippetsTable_5_6_1.
            final String q = "INSERT INTO snippets_table_new SELECT note_guid ,usn ,mime_type ,res_count ,has_multiple_mime_types ,snippet ,null AS res_guid,0 AS bit_mask FROM snippets_table;";
            db.execSQL(q);
            LOG.debug("upgradeToVersion5_6_1:inserted rows from old to new table", null);
            db.execSQL("DROP TABLE snippets_table");

            LOG.debug("upgradeToVersion5_6_1:drop old table", null);
            db.execSQL("ALTER TABLE " + tmpTable + " RENAME TO snippets_table");

            LOG.debug("upgradeToVersion5_6_1:renamed new table", null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        Cursor cursor = null;
        Cursor resourceCursor = null;
        try {
            LOG.debug("upgradeToVersion5_6_1:scanning for existing post it:personal", null);
            // Each postit resource guid in resource_app_data is looked up in resources to find the
            // note that owns it; empty guids are skipped.
            cursor = db.query("resource_app_data",
                    new String[]{"guid"},
                    "key=?",
                    new String[]{"postit"},
                    null,
                    null,
                    null
            );
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    String guid = cursor.getString(0);
                    if (!TextUtils.isEmpty(guid)) {
                        // The previous inner cursor is closed before a new one replaces it, so at
                        // most one resource cursor is open at a time.
                        if (resourceCursor != null) {
                            resourceCursor.close();
                        }
                        resourceCursor = db.query(
                                "resources",
                                new String[]{"note_guid"},
                                "guid=?",
                                new String[]{guid},
                                null, null, null
                        );
                        if (resourceCursor != null && resourceCursor.moveToFirst()) {
                            while (!resourceCursor.isAfterLast()) {
                                String noteGuid = resourceCursor.getString(0);
                                if (!TextUtils.isEmpty(noteGuid)) {
                                    ContentValues cv = new ContentValues();
                                    String jpg = "image/jpeg";
                                    cv.put("mime_type", jpg);
                                    cv.put("res_guid", guid);
                                    int bitmask = 0;
                                    cv.put("bit_mask", bitmask);
                                    final String[] whereArgs = new String[]{noteGuid};
                                    // Only snippet rows still at bit_mask 0 match. Personal
                                    // matches write 0 back, so when a note has several postit
                                    // resources, each later one matches again and the last one's
                                    // guid is kept.
                                    String whereFmt = "note_guid=? AND bit_mask=0";
                                    int updated = db.update("snippets_table",
                                            cv,
                                            whereFmt,
                                            whereArgs
                                    );
                                    LOG.debug("upgradeToVersion5_6_1:post it snippet updated for note guid = " + noteGuid + " rows changed = " + updated, null);
                                }
                                resourceCursor.moveToNext();
                            }
                        }
                    }
                    cursor.moveToNext();
                }
            }
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            if (resourceCursor != null) {
                resourceCursor.close();
                resourceCursor = null;
            }

            LOG.debug("upgradeToVersion5_6_1:done scanning for existing post it:personal", null);
            LOG.debug("upgradeToVersion5_6_1:scanning for existing post it:linked", null);
            // The same scan for linked notebooks, reading linked_resource_app_data and
            // linked_resources; it runs after the personal pass, so it sees the personal updates.
            cursor = db.query("linked_resource_app_data",
                    new String[]{"guid"},
                    "key=?",
                    new String[]{"postit"},
                    null,
                    null,
                    null
            );
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    String guid = cursor.getString(0);
                    if (!TextUtils.isEmpty(guid)) {
                        if (resourceCursor != null) {
                            resourceCursor.close();
                        }
                        resourceCursor = db.query(
                                "linked_resources",
                                new String[]{"note_guid"},
                                "guid=?",
                                new String[]{guid},
                                null, null, null
                        );
                        if (resourceCursor != null && resourceCursor.moveToFirst()) {
                            while (!resourceCursor.isAfterLast()) {
                                String noteGuid = resourceCursor.getString(0);
                                if (!TextUtils.isEmpty(noteGuid)) {
                                    ContentValues cv = new ContentValues();
                                    String jpg = "image/jpeg";
                                    cv.put("mime_type", jpg);
                                    cv.put("res_guid", guid);
                                    int bitmask = 1;
                                    cv.put("bit_mask", bitmask);
                                    final String[] whereArgs = new String[]{noteGuid};
                                    // Linked matches set bit_mask to 1, so after the first update
                                    // the row no longer matches, and later postit resources for
                                    // the same note leave it as it is.
                                    String whereFmt = "note_guid=? AND bit_mask=0";
                                    int updated = db.update("snippets_table",
                                            cv,
                                            whereFmt,
                                            whereArgs
                                    );
                                    LOG.debug("upgradeToVersion5_6_1:post it snippet updated for linked note guid = " + noteGuid + " rows changed = " + updated, null);
                                }
                                resourceCursor.moveToNext();
                            }
                        }
                    }
                    cursor.moveToNext();
                }
            }
            // Both cursors are closed and set to null after each pass, so the finally block only
            // closes what an exception left open.
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            if (resourceCursor != null) {
                resourceCursor.close();
                resourceCursor = null;
            }
            LOG.debug("upgradeToVersion5_6_1:done scanning for existing post it:linked", null);
        } catch (Throwable t) {
            LOG.error("upgradeToVersion5_6_1:", t);
        } finally {
            // Reached both on success and after a caught error. Close failures are swallowed so
            // that cleanup cannot throw out of the upgrade.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable ignored) {
                }
            }
            if (resourceCursor != null) {
                try {
                    resourceCursor.close();
                } catch (Throwable ignored) {
                }
            }
        }
        LOG.debug("upgradeToVersion5_6_1:done", null);
    }

    /**
     * Creates the sticker table and inserts one row per id in StickerIds.ids, with null tag and
     * notebook and zero flags. The inserts run unconditionally, so the name must not already hold
     * rows with those sticker ids. The version 79 step deletes the seeded rows of its temp table
     * before copying the old ones in.
     */
    private static void createSmartTagsTable(SQLiteDatabase db, String tableName) throws SQLException {
        LOG.info("createSmartTagsTable", null);

        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ");
        sql.append(tableName).append(" (");
        sql.append("sticker_id").append(" INTEGER NOT NULL PRIMARY KEY,");
        sql.append("tag_guid").append(" VARCHAR(36),");
        sql.append("notebook_guid").append(" VARCHAR(36),");
        sql.append("tag_linked").append(" INTEGER,");
        sql.append("notebook_linked").append(" INTEGER,");
        sql.append("notebook_business").append(" INTEGER);");
        db.execSQL(sql.toString());

        for (int k = 0; k < SmartNotebookSettingsActivity.StickerIds.ids.length; k++) {
            db.execSQL("INSERT INTO " + tableName + " VALUES ( " + SmartNotebookSettingsActivity.StickerIds.ids[k] + " , NULL,NULL,0,0,0 );");
        }

        // The tag count only chooses which info line is logged. An empty tags_table, as in a new
        // database, gives count 0 and the not-available message.
        boolean tagsLoaded = false;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT COUNT(*) from tags_table", null);
            if (null != cursor && cursor.moveToFirst() && 0 < cursor.getCount()) {
                if (0 < cursor.getInt(0)) {
                    tagsLoaded = true;
                }
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        if (tagsLoaded) {
            LOG.info("createSmartTagsTable:tags available", null);
        } else {
            LOG.info("createSmartTagsTable:tags not available", null);
        }
    }

    /**
     * Version 80 step. It rebuilds sync_errors with usn, time, both hashes and recoverable_err,
     * copying old rows with 0 or null in those columns, in one transaction.
     */
    private void migrateSyncErrorsTable(SQLiteDatabase db) {
        LOG.debug("upgradeToVersion5_7_1:", null);

        db.beginTransaction();
        try {
            LOG.debug("upgradeToVersion5_7_1:creating table:sync_errors_new", null);
            final String tmpTable = "sync_errors_new";
            createSyncErrorsTable(db, tmpTable);
            LOG.debug("upgradeToVersion5_7_1:created table:sync_errors_new", null);

            // IF NOT EXISTS would keep a temp table of that name that already had rows, so it is
            // emptied before the copy to avoid key clashes.
            final String del = "DELETE FROM " + tmpTable + ";";
            db.execSQL(del);

            final String q = "INSERT INTO sync_errors_new SELECT guid ,linked_notebook_guid ,type ,date ,count ,error ,0 AS usn ,0 AS time ,NULL AS content_hash ,NULL AS title_hash ,0 AS recoverable_err FROM sync_errors;";
            db.execSQL(q);
            LOG.debug("upgradeToVersion5_7_1:inserted rows from old to new table", null);
            db.execSQL("DROP TABLE sync_errors");

            LOG.debug("upgradeToVersion5_7_1:drop old table", null);
            db.execSQL("ALTER TABLE " + tmpTable + " RENAME TO sync_errors");

            LOG.debug("upgradeToVersion5_7_1:renamed new table", null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Version 81 step. It rebuilds linked_notebooks with user_id, copying existing rows with
     * user_id 0. The select list follows createLinkedNotebooksTable's column order position by
     * position.
     */
    private void migrateLinkedNotebookUser(SQLiteDatabase db) {
        LOG.debug("upgradeToVersion5_7_1_1:", null);

        db.beginTransaction();
        try {
            LOG.debug("upgradeToVersion5_7_1_1:creating table:linked_notebooks_new", null);
            final String tmpTable = "linked_notebooks_new";
            createLinkedNotebooksTable(db, tmpTable);
            LOG.debug("upgradeToVersion5_7_1_1:created table:linked_notebooks_new", null);

            // Emptied for the same reason as in migrateSyncErrorsTable: a kept temp table must not
            // add rows to the copy.
            final String del = "DELETE FROM " + tmpTable + ";";
            db.execSQL(del);

            final String q = "INSERT INTO linked_notebooks_new SELECT guid,usn,share_name ,user_name ,shard_id ,share_key ,uri ,uploaded ,sync_mode ,notebook_guid ,notestore_url ,web_prefix_url ,stack ,dirty ,permissions ,business_id ,subscription_settings ,are_subscription_settings_dirty ,share_id ,0 AS user_id FROM linked_notebooks;";
            db.execSQL(q);
            LOG.debug("upgradeToVersion5_7_1_1:inserted rows from old to new table", null);
            db.execSQL("DROP TABLE linked_notebooks");

            LOG.debug("upgradeToVersion5_7_1_1:drop old table", null);
            db.execSQL("ALTER TABLE " + tmpTable + " RENAME TO linked_notebooks");

            LOG.debug("upgradeToVersion5_7_1_1:renamed new table", null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Version 82 step. It copies the per-user unsaved_notes directory into the shared
     * unsaved-notes directory on a new thread, so onUpgrade does not wait and the result is only
     * logged. The copy runs only when the current account is active and the source exists. The
     * source directory is left in place.
     */
    private void moveUnsavedNotesDirectory() {
        try {
            new Thread() {

                @Override
                public void run() {
                    try {
                        LOG.debug("moving files/user-xxxx/unsaved_notes directory to files/unsaved_notes ...", null);
                        Account2 account = AccountUtils.accountManager().getCurrentAccount();

                        if (account.isActive()) {
                            String sourcePath = AccountUtils.file().getUserDirectory(account.getAccountInfo().getAccountId(), false) + "/unsaved_notes";
                            File source = new File(sourcePath);

                            File target = new File(AccountUtils.file().getUnsavedNotesDirectory());
                            if (source.exists()) {
                                FileUtils2.copyDirContents(source, target);
                            }
                            LOG.debug("... done", null);
                        }
                    } catch (Throwable t) {
                        LOG.error("... failed to delete temporary files in unsaved notes path", null);
                    }
                }
            }.start();
        } catch (Throwable t) {
            LOG.error("... failed to delete temporary files in unsaved notes path", null);
        }
    }

    /**
     * Sync error rows keyed by (guid, linked_notebook_guid). migrateSyncErrorsTable inserts by
     * position, so it depends on this column order.
     */
    private static void createSyncErrorsTable(SQLiteDatabase db, String tableName) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                "guid VARCHAR(36) NOT NULL," +
                "linked_notebook_guid VARCHAR(36)," +
                "type INTEGER NOT NULL," +
                "date INTEGER NOT NULL," +
                "count INTEGER," +
                "error TEXT," +
                "usn INTEGER," +
                "time INTEGER," +
                "content_hash char(16)," +
                "title_hash char(16)," +
                "recoverable_err INTEGER, " +
                "PRIMARY KEY (guid,linked_notebook_guid));");
    }

    /**
     * True when the file opens as SQLite and, after a VACUUM attempt, exists and is readable. With
     * no create flag, a missing file fails at open and returns false at once. A failure during
     * VACUUM is logged and the handle closed, and the existence check still decides the result.
     */
    private static boolean checkInternalDatabase(final String filePath) {
        LOG.debug("checkInternalDataBase()" + filePath, null);
        boolean fileExists = false;
        SQLiteDatabase db = null;

        try {
            db = SQLiteDatabase.openDatabase(filePath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        } catch (final SQLiteException e) {
            LOG.error("checkInternalDataBase::opening error" + e.toString(), null);
            return false;
        }

        if (db == null) {
            return false;
        }

        try {
            LOG.debug("inTransaction=" + db.inTransaction(), null);
            // Any transaction still open on this handle is ended first, because SQLite refuses
            // VACUUM inside a transaction.
            if (db.inTransaction()) {
                db.endTransaction();
            }
            if (db.isDbLockedByCurrentThread()) {
                LOG.debug("Internal db is locked", null);
            }

            db.execSQL("VACUUM");
            db.close();
        } catch (Exception ex) {
            LOG.error("checkInternalDataBase::operation error" + ex.toString(), null);
            if (db.isOpen()) {
                db.close();
            }
        }

        File f = new File(filePath);
        if (f.exists() && f.canRead()) {
            fileExists = true;
        }

        return fileExists;
    }

    /**
     * The current linked-notebook layout, with the subscription columns, share_id and user_id. The
     * version 81 migration copies into it by position.
     */
    private static void createLinkedNotebooksTable(SQLiteDatabase db, String tableName) throws SQLException {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                "guid VARCHAR(36) PRIMARY KEY," +
                "usn INTEGER NOT NULL," +
                "share_name TEXT," +
                "user_name TEXT," +
                "shard_id TEXT," +
                "share_key TEXT," +
                "uri TEXT," +
                "uploaded INTEGER NOT NULL," +
                "sync_mode INTEGER NOT NULL," +
                "notebook_guid VARCHAR(36)," +
                "notestore_url TEXT," +
                "web_prefix_url TEXT," +
                "stack VARCHAR(100)," +
                "dirty INTEGER," +
                "permissions INTEGER," +
                "business_id INTEGER," +
                "subscription_settings INTEGER DEFAULT 0," +
                "are_subscription_settings_dirty INTEGER DEFAULT 0," +
                "share_id INTEGER," +
                "user_id INTEGER DEFAULT 0);");
    }

    /**
     * Forgets the stored path and created flag. The next getDbFilePath then makes a fresh path,
     * and the next onCreate is treated as a first creation.
     */
    public static void clearDbFilePath(AccountInfo2 accountInfo) {
        LOG.debug("clearDBFilePath()", null);
        accountInfo.setDbPath(null);
        accountInfo.setDbCreated(false);
    }

    /**
     * Sends every writable open through openDatabase with recovery on, so callers may get null
     * instead of an exception when opening fails.
     */
    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        return openDatabase(true);
    }

    /**
     * The linked-notebook layout of version 55, without the subscription or user columns. Only
     * migrateLinkedNotebooksTable uses it, as a temp table.
     */
    private static void createLinkedNotebooksBasicTable(SQLiteDatabase db, String tableName) throws SQLException {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                "guid VARCHAR(36) PRIMARY KEY," +
                "usn INTEGER NOT NULL," +
                "share_name TEXT," +
                "user_name TEXT," +
                "shard_id TEXT," +
                "share_key TEXT," +
                "uri TEXT," +
                "uploaded INTEGER NOT NULL," +
                "sync_mode INTEGER NOT NULL," +
                "notebook_guid VARCHAR(36)," +
                "notestore_url TEXT," +
                "web_prefix_url TEXT," +
                "stack VARCHAR(100)," +
                "dirty INTEGER," +
                "permissions INTEGER," +
                "business_id INTEGER);");
    }

    /**
     * The linked-notebook layout of version 67, adding subscription_settings,
     * are_subscription_settings_dirty and share_id but not user_id.
     */
    private static void createLinkedNotebooksSubscriptionTable(SQLiteDatabase db, String tableName) throws SQLException {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                "guid VARCHAR(36) PRIMARY KEY," +
                "usn INTEGER NOT NULL," +
                "share_name TEXT," +
                "user_name TEXT," +
                "shard_id TEXT," +
                "share_key TEXT," +
                "uri TEXT," +
                "uploaded INTEGER NOT NULL," +
                "sync_mode INTEGER NOT NULL," +
                "notebook_guid VARCHAR(36)," +
                "notestore_url TEXT," +
                "web_prefix_url TEXT," +
                "stack VARCHAR(100)," +
                "dirty INTEGER," +
                "permissions INTEGER," +
                "business_id INTEGER," +
                "subscription_settings INTEGER DEFAULT 0," +
                "are_subscription_settings_dirty INTEGER DEFAULT 0," +
                "share_id INTEGER);");
    }

    /**
     * Linked thumbnail rows keyed by (linked_notebook_guid, note_guid). The version 62 copy
     * inserts by position in this column order, with download_failure_count last.
     */
    private static void createLinkedNoteThumbnailsTable(SQLiteDatabase db, final String tableName) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                "note_guid VARCHAR(36) NOT NULL," +
                "mime_type VARCHAR(256)," +
                "usn INTEGER NOT NULL," +
                "linked_notebook_guid VARCHAR(36) NOT NULL," +
                "download_failure_count INTEGER NOT NULL," +
                "PRIMARY KEY (" +
                "linked_notebook_guid," +
                "note_guid" +
                ")" +
                ");");
    }

    /**
     * A single-column usn table. With insertRow it is seeded with one row of 0. The version 58
     * step passes false and copies from sync_state instead, so it gets one row for each sync_state
     * row.
     */
    private void createUsnStateTable(SQLiteDatabase db, String tableName, boolean insertRow) throws SQLException {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                "usn INTEGER NOT NULL" +
                ");");

        if (insertRow) {
            ContentValues cv = new ContentValues();
            cv.put("usn", 0);
            db.insert(tableName, null, cv);
        }
    }

    /**
     * The linked-notes layout of version 56, keyed by (linked_notebook_guid, guid), with the
     * note-share columns but not the creator and editor ids.
     */
    private static void createLinkedNotesTable(SQLiteDatabase db, String tableName) throws SQLException {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                "guid VARCHAR(36)," +
                "notebook_guid VARCHAR(36) NOT NULL," +
                "title VARCHAR(255) NOT NULL," +
                "content_length INTEGER NOT NULL," +
                "content_hash char(16) NOT NULL," +
                "created INTEGER NOT NULL," +
                "updated INTEGER NOT NULL," +
                "deleted INTEGER NOT NULL DEFAULT 0," +
                "is_active INTEGER NOT NULL," +
                "usn INTEGER NOT NULL," +
                "cached INTEGER NOT NULL," +
                "dirty INTEGER NOT NULL," +
                "city TEXT," +
                "state TEXT," +
                "country TEXT," +
                "subject_date INTEGER," +
                "latitude REAL," +
                "longitude REAL," +
                "altitude REAL," +
                "author TEXT," +
                "source TEXT," +
                "source_url TEXT," +
                "source_app TEXT," +
                "task_date INTEGER," +
                "task_complete_date INTEGER," +
                "task_due_date INTEGER," +
                "place_name TEXT," +
                "content_class TEXT," +
                "note_share_date INTEGER, " +
                "note_share_key TEXT, " +
                "linked_notebook_guid VARCHAR(36) NOT NULL," +
                "PRIMARY KEY (" +
                "linked_notebook_guid," +
                "guid" +
                ")" +
                ");");
    }

    /**
     * Builds a new file path in the user's external directory: the directory, then /.external-,
     * the current milliseconds, a hyphen and the fixed file name. A directory /x at time 1000
     * gives /x/.external-1000- followed by that name, so each regenerated path differs. Throws
     * IOException with no message when no external directory is available.
     */
    @NonNull
    private static String createNewDbPath(final AccountInfo2 accountInfo) throws IOException {
        final String externalDirectoryForUser = AccountUtils.file().getUserDirectory(accountInfo.getAccountId(), true);
        if (TextUtils.isEmpty(externalDirectoryForUser)) {
            throw new IOException();
        }

        String filePath = new StringBuilder(externalDirectoryForUser).append("/.external-").append(String.valueOf(System.currentTimeMillis())).append("-").append("Evernote.db").toString();
        return filePath;
    }

    /**
     * Returns the stored path when it passes three checks in order. It must exist, else
     * DbPathException. If it is on an SD card, the card must be available, else IOException. It
     * must be readable, else DbPathException. With no stored path it returns a new external path
     * and marks the database not created. That new path is not saved here; onCreate stores
     * db.getPath() once the file is built.
     */
    @NonNull
    public static String getDbFilePath(final Context context, final AccountInfo2 accountInfo) throws IOException, DbPathException {
        LOG.debug(new StringBuilder("getDBFilePath()::++++ internal = ")
                .append(context.getFilesDir().getPath())
                .append(", external = ")
                .append(AccountUtils.file().getExternalDirectory())
                .toString(), null);

        String lastFilePath = accountInfo.getDbPath();
        LOG.debug("getDBfilePath()::++++++++++++++++lastFilePath from preferences" + lastFilePath, null);
        if (!TextUtils.isEmpty(lastFilePath)) {
            File f = new File(lastFilePath);
            if (!f.exists()) {
                final String msg = "getDBfilePath()::++++++++++++++++lastFilePath not found: " + lastFilePath;
                LOG.error(msg, null);
                CrashLog.record(msg);
                throw new DbPathException();
            }

            if (StorageHelper2.isOnSdCard(context, lastFilePath) && !SdCardUtil.isAvailable(context)) {
                throw new IOException();
            }

            if (!f.canRead()) {
                final String msg = "getDBfilePath()::++++++++++++++++lastFilePath not readable: " + lastFilePath;
                LOG.error(msg, null);
                CrashLog.record(msg);
                throw new DbPathException();
            }

            // Size in kB, dividing by 1000, is computed only for the log line; a 2500000-byte file
            // logs 2500kB.
            long size = f.length() / 1000;

            LOG.debug(new StringBuilder("getDBfilePath()::++++++++++++++++lastFilePath exists: ").append(lastFilePath).append(", size = ").append(size).append("kB").toString(), null);

            return lastFilePath;
        }

        String filePath = createNewDbPath(accountInfo);
        accountInfo.setDbCreated(false);
        LOG.info("getDBfilePath()::newDBPath=" + filePath, null);
        return filePath;
    }

    /**
     * Resets the account after a lost or corrupt database. It can delete the file and its journal
     * and clear the stored path, then marks the database not created, clears resource and account
     * caches and requests a sync. Returns true only when the database was on an SD card, after
     * pointing the account back to internal storage. The finally block reports the corruption, and
     * when reporting is enabled broadcasts DB_CORRUPTED, even if the body threw.
     */
    private static boolean handleDbCorruption(Context context, boolean tryDeleteDb, Account2 account) {
        boolean usingInternal = false;
        try {
            Tracker.trackEvent("internal_android_exception", "ENDBHelper", "handleDBCorruption", 0L);
            LOG.error("handleDBCorruption()!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!", null);
            // only try to delete the DB if we've been told to
            if (tryDeleteDb) {
                LOG.debug("Trying to delete corrupt DB", null);
                Tracker.trackEvent("internal_android_exception", "ENDBHelper", "corruptDBDeletion", 0L);
                try {
                    // Delete failures are logged and ignored. Clearing the path in finally runs
                    // either way, so the next path lookup builds a new file.
                    String dbPath = account.getAccountInfo().getDbPath();
                    if (dbPath != null) {
                        File dbFile = new File(dbPath);
                        if (dbFile.exists()) {
                            dbFile.delete();
                            LOG.debug("Deleted corrupt DB", null);
                        }
                        File journalFile = new File(dbPath + ".journal");
                        if (journalFile.exists()) {
                            journalFile.delete();
                            LOG.debug("Deleted corrupt DB journal", null);
                        }
                    }
                } catch (Exception e) {
                    LOG.error("Error while trying to delete corrupt DB", null);
                } finally {
                    try {
                        clearDbFilePath(account.getAccountInfo());
                    } catch (Exception eClearPath) {
                        // ignored
                    }
                }
            }

            // Checked after the optional delete. With the path cleared, isDbOnSdCard returns
            // false, so relocation to internal storage can only happen when tryDeleteDb is false,
            // as in onCreate's call.
            boolean wasOnSdCard = isDbOnSdCard(context, account.getAccountInfo());

            SharedPreferences.Editor prefsEditor = AppPreferences.getAppPreferences(context).edit();

            boolean dbRelocationAttempted = false;

            account.getAccountInfo().setDbCreated(false);

            AppPrefs.corruptionResetPrefs.remove();

            if (wasOnSdCard) {
                LOG.warn("Attempting to move corrupt database to internal memory", null);
                Tracker.trackEvent("internal_android_exception", "ENDBHelper", "moveCorruptDBFromSD", 0L);

                AppPrefs.dbOnSdCard.setValue(Boolean.FALSE);
                account.getAccountInfo().setDbPath(null);

                dbRelocationAttempted = true;
            }

            prefsEditor.apply();

            // Cached resources and account data are cleared before the sync request, so the sync
            // starts without stale cached state.
            ResourceProvider.clearCache(context, account, true);

            account.getAccountInfo().clearCachedData();
            SyncService.requestSync(Evernote.getAppContext(), new SyncService.SyncOptions(false, SyncService.SyncOptionSource.BY_APP_IMP), "db corruption move to internal");

            return dbRelocationAttempted;
        } finally {
            try {
                if (AccountUtils.features().isCorruptionReportingEnabled()) {
                    BroadcastKt.sendAppBroadcast(context,
                            AccountUtils.accountManager().withAccount(new Intent("com.obnevio.action.DB_CORRUPTED"), account));
                }
                CrashReporter.reportException(new DbPathException("Critical database corruption! Repair procedure run."));
            } catch (Throwable t1) {
                LOG.error("Failed to report exception ", t1);
            }
        }
    }

    /**
     * The linked-notes layout of version 74, adding creator_id and last_editor_id, each NOT NULL
     * with default 0.
     */
    private static void createLinkedNotesPermissionsTable(SQLiteDatabase db, String tableName) throws SQLException {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                "guid VARCHAR(36)," +
                "notebook_guid VARCHAR(36) NOT NULL," +
                "title VARCHAR(255) NOT NULL," +
                "content_length INTEGER NOT NULL," +
                "content_hash char(16) NOT NULL," +
                "created INTEGER NOT NULL," +
                "updated INTEGER NOT NULL," +
                "deleted INTEGER NOT NULL DEFAULT 0," +
                "is_active INTEGER NOT NULL," +
                "usn INTEGER NOT NULL," +
                "cached INTEGER NOT NULL," +
                "dirty INTEGER NOT NULL," +
                "city TEXT," +
                "state TEXT," +
                "country TEXT," +
                "subject_date INTEGER," +
                "latitude REAL," +
                "longitude REAL," +
                "altitude REAL," +
                "author TEXT," +
                "source TEXT," +
                "source_url TEXT," +
                "source_app TEXT," +
                "task_date INTEGER," +
                "task_complete_date INTEGER," +
                "task_due_date INTEGER," +
                "place_name TEXT," +
                "content_class TEXT," +
                "note_share_date INTEGER, " +
                "note_share_key TEXT, " +
                "linked_notebook_guid VARCHAR(36) NOT NULL," +
                "creator_id INTEGER NOT NULL DEFAULT 0, " +
                "last_editor_id INTEGER NOT NULL DEFAULT 0, " +
                "PRIMARY KEY (" +
                "linked_notebook_guid," +
                "guid" +
                ")" +
                ");");
    }

    /**
     * True when a path is stored but its file is now missing or unreadable. False when no path is
     * stored or the file is fine. When the stored path is on an SD card that is not available, it
     * throws with the unreachable-card message instead of returning.
     */
    private static boolean isDbFileChanged(Context context, AccountInfo2 accountInfo) throws IOException {
        String dbFilePath = accountInfo.getDbPath();

        LOG.debug("isDBFileChanged()::lastFilePath in pref=" + dbFilePath, null);
        if (TextUtils.isEmpty(dbFilePath)) {
            return false;
        }

        boolean onSDCard = StorageHelper2.isOnSdCard(context, dbFilePath);
        File f = new File(dbFilePath);
        if (onSDCard && !SdCardUtil.isAvailable(context)) {
            throw new IOException(context.getString(R.string.sd_not_reachable));
        }

        if (f.exists() && f.canRead()) {
            LOG.debug("isDBFileChanged()::+++++++++lastFilePath exists: " + dbFilePath, null);
            return false;
        }

        LOG.debug("isDBFileChanged()::+++++++++lastFilePath not found: " + dbFilePath, null);

        if (onSDCard && !SdCardUtil.isAvailable(context)) {
            throw new IOException(context.getString(R.string.sd_not_reachable));
        }

        return true;
    }

    /**
     * False when no path is stored or the file does not exist, so a database that vanished from a
     * card no longer counts as on the card.
     */
    private static boolean isDbOnSdCard(Context context, @NonNull AccountInfo2 accountInfo) {
        boolean isDbOnSdCard = false;
        String filePath = accountInfo.getDbPath();

        File f = filePath != null ? new File(filePath) : null;
        if (f != null && f.exists()) {
            isDbOnSdCard = StorageHelper2.isOnSdCard(context, filePath);
        }

        return isDbOnSdCard;
    }

    /**
     * Linked resource key/value rows keyed by (guid, key, linked_notebook_guid). Columns run guid,
     * linked_notebook_guid, key, value, and the version 79 copy selects them in that order.
     */
    private static void createLinkedResourceAppDataTable(SQLiteDatabase db, String tableName) throws SQLException {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                "guid VARCHAR(36) NOT NULL," +
                "linked_notebook_guid VARCHAR(36) NOT NULL," +
                "key TEXT NOT NULL," +
                "value TEXT, " +
                "PRIMARY KEY ( guid" +
                " , key" +
                " , linked_notebook_guid" +
                "));");
    }

    @SneakyThrows
    @Override
    public void onCreate(SQLiteDatabase db) {

        if (!account.isActive()) {
            LOG.error("Won't create DB because not logged in", null);
            throw new IOException();
        }

        boolean isOpen = account.getAccountInfo().isDbCreated();
        LOG.debug("onCreate() version=" + db.getVersion() + " dbAlreadyCreated=" + isOpen, null);

        if (isOpen) {
            LOG.error("LOOKS LIKE THE PLATFORM DELETED THE DB BECAUSE OF CORRUPTION!!!!!!!!!!", null);
            LOG.error("NOW WE HAVE TO RESYNC EVERYTHING", null);

            if (handleDbCorruption(appContext, false, account)) {
                account.closeDatabase();
                return;
            }
        }

        // The table helpers build their current layouts directly, so a new database skips every
        // migration in onUpgrade.
        WorkspaceToNotebookTableUpgrade.createTable(db);
        WorkspacesTableUpgrade.createTable(db);
        WorkspaceMembershipTableUpgrade.createTable(db);
        UploadStateTableUpgrade.createTable(db);
        StringGroupingLookupTableUpgrade.createTable(db);
        SearchDefinitionsTableUpgrade.createTable(db);
        SearchResultsTableUpgrade.createTable(db);
        NotebooksTableUpgrade.createTable(db);
        SavedSearchesTableUpgrade.createTable(db);
        SearchHistoryTableUpgrade.createTable(db);

        // Tags table
        db.execSQL("CREATE TABLE IF NOT EXISTS tags_table (guid VARCHAR(36) PRIMARY KEY,parent_guid VARCHAR(36),name VARCHAR(100) NOT NULL UNIQUE,usn INTEGER NOT NULL,dirty INTEGER NOT NULL);");

        // Error log table
        db.execSQL("CREATE TABLE IF NOT EXISTS error_log_table (id INTEGER PRIMARY KEY AUTOINCREMENT,operation VARCHAR(64) NOT NULL,err_time INTEGER NOT NULL,message VARCHAR(4096));");

        // Notes table
        NotesTableUpgrade.createTable(db);

        // Note_tag table - relationship between notes and tags
        db.execSQL("CREATE TABLE IF NOT EXISTS note_tag (note_guid VARCHAR(36) NOT NULL,tag_guid VARCHAR(36) NOT NULL,PRIMARY KEY (note_guid,tag_guid));");
        db.execSQL("CREATE INDEX IF NOT EXISTS tag_note_idx ON note_tag(note_guid, tag_guid);");
        db.execSQL("CREATE INDEX IF NOT EXISTS note_tag_idx ON note_tag(tag_guid, note_guid);");

        // Resources table
        createResourcesTable(db, "resources");
        // Indexes resources by note, for the per-note lookups such as the postit scan during
        // migration.
        db.execSQL("CREATE INDEX IF NOT EXISTS resources_note_guid ON resources (note_guid);");

        // Guid table
        db.execSQL("CREATE TABLE IF NOT EXISTS guid_updates (_id INTEGER PRIMARY KEY AUTOINCREMENT, usn INTEGER NOT NULL, new_guid VARCHAR(36) NOT NULL, old_guid VARCHAR(36) NOT NULL);");

        RemoteNotebooksTableUpgrade.createTable(db);
        // Linked Notes table
        LinkedNotesTableUpgrade.createTable(db);
        // Linked Tags table
        LinkedTagsTableUpgrade.createTable(db);

        // Linked Note_tag table - relationship between notes and tags
        db.execSQL("CREATE TABLE IF NOT EXISTS linked_note_tag (note_guid VARCHAR(36) NOT NULL,tag_guid VARCHAR(36) NOT NULL,linked_notebook_guid VARCHAR(36) NOT NULL,PRIMARY KEY (linked_notebook_guid,note_guid,tag_guid));");
        db.execSQL("CREATE INDEX IF NOT EXISTS tag_note_idx ON linked_note_tag(note_guid, tag_guid);");
        db.execSQL("CREATE INDEX IF NOT EXISTS note_tag_idx ON linked_note_tag(tag_guid, note_guid);");

        // Linked Resources table
        createLinkedResourcesTable(db, "linked_resources");
        db.execSQL("CREATE INDEX IF NOT EXISTS linked_resources_note_guid ON linked_resources (note_guid);");

        db.execSQL("CREATE TABLE IF NOT EXISTS linked_search_history (_id INTEGER PRIMARY KEY AUTOINCREMENT,query TEXT NOT NULL UNIQUE,updated INTEGER,linked_notebook_guid VARCHAR(36));");

        SyncStateTableUpgrade.createTable(db);
        // Sync errors table
        createSyncErrorsTable(db, "sync_errors");
        DataLossReportsTableUpgrade.createTable(db);

        // Search index table - FTS virtual table
        try {
            // Any failure here is swallowed, including a search_index that already exists, so the
            // rest of the schema is still created.
            db.execSQL("CREATE VIRTUAL TABLE search_index USING fts3 (note_guid VARCHAR(36) NOT NULL,content_id VARCHAR(36),dirty INTEGER NOT NULL,keywords);");
        } catch (Exception ignored) {
        }

        // Note Attribs Map Table
        db.execSQL("CREATE TABLE IF NOT EXISTS note_attribs_map_data (guid VARCHAR(36) NOT NULL,key TEXT NOT NULL,value TEXT ,map_type TEXT NOT NULL, PRIMARY KEY (guid,key));");

        // Linked Note Attribs Map Data Table
        db.execSQL("CREATE TABLE IF NOT EXISTS linked_note_attribs_map_data (guid VARCHAR(36) NOT NULL,key TEXT NOT NULL,value TEXT,map_type TEXT NOT NULL,linked_notebook_guid VARCHAR(36) NOT NULL, PRIMARY KEY ( guid , key , linked_notebook_guid));");

        // Resource Application Data Table
        createResourceAppDataTable(db, "resource_app_data");
        // Linked Resource Application Data Table
        createLinkedResourceAppDataTable(db, "linked_resource_app_data");

        // shortcuts table
        db.execSQL("CREATE TABLE IF NOT EXISTS shortcuts (shortcut_order INTEGER NOT NULL,shortcut_type VARCHAR NOT NULL,identifier VARCHAR(100),linked_notebook_guid VARCHAR(36));");
        // The unique index allows one shortcut per (shortcut_type, identifier); a second insert of
        // the same pair fails.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS shortcuts_identifier ON shortcuts(shortcut_type,identifier);");

        // shortcuts log table
        db.execSQL("CREATE TABLE IF NOT EXISTS shortcuts_log(shortcut_type VARCHAR NOT NULL,identifier VARCHAR(36),linked_notebook_guid VARCHAR(36),caused_local_modification integer default 0);");

        SnippetsTableUpgradeKt.createSnippetsTable(db);
        // Runs after tags_table is created because createSmartTagsTable counts its rows; on a new
        // database the count is 0.
        createSmartTagsTable(db, "smart_tags_table");
        UserInfoTableUpgrade.createTable(db);
        SharedNotebookTableUpgrade.createTable(db);
        IdentitiesTableUpgrade.createTable(db);
        MessageAttachmentsTableUpgrade.createTable(db);
        MessagesTableUpgrade.createTable(db);
        MessageThreadParticipantsTableUpgrade.createTable(db);
        MessageThreadsTableUpgrade.createTable(db);
        MessageThreadChangesTableUpgrade.createTable(db);
        OutboundMessageThreadsTableUpgrade.createTable(db);
        OutboundMessagesTableUpgrade.createTable(db);
        OutboundMessageAttachmentsTableUpgrade.createTable(db);
        OutboundThreadContactsTableUpgrade.createTable(db);
        UserProfileTableUpgrade.createTable(db);
        SharedNotesTableUpgrade.createTable(db);
        OutboundMessageThreadChangesTableUpgrade.createTable(db);
        OutboundReshareRecipientsTableUpgrade.createTable(db);
        DuplicateRemoteNotebooksTableUpgrade.createTable(db);
        TaskTableUpgrade.createTable(db);
        TaskRuleTableUpgrade.createTable(db);
        VelviTraSchema.INSTANCE.createTable(db);
        VelviTraNotebookSchema.INSTANCE.createTable(db);
        VelviTraNoteSchema.INSTANCE.createTable(db);
        VelviTraMemberSchema.INSTANCE.createTable(db);
        // These calls get 153, the same version as the constructor, so their tables match what a
        // database upgraded to 153 would hold.
        WebSocketTableCreator.INSTANCE.createTable(db, "websocket", 153);
        RalveRixDatabaseUpgrader.upgrade(db, 153);
        RalveRixDbUpgrader.upgrade(db, 153);
        TaskNoteTableUpgrade.createTable(db);
        DatabaseMigrator.upgrade(db);
        RalveRixDatabaseUpgradeHelper.onUpgrade(db, 153);
        GraphUpgradeKt.createTable(db);
        EventTableUpgrade.createTable(db);
        FestivalTableUpgrade.createTable(db);

        // db.getPath() is the path newInstance chose, which getDbFilePath had not yet saved, so
        // the next newInstance finds it stored.
        account.getAccountInfo().setDbCreated(true);
        account.getAccountInfo().setDbPath(db.getPath());
    }

    /**
     * Runs after each successful open. A read-only database triggers a DB_READ_ONLY broadcast;
     * unlike openDatabase's broadcast, this intent is not tagged with the account.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        LOG.debug("onOpen()+++++++++", null);
        super.onOpen(db);

        if (db.isReadOnly()) {
            LOG.debug(new StringBuilder("onOpen()::isReadOnly()=")
                    .append(db.isReadOnly()).append("++++++++++++++++++++++++++++++++++++")
                    .toString(), null);
            BroadcastKt.sendAppBroadcast(appContext, new Intent("com.obnevio.action.DB_READ_ONLY"));
        }

    }

    /**
     * Each step runs when oldVersion is below its threshold, in ascending order, so a database at
     * 60 runs every step from the one guarded by 61 onward and may rely on tables left by earlier
     * steps. Failures in the steps up to 56 clear the stored path and flag and throw IOException;
     * later steps let their exceptions through. SQLiteOpenHelper wraps this call in a transaction,
     * so the begin/end pairs below nest inside it.
     */
    @SneakyThrows
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        LOG.debug("onUpgrade()::oldVersion=" + oldVersion + "::to::" + newVersion, null);

        // An inactive account throws IOException, through @SneakyThrows, before any preference or
        // table is touched.
        if (!account.isActive()) {
            LOG.error("onUpgrade() account mismatch", null);
            throw new IOException();
        }

        SharedPreferences prefs = AppPreferences.getAppPreferences(appContext);
        SharedPreferences sp = PromoUtil.getPromoSharedPreferences(appContext);
        // The promo last-checked key is removed on every upgrade, whatever the old version.
        sp.edit().remove("PROMO_CODE_LAST_SERVER_CHECKED").apply();
        final long dbUpgradeStartTime = System.currentTimeMillis();
        try {
            // tell the user the DB is being upgraded
            final Handler handler = new Handler(appContext.getMainLooper());
            handler.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        ToastUtils.show(R.string.upgrade_db, 1, 0);
                    } catch (Exception e) {
                        // ignored
                    }
                }
            });
        } catch (Exception e) {
            // ignored
        }
        try {

            if (oldVersion < 51) {
                migrateNoteAttribsMapData(db);
            }
            // Adds only indexes, and IF NOT EXISTS keeps this step harmless when they are already
            // there.
            if (oldVersion < 53) {
                LOG.debug("upgradeToVersion4_3", null);
                db.beginTransaction();
                try {
                    db.execSQL("CREATE INDEX IF NOT EXISTS notes_content_class ON notes (content_class);");

                    db.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_content_class ON linked_notes (content_class);");

                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
            if (oldVersion < 55) {
                migrateLinkedNotebooksTable(db);
            }
            if (oldVersion < 56) {
                migrateLinkedNotesTable(db);
            }
        } catch (Exception e) {
            // With the path and flag cleared, the next newInstance builds a new file, and its
            // onCreate is treated as a first creation, not as corruption.
            LOG.error("onUpgrade()::", e);
            account.getAccountInfo().setDbPath(null);
            account.getAccountInfo().setDbCreated(false);
            throw new IOException();
        }
        if (oldVersion < 57) {
            AppPrefs.moveToXauth.setValue(Boolean.TRUE);
        }
        if (oldVersion < 58) {
            LOG.debug("upgradeToVersion5_0_Beta0", null);
            db.beginTransaction();
            try {
                // Every usn row from sync_state is copied into usn_state before sync_state is
                // dropped, in one transaction, so the value is never lost halfway.
                createUsnStateTable(db, "usn_state", false);
                db.execSQL("INSERT INTO usn_state( usn) SELECT usn FROM sync_state;");
                db.execSQL("DROP TABLE sync_state");

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        if (oldVersion < 59) {
            // The file migration runs first and outside the transaction, so its effects stay even
            // if the update below fails.
            AccountUtils.file().migrateFiles(appContext);

            LOG.debug("upgradeToVersion5_0_Beta2", null);
            db.beginTransaction();
            try {
                ContentValues cv = new ContentValues();
                cv.put("has_recognition", RecognitionType.DOCUMENT_SEARCH_STRING.getValue());
                // Marks resources for document-search recognition when their MIME type is in the
                // offline-search list and their length is at most 10485760 bytes, that is 10 ×
                // 1024 × 1024. A 12 MB PDF in that list is left unmarked.
                String whereClause = "mime IN (" + OfflineSearchIndex.getMimeList() + " ) AND length <= 10485760";
                db.update("resources", cv, whereClause, null);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            List<String> stopWords = SearchUtils.STOP_WORDS;

            // Offline search is switched on only when the key was never stored and search is
            // enabled, so a value the user already saved is kept.
            if (!AppPreferences.getAppPreferences(Evernote.getAppContext()).contains("ENABLE_OFFLINE_SEARCH") && SearchUtils.isOfflineSearchEnabled()) {
                prefs.edit().putBoolean("ENABLE_OFFLINE_SEARCH", true).apply();
            }

            // start indexing now (delayed)
            Intent startSearchIndex = new Intent("com.obnevio.action.START_SEARCH_INDEXING")
                    .putExtra("EXTRA_FORCED_RUN", true)
                    .putExtra("EXTRA_DELAY", true);
            // Indexing is queued for this helper's account with the forced and delay extras, after
            // the recognition flags above have been written.
            AccountUtils.accountManager().withAccount(startSearchIndex, account);
            EvernoteService.enqueueJob(startSearchIndex);
        }

        if (oldVersion < 60) {
            LOG.debug("upgradeToVersion5_0_Beta3", null);
            db.beginTransaction();
            try {
                // createSmartTagsTable seeds one row per sticker id, so this step expects no
                // smart_tags_table with those rows to exist yet.
                createSmartTagsTable(db, "smart_tags_table");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        if (oldVersion < 61) {
            LOG.debug("upgradeToVersion5_0_Beta4", null);
            db.beginTransaction();
            try {
                // Both shortcut tables are dropped and recreated empty, so existing shortcuts are
                // discarded. The shortcut sync time and usn are then reset to -1 and 0.
                db.execSQL("DROP TABLE IF EXISTS shortcuts");
                db.execSQL("DROP TABLE IF EXISTS shortcuts_log");
                db.execSQL("CREATE TABLE IF NOT EXISTS shortcuts (shortcut_order INTEGER NOT NULL,shortcut_type VARCHAR NOT NULL,identifier VARCHAR(100),linked_notebook_guid VARCHAR(36));");
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS shortcuts_identifier ON shortcuts(shortcut_type,identifier);");
                db.execSQL("CREATE TABLE IF NOT EXISTS shortcuts_log(shortcut_type VARCHAR NOT NULL,identifier VARCHAR(36),linked_notebook_guid VARCHAR(36),caused_local_modification integer default 0);");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            account.getAccountInfo().setShortcutsSyncTime(-1L);
            account.getAccountInfo().setShortcutsUsn(0);
        }

        if (oldVersion < 62) {
            LOG.debug("upgradeToVersion5_0_Beta5", null);
            LOG.debug("updating:note_thumbnails", null);
            db.beginTransaction();
            try {
                // Both thumbnail tables gain download_failure_count, starting at 0, each rebuilt
                // in its own transaction.
                createNoteThumbnailsTable(db, "note_thumbnails_new");
                db.execSQL("INSERT INTO note_thumbnails_new SELECT note_guid,mime_type,usn, 0 AS download_failure_count FROM note_thumbnails;");

                db.execSQL("DROP TABLE note_thumbnails");
                db.execSQL("ALTER TABLE note_thumbnails_new RENAME TO note_thumbnails");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            LOG.debug("updating:linked_note_thumbnails", null);
            db.beginTransaction();
            try {
                createLinkedNoteThumbnailsTable(db, "linked_note_thumbnails_new");
                db.execSQL("INSERT INTO linked_note_thumbnails_new SELECT note_guid,mime_type,usn,linked_notebook_guid, 0 AS download_failure_count FROM linked_note_thumbnails;");

                db.execSQL("DROP TABLE linked_note_thumbnails");
                db.execSQL("ALTER TABLE linked_note_thumbnails_new RENAME TO linked_note_thumbnails");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        if (oldVersion < 63) {
            LOG.debug("upgradeToVersion5_0_1", null);
            // This block and several below use the account manager's current account, not the
            // helper's account field.
            Account2 account = AccountUtils.accountManager().getCurrentAccount();
            // For business users, linked notebooks of the user's business whose sync_mode is
            // REVOKED are set to ALL; other notebooks keep their mode.
            if (account.isActive() && account.getAccountInfo().isBusinessUser()) {
                LOG.debug("upgradeToVersion5_0_1::user is Business", null);
                ContentValues cv = new ContentValues();
                cv.put("sync_mode", NotebookPrivilegeLevel.ALL.getValue());

                String whereClause = "business_id=? and sync_mode =? ";

                String[] whereArgs = new String[]{
                        String.valueOf(account.getAccountInfo().getBusinessId()),
                        String.valueOf(NotebookPrivilegeLevel.REVOKED.getValue())
                };

                db.update("linked_notebooks", cv, whereClause, whereArgs);
            }
        }

        // When a default tag name matches more than one row, ignoring case, the rows with that
        // exact name, usn 0 and dirty 1 are deleted; that is the shape initDefaultSmartTags
        // inserts. For a default name a with rows A (usn 5) and a (usn 0, dirty 1), two rows match
        // and only the local a is removed. Errors for one name are logged and the loop moves on.
        if (oldVersion < 64) {
            try {
                // remove duplicate default tags
                LOG.debug("upgradeToVersion5_0_2", null);
                Account2 account = AccountUtils.accountManager().getCurrentAccount();
                if (account.isActive()) {
                    LOG.debug("upgradeToVersion5_0_1::user is signed in", null);
                    final String[] tags = Evernote.getAppContext().getResources().getStringArray(R.array.amsc_smartnb_sticker_default_tag);
                    final String[] validTags = CollectionUtil.removeEmptyStrings(tags, false);
                    for (final String tag : validTags) {
                        final String query = "select guid from tags_table where (name =? COLLATE NOCASE)";
                        Cursor cursor = null;
                        try {
                            cursor = db.rawQuery(query, new String[]{tag});

                            if (null != cursor && cursor.moveToFirst() && 1 < cursor.getCount()) {
                                db.delete(
                                        "tags_table",
                                        "name=? AND usn=? AND dirty=?",
                                        new String[]{tag, "0", String.valueOf(1)}
                                );
                            }
                        } catch (Exception ex) {
                            LOG.error("upgradeToVersion5_0_2:-continuing", ex);
                        } finally {
                            if (null != cursor) {
                                cursor.close();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                LOG.error("upgradeToVersion5_0_2:", e);
            }
        }

        if (oldVersion < 65) {
            LOG.debug("upgradeToVersion5_1_Beta0", null);
            db.beginTransaction();
            try {
                // The snippets table is created at its current layout, and the account records
                // that it exists when it is active.
                SnippetsTableUpgradeKt.createSnippetsTable(db);
                Account2 account = AccountUtils.accountManager().getCurrentAccount();
                if (account.isActive()) {
                    account.getAccountInfo().setSnippetsTableCreated(true);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        if (oldVersion < 67) {
            LOG.debug("upgradeToVersion5_1_Beta2", null);
            db.beginTransaction();
            try {
                String temp = "linked_notebooks_new";
                createLinkedNotebooksSubscriptionTable(db, temp);
                db.execSQL("INSERT INTO linked_notebooks_new SELECT guid,usn,share_name,user_name,shard_id,share_key,uri,uploaded,sync_mode ,notebook_guid,notestore_url,web_prefix_url,stack,dirty,permissions,business_id,0 AS subscription_settings,0 AS are_subscription_settings_dirty,0 AS share_id FROM linked_notebooks");
                db.execSQL("DROP TABLE linked_notebooks");
                db.execSQL("ALTER TABLE " + temp + " RENAME TO linked_notebooks");
                db.setTransactionSuccessful();
            } finally {
                // The linked-notebook sync task is set before the transaction ends, and it is set
                // even when the rebuild threw.
                Account2 account = AccountUtils.accountManager().getCurrentAccount();
                if (account.isActive()) {
                    account.getAccountInfo().setMaintenanceTask(AccountInfo2.MaintenanceTask.SYNC_LINKED_NOTEBOOKS);
                }
                db.endTransaction();
            }
        }

        // A stored sync_interval of -1 turns auto_sync off, resets the interval to the one-hour
        // default and stops scheduling. Any other value that parses, including the default used
        // when the key is missing, starts scheduling. A value that does not parse changes nothing.
        if (oldVersion < 68) {
            SharedPreferences syncPrefs = AppPreferences.getAppPreferences(appContext);
            final String defaultSyncInterval = AppPreferences.ONE_HOUR_MILLIS;
            Long syncIntervalInMillis = null;
            try {
                syncIntervalInMillis = Long.parseLong(syncPrefs.getString("sync_interval", defaultSyncInterval));
            } catch (NumberFormatException numberFormatException) {
                // Something was wrong with parsing, do nothing
            }
            if (syncIntervalInMillis != null) {
                if (syncIntervalInMillis == -1L) {
                    // Turn off automatic sync
                    syncPrefs.edit().putBoolean("auto_sync", false).putString("sync_interval", defaultSyncInterval).apply();
                    SyncScheduler.getInstance().stopAutomationSync(appContext);
                } else {
                    SyncScheduler.getInstance().startAutomationSync(appContext);
                }
            }
        }

        if (oldVersion < 70) {
            LOG.debug("upgradeToVersion5_2", null);
            Account2 account = AccountUtils.accountManager().getCurrentAccount();
            // Only queues MOVE_SNIPPET_TO_DB on the current account; no table is touched in this
            // step.
            if (account.isActive()) {
                account.getAccountInfo().setMaintenanceTask(AccountInfo2.MaintenanceTask.MOVE_SNIPPET_TO_DB);
            }
        }

        if (oldVersion < 71) {
            LOG.debug("upgradeToVersion5_3_Beta1", null);
            db.beginTransaction();
            try {
                // The four search tables are dropped without IF EXISTS, so each must exist or the
                // transaction fails. Their contents are discarded.
                db.execSQL("DROP TABLE search_definitions");
                db.execSQL("DROP TABLE search_results");
                db.execSQL("DROP TABLE linked_search_definitions");
                db.execSQL("DROP TABLE linked_search_results");

                db.execSQL("CREATE TABLE search_definitions (_id INTEGER PRIMARY KEY AUTOINCREMENT,grammar TEXT NOT NULL,words TEXT,type INTEGER NOT NULL DEFAULT 0,linked_notebook_guid VARCHAR(36),usn INTEGER NOT NULL);");
                // Passing 71 builds the results table at that version's layout, matching the
                // definitions table recreated just above.
                SearchResultsTableUpgrade.createTable(db, 71);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        if (oldVersion < 72) {
            LOG.debug("upgradeToVersion5_3_Beta2", null);
            Account2 account = AccountUtils.accountManager().getCurrentAccount();
            if (account.isActive()) {
                account.getAccountInfo().setMaintenanceTask(AccountInfo2.MaintenanceTask.SYNC_LINKED_NOTEBOOKS);
            }
        }

        if (oldVersion < 73) {
            // A locked flag keeps its value; otherwise the flag is turned off.
            if (!account.getAccountInfo().isFlagLocked()) {
                account.getAccountInfo().setFlagEnabled(false);
            }
        }

        if (oldVersion < 74) {
            LOG.debug("upgradeToVersion5_5", null);
            // KratiClearTask gets this helper and runs on its own thread; the linked_notes rebuild
            // below does not wait for it.
            new Thread(new KratiClearTask(this)).start();

            db.beginTransaction();
            try {

                createLinkedNotesPermissionsTable(db, "linked_notes_new");
                // Existing linked notes get 0 for both creator_id and last_editor_id, the two
                // trailing values.
                db.execSQL("INSERT INTO linked_notes_new SELECT guid, notebook_guid, title, content_length, content_hash, created, updated, deleted, is_active, usn, cached, dirty, city, state, country, subject_date, latitude, longitude, altitude, author, source, source_url, source_app, task_date, task_complete_date, task_due_date, place_name, content_class, note_share_date, note_share_key, linked_notebook_guid, 0, 0 FROM linked_notes");

                db.execSQL("DROP TABLE linked_notes");
                db.execSQL("ALTER TABLE linked_notes_new RENAME TO linked_notes");
                db.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_linked_notebook_guid ON linked_notes (linked_notebook_guid);");

                db.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_content_class ON linked_notes (content_class);");

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        if (oldVersion < 75) {
            Context context = appContext;

            LOG.debug("upgradeToVersion5_5_1", null);

            // Converts a stored PIN to hashed form. The Base64 value is decoded, passed to
            // xorEncrypt with the secret, hashed with sha256Hash and the secret, and stored back
            // Base64-encoded. Nothing changes when the secret or PIN is absent or a step returns
            // null. Any exception is logged and the upgrade goes on.
            try {
                SharedPreferences p = AppPreferences.getAppPreferences(context);

                String secret = p.getString("PIN_SECRET", null);
                if (secret != null) {
                    String pin = p.getString("PIN", null);
                    if (pin != null) {
                        LOG.debug("upgradeToVersion5_5_1:pin exists", null);

                        byte[] stored_bytes = pin.getBytes();
                        byte[] raw_bytes = Base64Codec.decode(stored_bytes, 0, stored_bytes.length, 0);
                        if (raw_bytes != null) {
                            byte[] xored = AppPreferences.xorEncrypt(new String(raw_bytes), secret);
                            byte[] hashed = AppPreferences.sha256Hash(new String(xored), secret);
                            if (hashed != null) {
                                p.edit().putString("PIN", Base64Codec.encode(hashed)).apply();
                                LOG.debug("upgradeToVersion5_5_1:setPin() conversion done", null);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                LOG.error("upgradeToVersion5_5_1", e);
            }
            LOG.debug("upgradeToVersion5_5_1:done", null);
        }

        if (oldVersion < 76) {
            LOG.debug("upgradeToVersion5_6", null);

            db.beginTransaction();
            try {
                String tmpTable = "resources_new";
                createResourcesTable(db, tmpTable);
                // Both resource tables gain ink_signature, null for every existing row; the copies
                // keep each table's column order position by position.
                db.execSQL("INSERT INTO resources_new SELECT guid ,note_guid ,resource_file ,mime ,width ,height ,usn ,hash ,cached ,length ,dirty ,has_recognition ,source_url ,timestamp ,latitude ,longitude ,altitude ,camera_make ,camera_model ,filename ,attachment ,reco_cached ,null AS ink_signature FROM resources;");
                db.execSQL("DROP TABLE resources");
                db.execSQL("ALTER TABLE " + tmpTable + " RENAME TO resources");

                tmpTable = "linked_resources_new";
                createLinkedResourcesTable(db, tmpTable);
                db.execSQL("INSERT INTO linked_resources_new SELECT guid ,note_guid ,resource_file ,mime ,width ,height ,usn ,hash ,cached ,length ,dirty ,has_recognition ,source_url ,timestamp ,latitude ,longitude ,altitude ,camera_make ,camera_model ,filename ,attachment ,linked_notebook_guid ,reco_cached ,null AS ink_signature FROM linked_resources;");
                db.execSQL("DROP TABLE linked_resources");
                db.execSQL("ALTER TABLE " + tmpTable + " RENAME TO linked_resources");

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        if (oldVersion < 77) {
            migratePostItSnippets(db);
        }

        // When any sticker row has id 128, the ids 2, 8, 16, 32, 64 and 128 are renumbered to
        // NoteCategory's HOME, ACTION, REJECTED, APPROVED, TRAVEL and WORK values in that order.
        // The updates run one after another on the same table, so no new value may equal an old id
        // handled later in the list.
        if (oldVersion < 78) {
            LOG.debug("upgradeToVersion5_6_1_1", null);

            boolean workItemFound = false;
            Cursor cursor = null;
            try {
                final String[] smartTagsProjection = {"sticker_id"};
                cursor = db.query(
                        "smart_tags_table",
                        smartTagsProjection,
                        null,
                        null,
                        null,
                        null,
                        null
                );
                if (null != cursor && cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        int stickerId = cursor.getInt(0);
                        LOG.debug("stickerID = " + stickerId, null);
                        if (stickerId == 128) {
                            LOG.debug("found old work sticker ID", null);
                            workItemFound = true;
                        }
                        cursor.moveToNext();
                    }
                }
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }

            if (workItemFound) {
                LOG.debug("DB has old sticker IDs, updating to new values", null);
                ContentValues val = new ContentValues();
                val.put("sticker_id", NoteCategory.HOME.getValue());
                String selMylanguage = "sticker_id=?";
                // The same ContentValues is reused, and each put replaces sticker_id before the
                // next update.
                db.update("smart_tags_table", val, selMylanguage, new String[]{Integer.toString(2)});

                val.put("sticker_id", NoteCategory.ACTION.getValue());
                db.update("smart_tags_table", val, selMylanguage, new String[]{Integer.toString(8)});

                val.put("sticker_id", NoteCategory.REJECTED.getValue());
                db.update("smart_tags_table", val, selMylanguage, new String[]{Integer.toString(16)});

                val.put("sticker_id", NoteCategory.APPROVED.getValue());
                db.update("smart_tags_table", val, selMylanguage, new String[]{Integer.toString(32)});

                val.put("sticker_id", NoteCategory.TRAVEL.getValue());
                db.update("smart_tags_table", val, selMylanguage, new String[]{Integer.toString(64)});

                val.put("sticker_id", NoteCategory.WORK.getValue());
                db.update("smart_tags_table", val, selMylanguage, new String[]{Integer.toString(128)});
            }
        }

        if (oldVersion < 79) {
            LOG.debug("upgradeToVersion5_6_2", null);
            try {
                String TAG = "upgradeToVersion5_6_2:";
                SharedPreferences thumbPrefs = AppPreferences.getAppPreferences(appContext);
                // When the thumbnail database was marked corrupted and was not yet on internal
                // storage, both corruption keys are removed and internal storage is set true.
                // Errors here are only logged.
                boolean dbCorrupted = thumbPrefs.getBoolean("THUMBNAIL_DB_CORRUPTED", false);
                boolean dbOnInternal = thumbPrefs.getBoolean("THUMBNAIL_ON_INTERNAL_STORAGE", false);
                if (dbCorrupted && !dbOnInternal) {
                    LOG.debug(TAG + "removing corrupted pref.", null);
                    SharedPreferences.Editor edit = thumbPrefs.edit();
                    edit.remove("THUMBNAIL_DB_CORRUPTED_DELETED");
                    edit.remove("THUMBNAIL_DB_CORRUPTED");
                    edit.putBoolean("THUMBNAIL_ON_INTERNAL_STORAGE", true);
                    edit.apply();
                    LOG.debug(TAG + "added thumb internal storage pref.", null);
                }
            } catch (Throwable t) {
                LOG.error("upgradeToVersion5_6_2", t);
            }

            LOG.debug("upgradeToFullResourceAppDataTable", null);

            db.beginTransaction();
            try {
                String tmpTable = "resource_app_data_new";
                createResourceAppDataTable(db, tmpTable);
                // Keys are kept but values are not: every copied row gets a null value, in both
                // the personal and linked tables.
                db.execSQL("INSERT INTO resource_app_data_new SELECT guid ,key ,null AS value FROM resource_app_data;");
                db.execSQL("DROP TABLE resource_app_data");
                db.execSQL("ALTER TABLE " + tmpTable + " RENAME TO resource_app_data");

                tmpTable = "linked_resource_app_data_new";
                createLinkedResourceAppDataTable(db, tmpTable);
                db.execSQL("INSERT INTO linked_resource_app_data_new SELECT guid ,linked_notebook_guid ,key ,null AS value FROM linked_resource_app_data;");
                db.execSQL("DROP TABLE linked_resource_app_data");
                db.execSQL("ALTER TABLE " + tmpTable + " RENAME TO linked_resource_app_data");

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            db.beginTransaction();
            try {
                String tmpTable = "smart_tags_table_new";
                LOG.debug("upgradeToVersion5_6_2:creating table:" + tmpTable, null);
                // The temp table arrives seeded with one row per sticker id. The DELETE below
                // removes those rows so that copying the old rows does not clash on sticker_id.
                createSmartTagsTable(db, tmpTable);
                LOG.debug("upgradeToVersion5_6_2:created table:" + tmpTable, null);

                final String del = "DELETE FROM " + tmpTable + ";";
                db.execSQL(del);
                // the three new columns get 0
                final String q = "INSERT INTO smart_tags_table_new SELECT sticker_id ,tag_guid ,notebook_guid ,0 AS tag_linked ,0 AS notebook_linked ,0 AS notebook_business FROM smart_tags_table;";
                db.execSQL(q);
                LOG.debug("upgradeToVersion5_6_2:inserted rows from old to new table", null);
                db.execSQL("DROP TABLE smart_tags_table");
                LOG.debug("upgradeToVersion5_6_2:drop old table", null);
                db.execSQL("ALTER TABLE " + tmpTable + " RENAME TO smart_tags_table");
                LOG.debug("upgradeToVersion5_6_2:renamed new table", null);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        if (oldVersion < 80) {
            migrateSyncErrorsTable(db);
        }

        if (oldVersion < 81) {
            migrateLinkedNotebookUser(db);
        }

        if (oldVersion < 82) {
            moveUnsavedNotesDirectory();
        }

        LOG.info("Old DB upgrade logic ends, new starts", null);
        // From here on the upgrade helper takes over. Below 85 the target is 85; at 85 or above it
        // is oldVersion + 1. For example, oldVersion 60 gives 85 and oldVersion 120 gives 121.
        int targetVersion = oldVersion >= 85 ? oldVersion + 1 : 85;

        EvernoteDatabaseUpgradeHelper upgradeHelper = new EvernoteDatabaseUpgradeHelper(appContext, account);
        upgradeHelper.upgrade(db, targetVersion);

        // The elapsed time covers everything from the promo key removal to the end of the helper's
        // upgrade.
        LOG.info("DB Upgraded in " + (System.currentTimeMillis() - dbUpgradeStartTime) + " ms", null);
    }

    /**
     * Opens the database writable through SQLiteOpenHelper, which may run onCreate or onUpgrade
     * first. On success it returns the database, broadcasting DB_READ_ONLY for the account when
     * the database is read-only. On any Throwable it returns null when graceful is false.
     * Otherwise it reports the error and either handles corruption or broadcasts
     * DB_OPEN_CREATION_FAILED, then returns db. db is still null unless the forced test error
     * fired after a successful open.
     */
    @SneakyThrows
    public synchronized SQLiteDatabase openDatabase(boolean graceful) {

        // An inactive account throws IOException before any open; @SneakyThrows lets it pass
        // through a method that declares no exceptions.
        if (!account.isActive()) {
            LOG.error("onUpgrade() account mismatch", null);
            throw new IOException();
        }

        SQLiteDatabase db = null;
        Throwable error = null;
        try {
            db = super.getWritableDatabase();

            if (AppPrefs.TestPrefs.forceDbOpenError.getValue()) {
                throw new RuntimeException("FORCING DB OPEN ERROR");
            }

            if (db.isReadOnly()) {
                Intent intent = new Intent("com.obnevio.action.DB_READ_ONLY");
                AccountUtils.accountManager().withAccount(intent, account);
                BroadcastKt.sendAppBroadcast(appContext, intent);
                return db;
            }

            return db;
        } catch (Throwable e) {
            error = e;
        }

        if (!graceful) {
            LOG.error("getWritableDatabase(): not attempting exception recovery", null);
            return null;
        }

        final Throwable e = error;
        LOG.error("getWritableDatabase()", e);

        // While the card is unavailable or still being checked, null is returned with no report,
        // no corruption handling and no broadcast.
        boolean onSdCard = isDbOnSdCard(Evernote.getAppContext(), account.getAccountInfo());
        if (onSdCard && !SdCardUtil.isAvailable(appContext)) {
            return null;
        }

        if (onSdCard && appContext.getString(R.string.checking_sdcard).equals(SdCardUtil.getMountError(appContext))) {
            return null;
        }

        Throwable reportableException = e;
        // A StackOverflowError is reported as a corruption exception, so it also takes the
        // corruption branch below when the database had been created.
        if (e instanceof StackOverflowError) {
            reportableException = new SQLiteDatabaseCorruptException("stack overflow error");
        }

        try {
            // The error is reported only when some account is active, and a failure to report is
            // ignored so recovery still runs.
            if (AccountUtils.accountManager().hasActiveAccount()) {
                CrashReporter.reportException(reportableException);
            }
        } catch (Exception reportFailed) {
            // ignored
        }

        boolean isOpen = account.getAccountInfo().isDbCreated();
        LOG.error("openOrCreateDatabase()::isOpen=" + isOpen + "::Exception" + reportableException.toString(), reportableException);

        // Corruption of a database recorded as created deletes the file and clears its path, so
        // the next newInstance builds a new one. Any other error, including corruption of a
        // database never marked created, broadcasts the failure with the opening or creation
        // message followed by the error text.
        if (isOpen && (reportableException instanceof SQLiteDatabaseCorruptException)) {
            // Corrupted DB - clean up and try with new DB
            handleDbCorruption(appContext, true, account);
        } else {

            Intent intent = new Intent("com.obnevio.action.DB_OPEN_CREATION_FAILED");
            AccountUtils.accountManager().withAccount(intent, account);
            String dbMessage = isOpen ? appContext.getString(R.string.db_opening_failed) : appContext.getString(R.string.db_creation_failed);

            intent.putExtra(Intent.EXTRA_TEXT, dbMessage + "\n" + reportableException.toString());
            BroadcastKt.sendAppBroadcast(appContext, intent);
        }

        return db;
    }

}
