/*
 * Creates and migrates the SQLite table that holds one row per notebook keyed by guid, called
 * linked_notebooks in older schemas and remote_notebooks from schema 122 on. A fresh database gets
 * the newest layout through the public createTable, which builds the table first and then its
 * triggers and indices. A schema step goes through upgrade. It builds a temporary table in the
 * target layout, copies every row with a version-specific INSERT ... SELECT, drops the old table,
 * renames the temporary one into place and re-adds triggers and indices. The class keeps no
 * mutable state; every method works only on the database handed in.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Final class with only static members. Callers use it through createTable and upgrade; the other
 * methods are private helpers whose version argument must match one of the schema steps they know.
 */
public final class RemoteNotebooksTableUpgrade {
    /**
     * Name used by the public createTable for a new database. upgrade spells the same value as a
     * literal when it picks its target table for schema 122 and later.
     */
    public static final String TABLE_NAME_VERSION_8_0 = "remote_notebooks";
    /**
     * Table name used before schema 122. upgrade uses the same literal as both source and target
     * for every step below 122, and as the source for step 122 itself.
     */
    public static final String TABLE_NAME_VERSION_PRE_8_0 = "linked_notebooks";

    /**
     * Installs two triggers on tableName that keep the four derived sort columns in step with
     * share_name and stack. Both triggers run the same six-statement body, which is built once
     * into triggerBody. Nothing happens for versions below 118, because those schemas have no
     * derived columns. The table and string_grouping_lookup must already exist when a trigger
     * fires, or the trigger's statements fail.
     */
    private static void addTriggers(SQLiteDatabase database, int version, String tableName) {
        // The derived columns name_string_group, name_num_val, stack_string_group and
        // stack_num_val first appear in the 118 layout, so 118 is the lowest version that gets
        // triggers.
        if (version >= 118) {
            // First statement: set name_string_group to the group_char that string_grouping_lookup
            // lists for the first character of the new share_name. The WHERE on guid limits the
            // write to the row that fired the trigger, since the UPDATE would otherwise touch the
            // whole table.
            StringBuilder sb = new StringBuilder();
            sb.append(" UPDATE ");
            sb.append(tableName);
            sb.append(" SET ");
            sb.append("name_string_group");
            // When no lookup row matches, the scalar subquery yields NULL and name_string_group
            // becomes NULL. The next statement relies on that NULL.
            sb.append("=( SELECT ");
            sb.append("group_char");
            sb.append(" FROM ");
            sb.append("string_grouping_lookup");
            sb.append(" WHERE ");
            sb.append("start_char");
            sb.append("=substr(NEW.");
            sb.append("share_name");
            sb.append(", 1, 1)) WHERE ");
            sb.append(tableName);
            sb.append(".");
            sb.append("guid");
            sb.append(" = NEW.");
            sb.append("guid");
            // Second statement, the fallback: any row still NULL gets the upper-cased first
            // character. Example: share_name "zeta" with no lookup row for "z" is first set to
            // NULL, then to "Z". The order matters, because running the lookup second would
            // overwrite "Z" with NULL again.
            sb.append("; UPDATE ");
            sb.append(tableName);
            sb.append(" SET ");
            sb.append("name_string_group");
            sb.append("=UPPER(substr(NEW.");
            sb.append("share_name");
            sb.append(", 1, 1)) WHERE ");
            sb.append(tableName);
            sb.append(".");
            sb.append("guid");
            sb.append(" = NEW.");
            sb.append("guid");
            // The IS NULL test keeps a group found by the lookup from being replaced by the plain
            // upper-cased letter.
            sb.append(" AND ");
            sb.append("name_string_group");
            sb.append(" IS NULL; UPDATE ");
            sb.append(tableName);
            sb.append(" SET ");
            // Third statement: multiplying by 1 makes SQLite read the text as a number from its
            // leading numeric prefix. "42 Plans" gives 42 and "Plans" gives 0. A NULL share_name
            // gives NULL, which replaces the column default of 0.
            sb.append("name_num_val");
            sb.append("=NEW.");
            sb.append("share_name");
            sb.append(" * 1 WHERE ");
            sb.append(tableName);
            sb.append(".");
            sb.append("guid");
            sb.append(" = NEW.");
            sb.append("guid");
            sb.append("; UPDATE ");
            sb.append(tableName);
            sb.append(" SET ");
            // Fourth statement: the same numeric conversion applied to stack. For example "3
            // Archive" gives 3 and a NULL stack gives NULL.
            sb.append("stack_num_val");
            sb.append("=NEW.");
            sb.append("stack");
            sb.append(" * 1 WHERE ");
            sb.append(tableName);
            sb.append(".");
            sb.append("guid");
            sb.append(" = NEW.");
            sb.append("guid");
            // Fifth and sixth statements repeat the lookup-then-fallback pair for stack. Their
            // order matters for the same reason as for share_name: the fallback only fills the
            // NULLs the lookup left.
            sb.append("; UPDATE ");
            sb.append(tableName);
            sb.append(" SET ");
            sb.append("stack_string_group");
            sb.append("=( SELECT ");
            sb.append("group_char");
            sb.append(" FROM ");
            sb.append("string_grouping_lookup");
            sb.append(" WHERE ");
            sb.append("start_char");
            sb.append("=substr(NEW.");
            sb.append("stack");
            sb.append(", 1, 1)) WHERE ");
            sb.append(tableName);
            sb.append(".");
            sb.append("guid");
            sb.append(" = NEW.");
            sb.append("guid");
            sb.append("; UPDATE ");
            sb.append(tableName);
            sb.append(" SET ");
            sb.append("stack_string_group");
            sb.append("=UPPER(substr(NEW.");
            sb.append("stack");
            sb.append(", 1, 1)) WHERE ");
            sb.append(tableName);
            sb.append(".");
            sb.append("guid");
            sb.append(" = NEW.");
            sb.append("guid");
            // The body ends with a semicolon after its last UPDATE because it is placed between
            // BEGIN and END, where SQLite expects each statement to be terminated.
            String triggerBody = sb.append(" AND ").append("stack_string_group").append(" IS NULL;").toString();
            // For table remote_notebooks this yields "remote_notebooks_insert_name_string_group".
            // The name is derived from the table, so each table gets its own pair of triggers.
            String triggerName = tableName + "_insert_" + "name_string_group";
            // CREATE TRIGGER below has no IF NOT EXISTS. Dropping any trigger of the same name
            // first lets this method run again without an "already exists" error, and it replaces
            // an older body with the current one.
            database.execSQL("DROP TRIGGER IF EXISTS " + triggerName);
            StringBuilder insertSql = new StringBuilder();
            insertSql.append("CREATE TRIGGER ");
            insertSql.append(triggerName);
            // AFTER INSERT with FOR EACH ROW means NEW holds the inserted row. Its guid picks out
            // the row to fix, and its share_name and stack feed the derived values.
            insertSql.append(" AFTER INSERT ON ");
            insertSql.append(tableName);
            insertSql.append(" FOR EACH ROW BEGIN ");
            insertSql.append(triggerBody);
            insertSql.append(" END;");
            database.execSQL(insertSql.toString());
            // For remote_notebooks this yields "remote_notebooks_update_name_string_group", the
            // twin of the insert trigger.
            String updateTriggerName = new StringBuilder().append(tableName).append("_update_").append("name_string_group").toString();
            database.execSQL("DROP TRIGGER IF EXISTS " + updateTriggerName);
            StringBuilder updateSql = new StringBuilder();
            updateSql.append("CREATE TRIGGER ");
            updateSql.append(updateTriggerName);
            // Fires only when share_name is in an UPDATE's SET list. An UPDATE that changes only
            // stack does not fire it, so the stack-derived columns are recomputed only on insert
            // or together with a share_name change. The body never sets share_name itself, so it
            // does not fire this trigger again.
            updateSql.append(" AFTER UPDATE OF ");
            updateSql.append("share_name");
            updateSql.append(" ON ");
            updateSql.append(tableName);
            updateSql.append(" FOR EACH ROW BEGIN ");
            // Reuses the insert trigger's body unchanged, so both triggers compute the derived
            // columns the same way.
            updateSql.append(triggerBody);
            updateSql.append(" END;");
            database.execSQL(updateSql.toString());
        }
    }

    /**
     * Rebuilds the two indices of the 118-and-later layouts on tableName. For lower versions the
     * private createTable builds the notebook_guid index itself and this method does nothing. Each
     * index is dropped before it is created, so the definition below always replaces whatever was
     * there under the same name.
     */
    private static void createIndices(SQLiteDatabase database, int version, String tableName) {
        if (version >= 118) {
            // For remote_notebooks this yields "remote_notebooks_notebook_guid", an index that
            // serves lookups by notebook_guid.
            String notebookGuidIndexName = tableName + "_" + "notebook_guid";
            // Without this drop, CREATE INDEX IF NOT EXISTS would silently keep an existing index
            // of the same name even if its definition differed.
            database.execSQL("DROP INDEX IF EXISTS " + notebookGuidIndexName);
            StringBuilder createNotebookIdx = new StringBuilder();
            createNotebookIdx.append("CREATE INDEX IF NOT EXISTS ");
            createNotebookIdx.append(notebookGuidIndexName);
            createNotebookIdx.append(" ON ");
            createNotebookIdx.append(tableName);
            createNotebookIdx.append(" (");
            createNotebookIdx.append("notebook_guid");
            createNotebookIdx.append(");");
            database.execSQL(createNotebookIdx.toString());
            // For remote_notebooks this yields "remote_notebooks_share_name", although the index
            // leads with the derived group column rather than share_name.
            String shareNameIndexName = new StringBuilder().append(tableName).append("_").append("share_name").toString();
            database.execSQL("DROP INDEX IF EXISTS " + shareNameIndexName);
            StringBuilder shareNameIdxSql = new StringBuilder();
            shareNameIdxSql.append("CREATE INDEX IF NOT EXISTS ");
            shareNameIdxSql.append(shareNameIndexName);
            shareNameIdxSql.append(" ON ");
            shareNameIdxSql.append(tableName);
            shareNameIdxSql.append(" (");
            // Column order fixes the sort order the index can serve. Rows sort by name group, then
            // by the numeric prefix of the name, then by the name itself. For example "2 Plans"
            // sorts before "10 Plans" within one group because 2 < 10 in name_num_val.
            shareNameIdxSql.append("name_string_group");
            // LOCALIZED and UNICODE are collations that Android registers on its SQLite
            // connections. Building this index needs a database opened through the Android
            // SQLiteDatabase API.
            shareNameIdxSql.append(" COLLATE LOCALIZED ASC, ");
            shareNameIdxSql.append("name_num_val");
            shareNameIdxSql.append(" ASC, ");
            shareNameIdxSql.append("share_name");
            StringBuilder finalIdx = shareNameIdxSql.append(" COLLATE LOCALIZED ASC, ");
            finalIdx.append("share_name");
            // share_name appears twice: once with the locale-aware collation, then again with
            // UNICODE as a tiebreak for names the locale collation ranks as equal.
            finalIdx.append(" COLLATE UNICODE ASC);");
            database.execSQL(finalIdx.toString());
        }
    }

    /**
     * Entry point for a database without this table. It builds the newest known layout, step 153,
     * under the remote_notebooks name. Because the table statement uses IF NOT EXISTS, an existing
     * table keeps its columns and rows, while its triggers and indices are still dropped and
     * rebuilt.
     */
    public static void createTable(SQLiteDatabase database) throws SQLException {
        // Calls the private overload with the table name second and the version third; the two
        // helpers below take the version second and the name third.
        createTable(database, TABLE_NAME_VERSION_8_0, 153);
        // Triggers and indices are added only after the table exists, since SQLite rejects CREATE
        // TRIGGER and CREATE INDEX on a missing table.
        addTriggers(database, 153, TABLE_NAME_VERSION_8_0);
        createIndices(database, 153, TABLE_NAME_VERSION_8_0);
    }

    /**
     * Copies every row of oldTable into newTable for one schema step. newTable must already have
     * that step's layout from createTable, and oldTable must have the layout of the step before.
     * Each branch lists the old columns in the new table's column order and appends literals or
     * expressions for the columns added in that step. Every branch uses INSERT without a column
     * list, so the values land by position, and adding a column to a layout needs a matching entry
     * in the same position here.
     */
    private static void migrateRows(SQLiteDatabase database, String newTable, String oldTable, int version) {
        // Step 86 adds needs_catch_up as the 21st column. The other 20 columns are copied as they
        // stand.
        if (version == 86) {
            StringBuilder insertPart1 = new StringBuilder();
            insertPart1.append("INSERT INTO ");
            insertPart1.append(newTable);
            insertPart1.append(" SELECT ");
            insertPart1.append("guid");
            insertPart1.append(", ");
            insertPart1.append("usn");
            insertPart1.append(", ");
            insertPart1.append("share_name");
            insertPart1.append(", ");
            insertPart1.append("user_name");
            insertPart1.append(", ");
            insertPart1.append("shard_id");
            insertPart1.append(", ");
            insertPart1.append("share_key");
            insertPart1.append(", ");
            insertPart1.append("uri");
            insertPart1.append(", ");
            insertPart1.append("uploaded");
            insertPart1.append(", ");
            insertPart1.append("sync_mode");
            insertPart1.append(", ");
            insertPart1.append("notebook_guid");
            insertPart1.append(", ");
            insertPart1.append("notestore_url");
            insertPart1.append(", ");
            insertPart1.append("web_prefix_url");
            insertPart1.append(", ");
            insertPart1.append("stack");
            insertPart1.append(", ");
            insertPart1.append("dirty");
            insertPart1.append(", ");
            insertPart1.append("permissions");
            insertPart1.append(", ");
            insertPart1.append("business_id");
            insertPart1.append(", ");
            insertPart1.append("subscription_settings");
            insertPart1.append(", ");
            insertPart1.append("are_subscription_settings_dirty");
            insertPart1.append(", ");
            insertPart1.append("share_id");
            insertPart1.append(", ");
            insertPart1.append("user_id");
            // Every migrated row starts with needs_catch_up 0, which matches the column's DEFAULT
            // 0 in the 86 layout.
            insertPart1.append(", 0 AS ");
            insertPart1.append("needs_catch_up");
            insertPart1.append(" FROM ");
            // oldTable is spliced into the SQL as text, so it must be a plain table name; upgrade
            // passes either linked_notebooks or remote_notebooks.
            insertPart1.append(oldTable);
            database.execSQL(insertPart1.toString());
        } else if (version == 89) {
            StringBuilder insertPart2 = new StringBuilder();
            insertPart2.append("INSERT INTO ");
            insertPart2.append(newTable);
            insertPart2.append(" SELECT ");
            insertPart2.append("guid");
            insertPart2.append(", ");
            insertPart2.append("usn");
            insertPart2.append(", ");
            insertPart2.append("share_name");
            insertPart2.append(", ");
            insertPart2.append("user_name");
            insertPart2.append(", ");
            insertPart2.append("shard_id");
            insertPart2.append(", ");
            insertPart2.append("share_key");
            insertPart2.append(", ");
            insertPart2.append("uri");
            insertPart2.append(", ");
            insertPart2.append("uploaded");
            insertPart2.append(", ");
            insertPart2.append("sync_mode");
            insertPart2.append(", ");
            insertPart2.append("notebook_guid");
            insertPart2.append(", ");
            insertPart2.append("notestore_url");
            insertPart2.append(", ");
            insertPart2.append("web_prefix_url");
            insertPart2.append(", ");
            insertPart2.append("stack");
            insertPart2.append(", ");
            insertPart2.append("dirty");
            insertPart2.append(", ");
            insertPart2.append("permissions");
            insertPart2.append(", ");
            insertPart2.append("business_id");
            insertPart2.append(", ");
            insertPart2.append("subscription_settings");
            insertPart2.append(", ");
            insertPart2.append("are_subscription_settings_dirty");
            insertPart2.append(", ");
            insertPart2.append("share_id");
            insertPart2.append(", ");
            insertPart2.append("user_id");
            insertPart2.append(", ");
            insertPart2.append("needs_catch_up");
            // Correlated subquery: for each old row it counts rows of linked_notes that have the
            // same notebook_guid and is_active 1. linked_notes must exist when this runs, or the
            // whole INSERT fails.
            insertPart2.append(", (SELECT COUNT(*) FROM ");
            insertPart2.append("linked_notes");
            insertPart2.append(" WHERE ");
            insertPart2.append("linked_notes");
            insertPart2.append(".");
            insertPart2.append("notebook_guid");
            insertPart2.append("=");
            insertPart2.append(oldTable);
            insertPart2.append(".");
            insertPart2.append("notebook_guid");
            insertPart2.append(" AND ");
            insertPart2.append("linked_notes");
            insertPart2.append(".");
            insertPart2.append("is_active");
            // Example: three linked_notes rows carry the old row's notebook_guid and two of them
            // have is_active 1, so note_count is 2. A NULL notebook_guid matches nothing under
            // "=", giving 0.
            insertPart2.append("=1)  AS ");
            insertPart2.append("note_count");
            // Every row starts at nb_order 0, so migrated rows carry no order relative to each
            // other.
            insertPart2.append(",0 AS ");
            insertPart2.append("nb_order");
            insertPart2.append(" FROM ");
            insertPart2.append(oldTable);
            database.execSQL(insertPart2.toString());
        } else if (version == 91) {
            StringBuilder insertPart3 = new StringBuilder();
            insertPart3.append("INSERT INTO ");
            insertPart3.append(newTable);
            insertPart3.append(" SELECT ");
            insertPart3.append("guid");
            // usn is reset to 0 for every row. It has NOT NULL in the new layout, so a literal is
            // used rather than NULL.
            insertPart3.append(", 0 AS ");
            insertPart3.append("usn");
            insertPart3.append(", ");
            insertPart3.append("share_name");
            insertPart3.append(", ");
            insertPart3.append("user_name");
            insertPart3.append(", ");
            insertPart3.append("shard_id");
            insertPart3.append(", ");
            insertPart3.append("share_key");
            insertPart3.append(", ");
            insertPart3.append("uri");
            insertPart3.append(", ");
            insertPart3.append("uploaded");
            insertPart3.append(", ");
            insertPart3.append("sync_mode");
            insertPart3.append(", ");
            insertPart3.append("notebook_guid");
            insertPart3.append(", ");
            insertPart3.append("notestore_url");
            insertPart3.append(", ");
            insertPart3.append("web_prefix_url");
            insertPart3.append(", ");
            insertPart3.append("stack");
            insertPart3.append(", ");
            insertPart3.append("dirty");
            insertPart3.append(", ");
            insertPart3.append("permissions");
            insertPart3.append(", ");
            insertPart3.append("business_id");
            insertPart3.append(", ");
            insertPart3.append("subscription_settings");
            insertPart3.append(", ");
            insertPart3.append("are_subscription_settings_dirty");
            insertPart3.append(", ");
            insertPart3.append("share_id");
            insertPart3.append(", ");
            insertPart3.append("user_id");
            insertPart3.append(", ");
            insertPart3.append("needs_catch_up");
            insertPart3.append(", ");
            insertPart3.append("note_count");
            insertPart3.append(", ");
            insertPart3.append("nb_order");
            insertPart3.append(", ");
            // The old usn is read again under the new name. Example: a row with usn 57 becomes usn
            // 0 and linked_update_count 57. The alias is for readability only, since positional
            // insertion ignores it.
            insertPart3.append("usn");
            insertPart3.append(" AS ");
            insertPart3.append("linked_update_count");
            insertPart3.append(" FROM ");
            insertPart3.append(oldTable);
            database.execSQL(insertPart3.toString());
        } else if (version == 92) {
            StringBuilder insertPart4 = new StringBuilder();
            insertPart4.append("INSERT INTO ");
            insertPart4.append(newTable);
            insertPart4.append(" SELECT ");
            insertPart4.append("guid");
            insertPart4.append(", ");
            insertPart4.append("usn");
            insertPart4.append(", ");
            insertPart4.append("share_name");
            insertPart4.append(", ");
            insertPart4.append("user_name");
            insertPart4.append(", ");
            insertPart4.append("shard_id");
            insertPart4.append(", ");
            insertPart4.append("share_key");
            insertPart4.append(", ");
            insertPart4.append("uri");
            insertPart4.append(", ");
            insertPart4.append("uploaded");
            insertPart4.append(", ");
            insertPart4.append("sync_mode");
            insertPart4.append(", ");
            insertPart4.append("notebook_guid");
            insertPart4.append(", ");
            insertPart4.append("notestore_url");
            insertPart4.append(", ");
            insertPart4.append("web_prefix_url");
            insertPart4.append(", ");
            insertPart4.append("stack");
            insertPart4.append(", ");
            insertPart4.append("dirty");
            insertPart4.append(", ");
            insertPart4.append("permissions");
            insertPart4.append(", ");
            insertPart4.append("business_id");
            insertPart4.append(", ");
            insertPart4.append("subscription_settings");
            insertPart4.append(", ");
            insertPart4.append("are_subscription_settings_dirty");
            insertPart4.append(", ");
            insertPart4.append("share_id");
            insertPart4.append(", ");
            insertPart4.append("user_id");
            insertPart4.append(", ");
            insertPart4.append("needs_catch_up");
            insertPart4.append(", ");
            insertPart4.append("note_count");
            insertPart4.append(", ");
            insertPart4.append("nb_order");
            insertPart4.append(", ");
            insertPart4.append("linked_update_count");
            // contact is TEXT without a default, so NULL marks "no value" on every migrated row.
            insertPart4.append(", NULL AS ");
            insertPart4.append("contact");
            insertPart4.append(" FROM ");
            insertPart4.append(oldTable);
            database.execSQL(insertPart4.toString());
        } else if (version == 94) {
            StringBuilder insertPart5 = new StringBuilder();
            insertPart5.append("INSERT INTO ");
            insertPart5.append(newTable);
            insertPart5.append(" SELECT ");
            insertPart5.append("guid");
            insertPart5.append(", ");
            insertPart5.append("usn");
            insertPart5.append(", ");
            insertPart5.append("share_name");
            insertPart5.append(", ");
            insertPart5.append("user_name");
            insertPart5.append(", ");
            insertPart5.append("shard_id");
            insertPart5.append(", ");
            insertPart5.append("share_key");
            insertPart5.append(", ");
            insertPart5.append("uri");
            insertPart5.append(", ");
            insertPart5.append("uploaded");
            insertPart5.append(", ");
            insertPart5.append("sync_mode");
            insertPart5.append(", ");
            insertPart5.append("notebook_guid");
            insertPart5.append(", ");
            insertPart5.append("notestore_url");
            insertPart5.append(", ");
            insertPart5.append("web_prefix_url");
            insertPart5.append(", ");
            insertPart5.append("stack");
            insertPart5.append(", ");
            insertPart5.append("dirty");
            insertPart5.append(", ");
            insertPart5.append("permissions");
            insertPart5.append(", ");
            insertPart5.append("business_id");
            insertPart5.append(", ");
            insertPart5.append("subscription_settings");
            insertPart5.append(", ");
            insertPart5.append("are_subscription_settings_dirty");
            insertPart5.append(", ");
            insertPart5.append("share_id");
            insertPart5.append(", ");
            insertPart5.append("user_id");
            insertPart5.append(", ");
            insertPart5.append("needs_catch_up");
            insertPart5.append(", ");
            insertPart5.append("note_count");
            insertPart5.append(", ");
            insertPart5.append("nb_order");
            insertPart5.append(", ");
            insertPart5.append("linked_update_count");
            insertPart5.append(", ");
            insertPart5.append("contact");
            // Migrated rows get user_last_updated 0, the same value the column's DEFAULT gives
            // newly inserted rows.
            insertPart5.append(", 0 AS ");
            insertPart5.append("user_last_updated");
            insertPart5.append(" FROM ");
            insertPart5.append(oldTable);
            database.execSQL(insertPart5.toString());
        } else if (version == 95) {
            StringBuilder insertPart6 = new StringBuilder();
            insertPart6.append("INSERT INTO ");
            insertPart6.append(newTable);
            insertPart6.append(" SELECT ");
            insertPart6.append("guid");
            insertPart6.append(", ");
            insertPart6.append("usn");
            insertPart6.append(", ");
            insertPart6.append("share_name");
            insertPart6.append(", ");
            insertPart6.append("user_name");
            insertPart6.append(", ");
            insertPart6.append("shard_id");
            insertPart6.append(", ");
            insertPart6.append("share_key");
            insertPart6.append(", ");
            insertPart6.append("uri");
            insertPart6.append(", ");
            insertPart6.append("uploaded");
            insertPart6.append(", ");
            insertPart6.append("sync_mode");
            insertPart6.append(", ");
            insertPart6.append("notebook_guid");
            insertPart6.append(", ");
            insertPart6.append("notestore_url");
            insertPart6.append(", ");
            insertPart6.append("web_prefix_url");
            insertPart6.append(", ");
            insertPart6.append("stack");
            insertPart6.append(", ");
            insertPart6.append("dirty");
            insertPart6.append(", ");
            insertPart6.append("permissions");
            insertPart6.append(", ");
            insertPart6.append("business_id");
            insertPart6.append(", ");
            insertPart6.append("subscription_settings");
            insertPart6.append(", ");
            insertPart6.append("are_subscription_settings_dirty");
            insertPart6.append(", ");
            insertPart6.append("share_id");
            insertPart6.append(", ");
            insertPart6.append("user_id");
            insertPart6.append(", ");
            insertPart6.append("needs_catch_up");
            insertPart6.append(", ");
            insertPart6.append("note_count");
            insertPart6.append(", ");
            insertPart6.append("nb_order");
            insertPart6.append(", ");
            insertPart6.append("linked_update_count");
            insertPart6.append(", ");
            insertPart6.append("contact");
            insertPart6.append(", ");
            insertPart6.append("user_last_updated");
            // Every migrated row starts with published_to_business 0.
            insertPart6.append(", 0 AS ");
            insertPart6.append("published_to_business");
            insertPart6.append(" FROM ");
            insertPart6.append(oldTable);
            database.execSQL(insertPart6.toString());
        } else if (version == 110) {
            StringBuilder insertPart7 = new StringBuilder();
            insertPart7.append("INSERT INTO ");
            insertPart7.append(newTable);
            insertPart7.append(" SELECT ");
            insertPart7.append("guid");
            insertPart7.append(", ");
            insertPart7.append("usn");
            insertPart7.append(", ");
            insertPart7.append("share_name");
            insertPart7.append(", ");
            insertPart7.append("user_name");
            insertPart7.append(", ");
            insertPart7.append("shard_id");
            insertPart7.append(", ");
            insertPart7.append("share_key");
            insertPart7.append(", ");
            insertPart7.append("uri");
            insertPart7.append(", ");
            insertPart7.append("uploaded");
            insertPart7.append(", ");
            insertPart7.append("sync_mode");
            insertPart7.append(", ");
            insertPart7.append("notebook_guid");
            insertPart7.append(", ");
            insertPart7.append("notestore_url");
            insertPart7.append(", ");
            insertPart7.append("web_prefix_url");
            insertPart7.append(", ");
            insertPart7.append("stack");
            insertPart7.append(", ");
            insertPart7.append("dirty");
            insertPart7.append(", ");
            insertPart7.append("permissions");
            insertPart7.append(", ");
            insertPart7.append("business_id");
            insertPart7.append(", ");
            insertPart7.append("subscription_settings");
            insertPart7.append(", ");
            insertPart7.append("are_subscription_settings_dirty");
            insertPart7.append(", ");
            insertPart7.append("share_id");
            insertPart7.append(", ");
            insertPart7.append("user_id");
            insertPart7.append(", ");
            insertPart7.append("needs_catch_up");
            insertPart7.append(", ");
            insertPart7.append("note_count");
            insertPart7.append(", ");
            insertPart7.append("nb_order");
            insertPart7.append(", ");
            insertPart7.append("linked_update_count");
            insertPart7.append(", ");
            insertPart7.append("contact");
            insertPart7.append(", ");
            insertPart7.append("user_last_updated");
            insertPart7.append(", ");
            insertPart7.append("published_to_business");
            // Both new flags start at 0 on every migrated row.
            insertPart7.append(", 0 AS ");
            insertPart7.append("share_name_dirty");
            insertPart7.append(", 0 AS ");
            insertPart7.append("stack_dirty");
            insertPart7.append(" FROM ");
            insertPart7.append(oldTable);
            database.execSQL(insertPart7.toString());
        } else if (version == 112) {
            StringBuilder insertPart8 = new StringBuilder();
            insertPart8.append("INSERT INTO ");
            insertPart8.append(newTable);
            insertPart8.append(" SELECT ");
            insertPart8.append("guid");
            insertPart8.append(", ");
            insertPart8.append("usn");
            insertPart8.append(", ");
            insertPart8.append("share_name");
            insertPart8.append(", ");
            insertPart8.append("user_name");
            insertPart8.append(", ");
            insertPart8.append("shard_id");
            insertPart8.append(", ");
            insertPart8.append("share_key");
            insertPart8.append(", ");
            insertPart8.append("uri");
            insertPart8.append(", ");
            insertPart8.append("uploaded");
            insertPart8.append(", ");
            insertPart8.append("sync_mode");
            insertPart8.append(", ");
            insertPart8.append("notebook_guid");
            insertPart8.append(", ");
            insertPart8.append("notestore_url");
            insertPart8.append(", ");
            insertPart8.append("web_prefix_url");
            insertPart8.append(", ");
            insertPart8.append("stack");
            insertPart8.append(", ");
            insertPart8.append("dirty");
            insertPart8.append(", ");
            insertPart8.append("permissions");
            insertPart8.append(", ");
            insertPart8.append("business_id");
            insertPart8.append(", ");
            insertPart8.append("subscription_settings");
            insertPart8.append(", ");
            insertPart8.append("are_subscription_settings_dirty");
            insertPart8.append(", ");
            insertPart8.append("share_id");
            insertPart8.append(", ");
            insertPart8.append("user_id");
            insertPart8.append(", ");
            insertPart8.append("needs_catch_up");
            insertPart8.append(", ");
            insertPart8.append("note_count");
            insertPart8.append(", ");
            insertPart8.append("nb_order");
            insertPart8.append(", ");
            insertPart8.append("linked_update_count");
            insertPart8.append(", ");
            insertPart8.append("contact");
            insertPart8.append(", ");
            insertPart8.append("user_last_updated");
            insertPart8.append(", ");
            insertPart8.append("published_to_business");
            insertPart8.append(", ");
            insertPart8.append("share_name_dirty");
            insertPart8.append(", ");
            insertPart8.append("stack_dirty");
            // Migrated rows start with downloaded 0.
            insertPart8.append(", 0 AS ");
            insertPart8.append("downloaded");
            insertPart8.append(" FROM ");
            insertPart8.append(oldTable);
            database.execSQL(insertPart8.toString());
        } else if (version == 118) {
            StringBuilder insertPart9 = new StringBuilder();
            insertPart9.append("INSERT INTO ");
            insertPart9.append(newTable);
            insertPart9.append(" SELECT ");
            insertPart9.append("guid");
            insertPart9.append(", ");
            insertPart9.append("usn");
            insertPart9.append(", ");
            insertPart9.append("share_name");
            insertPart9.append(", ");
            insertPart9.append("user_name");
            insertPart9.append(", ");
            insertPart9.append("shard_id");
            insertPart9.append(", ");
            insertPart9.append("share_key");
            insertPart9.append(", ");
            insertPart9.append("uri");
            insertPart9.append(", ");
            insertPart9.append("uploaded");
            insertPart9.append(", ");
            insertPart9.append("sync_mode");
            insertPart9.append(", ");
            insertPart9.append("notebook_guid");
            insertPart9.append(", ");
            insertPart9.append("notestore_url");
            insertPart9.append(", ");
            insertPart9.append("web_prefix_url");
            insertPart9.append(", ");
            insertPart9.append("stack");
            insertPart9.append(", ");
            insertPart9.append("dirty");
            insertPart9.append(", ");
            insertPart9.append("permissions");
            insertPart9.append(", ");
            insertPart9.append("business_id");
            insertPart9.append(", ");
            insertPart9.append("subscription_settings");
            insertPart9.append(", ");
            insertPart9.append("are_subscription_settings_dirty");
            insertPart9.append(", ");
            insertPart9.append("share_id");
            insertPart9.append(", ");
            insertPart9.append("user_id");
            insertPart9.append(", ");
            insertPart9.append("needs_catch_up");
            insertPart9.append(", ");
            insertPart9.append("note_count");
            insertPart9.append(", ");
            insertPart9.append("nb_order");
            insertPart9.append(", ");
            insertPart9.append("linked_update_count");
            insertPart9.append(", ");
            insertPart9.append("contact");
            insertPart9.append(", ");
            insertPart9.append("user_last_updated");
            insertPart9.append(", ");
            insertPart9.append("published_to_business");
            insertPart9.append(", ");
            insertPart9.append("share_name_dirty");
            insertPart9.append(", ");
            insertPart9.append("stack_dirty");
            insertPart9.append(", ");
            insertPart9.append("downloaded");
            // Placeholders: the two group columns start as NULL and the two numeric columns as 0.
            // The six UPDATEs below then overwrite all four for every row.
            insertPart9.append(",  NULL AS ");
            insertPart9.append("name_string_group");
            insertPart9.append(",  0 AS ");
            insertPart9.append("name_num_val");
            insertPart9.append(",  NULL AS ");
            insertPart9.append("stack_string_group");
            insertPart9.append(",  0 AS ");
            insertPart9.append("stack_num_val");
            insertPart9.append(" FROM ");
            insertPart9.append(oldTable);
            database.execSQL(insertPart9.toString());
            // Table-wide version of the trigger's lookup step. It has no WHERE, so every row gets
            // the group_char for the first character of its share_name, or NULL when the lookup
            // has no match.
            StringBuilder nameGroupSql = new StringBuilder();
            nameGroupSql.append("UPDATE ");
            nameGroupSql.append(newTable);
            nameGroupSql.append(" SET ");
            nameGroupSql.append("name_string_group");
            nameGroupSql.append("=");
            nameGroupSql.append(" ( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(share_name, 1, 1) )");
            database.execSQL(nameGroupSql.toString());
            // Runs after the lookup so it only fills the rows the lookup left NULL. Example: a
            // share_name of "zeta" with no lookup row for "z" ends as "Z". A NULL share_name stays
            // NULL, since UPPER(substr(NULL, 1, 1)) is NULL.
            StringBuilder nameGroupFallbackSql = new StringBuilder("UPDATE ");
            nameGroupFallbackSql.append(newTable);
            nameGroupFallbackSql.append(" SET ");
            nameGroupFallbackSql.append("name_string_group");
            nameGroupFallbackSql.append("=UPPER(substr(");
            nameGroupFallbackSql.append("share_name");
            nameGroupFallbackSql.append(", 1, 1)) WHERE ");
            nameGroupFallbackSql.append("name_string_group");
            nameGroupFallbackSql.append(" IS NULL ");
            database.execSQL(nameGroupFallbackSql.toString());
            // Replaces the 0 placeholder with the numeric prefix of share_name. "42 Plans" becomes
            // 42, "Plans" becomes 0, and a NULL name becomes NULL.
            StringBuilder updateNumValSql = new StringBuilder();
            updateNumValSql.append(" UPDATE ");
            updateNumValSql.append(newTable);
            updateNumValSql.append(" SET ");
            updateNumValSql.append("name_num_val");
            updateNumValSql.append("=");
            updateNumValSql.append("share_name");
            updateNumValSql.append(" * 1");
            database.execSQL(updateNumValSql.toString());
            // Same lookup for stack. A row with no stack keeps NULL here, because substr(NULL, 1,
            // 1) matches no start_char.
            database.execSQL("UPDATE " + newTable + " SET stack_string_group= ( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(stack, 1, 1) )");
            // Fallback for stack rows the lookup left NULL. Like the name pair, it must follow the
            // lookup step.
            StringBuilder updateStackStringSql = new StringBuilder();
            updateStackStringSql.append("UPDATE ");
            updateStackStringSql.append(newTable);
            updateStackStringSql.append(" SET ");
            updateStackStringSql.append("stack_string_group");
            updateStackStringSql.append("=UPPER(substr(");
            updateStackStringSql.append("stack");
            updateStackStringSql.append(", 1, 1)) WHERE ");
            updateStackStringSql.append("stack_string_group");
            updateStackStringSql.append(" IS NULL ");
            database.execSQL(updateStackStringSql.toString());
            // Numeric prefix of stack. "3 Archive" gives 3 and a NULL stack gives NULL.
            StringBuilder stackNumValSql = new StringBuilder();
            stackNumValSql.append(" UPDATE ");
            stackNumValSql.append(newTable);
            stackNumValSql.append(" SET ");
            stackNumValSql.append("stack_num_val");
            stackNumValSql.append("=");
            stackNumValSql.append("stack");
            stackNumValSql.append(" * 1");
            database.execSQL(stackNumValSql.toString());
        } else if (version == 122) {
            StringBuilder insertPart10 = new StringBuilder();
            insertPart10.append("INSERT INTO ");
            insertPart10.append(newTable);
            insertPart10.append(" SELECT ");
            insertPart10.append("guid");
            insertPart10.append(", ");
            insertPart10.append("usn");
            insertPart10.append(", ");
            insertPart10.append("share_name");
            insertPart10.append(", ");
            insertPart10.append("user_name");
            insertPart10.append(", ");
            insertPart10.append("shard_id");
            insertPart10.append(", ");
            insertPart10.append("share_key");
            insertPart10.append(", ");
            insertPart10.append("uri");
            insertPart10.append(", ");
            insertPart10.append("uploaded");
            insertPart10.append(", ");
            insertPart10.append("sync_mode");
            insertPart10.append(", ");
            insertPart10.append("notebook_guid");
            insertPart10.append(", ");
            insertPart10.append("notestore_url");
            insertPart10.append(", ");
            insertPart10.append("web_prefix_url");
            insertPart10.append(", ");
            insertPart10.append("stack");
            insertPart10.append(", ");
            insertPart10.append("dirty");
            insertPart10.append(", ");
            insertPart10.append("permissions");
            insertPart10.append(", ");
            insertPart10.append("business_id");
            insertPart10.append(", ");
            insertPart10.append("subscription_settings");
            insertPart10.append(", ");
            insertPart10.append("are_subscription_settings_dirty");
            insertPart10.append(", ");
            insertPart10.append("share_id");
            insertPart10.append(", ");
            insertPart10.append("user_id");
            insertPart10.append(", ");
            insertPart10.append("needs_catch_up");
            insertPart10.append(", ");
            insertPart10.append("note_count");
            insertPart10.append(", ");
            insertPart10.append("nb_order");
            insertPart10.append(", ");
            insertPart10.append("linked_update_count");
            insertPart10.append(", ");
            insertPart10.append("contact");
            insertPart10.append(", ");
            insertPart10.append("user_last_updated");
            insertPart10.append(", ");
            insertPart10.append("published_to_business");
            insertPart10.append(", ");
            insertPart10.append("share_name_dirty");
            insertPart10.append(", ");
            insertPart10.append("stack_dirty");
            insertPart10.append(", ");
            insertPart10.append("downloaded");
            insertPart10.append(", ");
            insertPart10.append("name_string_group");
            insertPart10.append(", ");
            insertPart10.append("name_num_val");
            insertPart10.append(", ");
            insertPart10.append("stack_string_group");
            insertPart10.append(", ");
            insertPart10.append("stack_num_val");
            // remote_source is INTEGER NOT NULL with no default in the 122 layout, so this literal
            // 0 is what lets the INSERT succeed for each row.
            insertPart10.append(",  0 AS ");
            insertPart10.append("remote_source");
            insertPart10.append(",  0 AS ");
            insertPart10.append("notebook_usn");
            insertPart10.append(",  0 AS ");
            insertPart10.append("service_created");
            insertPart10.append(",  0 AS ");
            insertPart10.append("service_updated");
            insertPart10.append(" FROM ");
            insertPart10.append(oldTable);
            database.execSQL(insertPart10.toString());
        } else if (version != 123) {
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        } else {
            // Step 123 adds workspace_association_dirty as the 39th column. The 123 layout matches
            // the 153 layout column for column.
            StringBuilder insertPart11 = new StringBuilder();
            insertPart11.append("INSERT INTO ");
            insertPart11.append(newTable);
            insertPart11.append(" SELECT ");
            insertPart11.append("guid");
            insertPart11.append(", ");
            insertPart11.append("usn");
            insertPart11.append(", ");
            insertPart11.append("share_name");
            insertPart11.append(", ");
            insertPart11.append("user_name");
            insertPart11.append(", ");
            insertPart11.append("shard_id");
            insertPart11.append(", ");
            insertPart11.append("share_key");
            insertPart11.append(", ");
            insertPart11.append("uri");
            insertPart11.append(", ");
            insertPart11.append("uploaded");
            insertPart11.append(", ");
            insertPart11.append("sync_mode");
            insertPart11.append(", ");
            insertPart11.append("notebook_guid");
            insertPart11.append(", ");
            insertPart11.append("notestore_url");
            insertPart11.append(", ");
            insertPart11.append("web_prefix_url");
            insertPart11.append(", ");
            insertPart11.append("stack");
            insertPart11.append(", ");
            insertPart11.append("dirty");
            insertPart11.append(", ");
            insertPart11.append("permissions");
            insertPart11.append(", ");
            insertPart11.append("business_id");
            insertPart11.append(", ");
            insertPart11.append("subscription_settings");
            insertPart11.append(", ");
            insertPart11.append("are_subscription_settings_dirty");
            insertPart11.append(", ");
            insertPart11.append("share_id");
            insertPart11.append(", ");
            insertPart11.append("user_id");
            insertPart11.append(", ");
            insertPart11.append("needs_catch_up");
            insertPart11.append(", ");
            insertPart11.append("note_count");
            insertPart11.append(", ");
            insertPart11.append("nb_order");
            insertPart11.append(", ");
            insertPart11.append("linked_update_count");
            insertPart11.append(", ");
            insertPart11.append("contact");
            insertPart11.append(", ");
            insertPart11.append("user_last_updated");
            insertPart11.append(", ");
            insertPart11.append("published_to_business");
            insertPart11.append(", ");
            insertPart11.append("share_name_dirty");
            insertPart11.append(", ");
            insertPart11.append("stack_dirty");
            insertPart11.append(", ");
            insertPart11.append("downloaded");
            insertPart11.append(", ");
            insertPart11.append("name_string_group");
            insertPart11.append(", ");
            insertPart11.append("name_num_val");
            insertPart11.append(", ");
            insertPart11.append("stack_string_group");
            insertPart11.append(", ");
            insertPart11.append("stack_num_val");
            insertPart11.append(", ");
            insertPart11.append("remote_source");
            insertPart11.append(", ");
            insertPart11.append("notebook_usn");
            insertPart11.append(", ");
            insertPart11.append("service_created");
            insertPart11.append(", ");
            insertPart11.append("service_updated");
            // Every migrated row starts with workspace_association_dirty 0.
            insertPart11.append(", 0 AS ");
            insertPart11.append("workspace_association_dirty");
            insertPart11.append(" FROM ");
            insertPart11.append(oldTable);
            database.execSQL(insertPart11.toString());
        }
    }

    /**
     * Moves this table one schema step forward by rebuilding it. It creates the new layout in a
     * temporary table, copies the rows, drops the old table and renames the copy into place.
     * Versions that createTable does not know throw before anything is changed. A version that
     * createTable knows but migrateRows does not, such as 153, leaves an empty temporary table
     * behind and the old table untouched.
     */
    public static void upgrade(SQLiteDatabase database, int version) throws SQLException {
        // Defaults that hold when both names are the same: each branch below then overrides
        // whichever default does not apply.
        String targetTable = "linked_notebooks";
        String sourceTable = "remote_notebooks";
        // Before 122 the table is linked_notebooks; version 122 renames it to remote_notebooks.
        if (version == 122) {
            sourceTable = "linked_notebooks";
            targetTable = "remote_notebooks";
        } else if (version < 122) {
            sourceTable = "linked_notebooks";
        } else {
            targetTable = "remote_notebooks";
        }
        // For example version 95 uses "linked_notebooks_new" and version 123 uses
        // "remote_notebooks_new". The temporary name is derived from the target so the rename
        // below only has to drop the suffix.
        String tempName = targetTable + "_new";
        // Runs first, so an unknown version throws here before any row is copied or any table
        // dropped.
        createTable(database, tempName, version);
        // CREATE TABLE IF NOT EXISTS keeps any table already carrying the temporary name, along
        // with its rows. Emptying it means the copy starts clean, and old leftovers cannot clash
        // with migrated rows on the guid primary key.
        database.execSQL("DELETE FROM " + tempName + ";");
        // Fills the temporary table from the current one. If this throws, the source table is not
        // dropped, because the statements below never run.
        migrateRows(database, tempName, sourceTable, version);
        // SQLite drops a table's indices and triggers with it, which is why the steps after the
        // rename rebuild them for the new table.
        database.execSQL("DROP TABLE " + sourceTable);
        // SQLite renames only the table here. An index that createTable built under the temporary
        // name keeps that name on the renamed table.
        database.execSQL(new StringBuilder().append("ALTER TABLE ").append(tempName).append(" RENAME TO ").append(targetTable).toString());
        // Both calls use the final table name, and both do nothing below 118, where createTable
        // has already built the only index.
        addTriggers(database, version, targetTable);
        createIndices(database, version, targetTable);
    }

    /**
     * Builds the column layout of one schema step under tableName and, for steps 89 through 112,
     * the notebook_guid index too. Every branch uses CREATE TABLE IF NOT EXISTS, so an existing
     * table of that name is left as it is. Any version outside the listed steps throws a
     * RuntimeException without running SQL. Column order in each branch must match the SELECT
     * order of the same step in migrateRows, because rows are copied by position.
     */
    private static void createTable(SQLiteDatabase database, String tableName, int version) throws SQLException {
        // The 153 layout has the same 39 columns in the same order as the 123 layout at the end of
        // this method. It is the layout used by the public createTable.
        if (version == 153) {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE IF NOT EXISTS ");
            sb.append(tableName);
            sb.append(" (");
            sb.append("guid");
            // guid is the primary key, so inserting a second row with an existing guid fails.
            // SQLite does not enforce the 36 in VARCHAR(36); it only gives the column text
            // affinity.
            sb.append(" VARCHAR(36) PRIMARY KEY,");
            sb.append("usn");
            sb.append(" INTEGER NOT NULL,");
            sb.append("share_name");
            sb.append(" TEXT,");
            sb.append("user_name");
            sb.append(" TEXT,");
            sb.append("shard_id");
            sb.append(" TEXT,");
            sb.append("share_key");
            sb.append(" TEXT,");
            sb.append("uri");
            sb.append(" TEXT,");
            sb.append("uploaded");
            // uploaded and sync_mode are NOT NULL without defaults, so every insert must supply
            // both; migrated rows take them from the old table.
            sb.append(" INTEGER NOT NULL,");
            sb.append("sync_mode");
            sb.append(" INTEGER NOT NULL,");
            sb.append("notebook_guid");
            sb.append(" VARCHAR(36),");
            sb.append("notestore_url");
            sb.append(" TEXT,");
            sb.append("web_prefix_url");
            sb.append(" TEXT,");
            sb.append("stack");
            sb.append(" VARCHAR(100),");
            sb.append("dirty");
            sb.append(" INTEGER,");
            sb.append("permissions");
            sb.append(" INTEGER,");
            sb.append("business_id");
            sb.append(" INTEGER,");
            sb.append("subscription_settings");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("are_subscription_settings_dirty");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("share_id");
            sb.append(" INTEGER,");
            sb.append("user_id");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("needs_catch_up");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("note_count");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("nb_order");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("linked_update_count");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("contact");
            sb.append(" TEXT,");
            sb.append("user_last_updated");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("published_to_business");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("share_name_dirty");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("stack_dirty");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("downloaded");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("name_string_group");
            sb.append(" TEXT,");
            sb.append("name_num_val");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("stack_string_group");
            sb.append(" TEXT, ");
            sb.append("stack_num_val");
            sb.append(" INTEGER DEFAULT 0, ");
            sb.append("remote_source");
            // NOT NULL without a default: any INSERT into this layout that leaves out
            // remote_source fails.
            sb.append(" INTEGER NOT NULL, ");
            sb.append("notebook_usn");
            sb.append(" INTEGER DEFAULT 0, ");
            sb.append("service_created");
            sb.append(" INTEGER DEFAULT 0, ");
            sb.append("service_updated");
            sb.append(" INTEGER DEFAULT 0, ");
            sb.append("workspace_association_dirty");
            sb.append(" INTEGER DEFAULT 0);");
            database.execSQL(sb.toString());
        } else if (version == 86) {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE IF NOT EXISTS ");
            sb.append(tableName);
            sb.append(" (");
            sb.append("guid");
            sb.append(" VARCHAR(36) PRIMARY KEY,");
            sb.append("usn");
            sb.append(" INTEGER NOT NULL,");
            sb.append("share_name");
            sb.append(" TEXT,");
            sb.append("user_name");
            sb.append(" TEXT,");
            sb.append("shard_id");
            sb.append(" TEXT,");
            sb.append("share_key");
            sb.append(" TEXT,");
            sb.append("uri");
            sb.append(" TEXT,");
            sb.append("uploaded");
            sb.append(" INTEGER NOT NULL,");
            sb.append("sync_mode");
            sb.append(" INTEGER NOT NULL,");
            sb.append("notebook_guid");
            sb.append(" VARCHAR(36),");
            sb.append("notestore_url");
            sb.append(" TEXT,");
            sb.append("web_prefix_url");
            sb.append(" TEXT,");
            sb.append("stack");
            sb.append(" VARCHAR(100),");
            sb.append("dirty");
            sb.append(" INTEGER,");
            sb.append("permissions");
            sb.append(" INTEGER,");
            sb.append("business_id");
            sb.append(" INTEGER,");
            sb.append("subscription_settings");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("are_subscription_settings_dirty");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("share_id");
            sb.append(" INTEGER,");
            sb.append("user_id");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("needs_catch_up");
            sb.append(" INTEGER DEFAULT 0);");
            database.execSQL(sb.toString());
        } else if (version == 89) {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE IF NOT EXISTS ");
            sb.append(tableName);
            sb.append(" (");
            sb.append("guid");
            sb.append(" VARCHAR(36) PRIMARY KEY,");
            sb.append("usn");
            sb.append(" INTEGER NOT NULL,");
            sb.append("share_name");
            sb.append(" TEXT,");
            sb.append("user_name");
            sb.append(" TEXT,");
            sb.append("shard_id");
            sb.append(" TEXT,");
            sb.append("share_key");
            sb.append(" TEXT,");
            sb.append("uri");
            sb.append(" TEXT,");
            sb.append("uploaded");
            sb.append(" INTEGER NOT NULL,");
            sb.append("sync_mode");
            sb.append(" INTEGER NOT NULL,");
            sb.append("notebook_guid");
            sb.append(" VARCHAR(36),");
            sb.append("notestore_url");
            sb.append(" TEXT,");
            sb.append("web_prefix_url");
            sb.append(" TEXT,");
            sb.append("stack");
            sb.append(" VARCHAR(100),");
            sb.append("dirty");
            sb.append(" INTEGER,");
            sb.append("permissions");
            sb.append(" INTEGER,");
            sb.append("business_id");
            sb.append(" INTEGER,");
            sb.append("subscription_settings");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("are_subscription_settings_dirty");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("share_id");
            sb.append(" INTEGER,");
            sb.append("user_id");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("needs_catch_up");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("note_count");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("nb_order");
            sb.append(" INTEGER DEFAULT 0);");
            database.execSQL(sb.toString());
            // The index name comes from the name passed in. During upgrade that is the temporary
            // name, for example "linked_notebooks_new_notebook_guid".
            String indexName = tableName + "_notebook_guid";
            // Index names are shared across the whole SQLite database. An earlier step may have
            // built an index under this exact temporary-derived name that now sits on the table
            // being migrated from. Dropping it lets the CREATE below attach it to this table,
            // since IF NOT EXISTS would otherwise skip the create and the index would vanish with
            // the old table.
            database.execSQL("DROP INDEX IF EXISTS " + indexName);
            StringBuilder indexSql = new StringBuilder();
            indexSql.append("CREATE INDEX IF NOT EXISTS ");
            indexSql.append(indexName);
            indexSql.append(" ON ");
            indexSql.append(tableName);
            indexSql.append(" (");
            indexSql.append("notebook_guid");
            indexSql.append(");");
            database.execSQL(indexSql.toString());
        } else if (version == 91) {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE IF NOT EXISTS ");
            sb.append(tableName);
            sb.append(" (");
            sb.append("guid");
            sb.append(" VARCHAR(36) PRIMARY KEY,");
            sb.append("usn");
            sb.append(" INTEGER NOT NULL,");
            sb.append("share_name");
            sb.append(" TEXT,");
            sb.append("user_name");
            sb.append(" TEXT,");
            sb.append("shard_id");
            sb.append(" TEXT,");
            sb.append("share_key");
            sb.append(" TEXT,");
            sb.append("uri");
            sb.append(" TEXT,");
            sb.append("uploaded");
            sb.append(" INTEGER NOT NULL,");
            sb.append("sync_mode");
            sb.append(" INTEGER NOT NULL,");
            sb.append("notebook_guid");
            sb.append(" VARCHAR(36),");
            sb.append("notestore_url");
            sb.append(" TEXT,");
            sb.append("web_prefix_url");
            sb.append(" TEXT,");
            sb.append("stack");
            sb.append(" VARCHAR(100),");
            sb.append("dirty");
            sb.append(" INTEGER,");
            sb.append("permissions");
            sb.append(" INTEGER,");
            sb.append("business_id");
            sb.append(" INTEGER,");
            sb.append("subscription_settings");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("are_subscription_settings_dirty");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("share_id");
            sb.append(" INTEGER,");
            sb.append("user_id");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("needs_catch_up");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("note_count");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("nb_order");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("linked_update_count");
            sb.append(" INTEGER DEFAULT 0);");
            database.execSQL(sb.toString());
            // Same name as the other steps build with string concatenation, for example
            // "linked_notebooks_new_notebook_guid".
            String indexName = new StringBuilder(tableName).append("_").append("notebook_guid").toString();
            database.execSQL("DROP INDEX IF EXISTS " + indexName);
            StringBuilder indexSql = new StringBuilder();
            indexSql.append("CREATE INDEX IF NOT EXISTS ");
            indexSql.append(indexName);
            indexSql.append(" ON ");
            indexSql.append(tableName);
            indexSql.append(" (");
            indexSql.append("notebook_guid");
            indexSql.append(");");
            database.execSQL(indexSql.toString());
        } else if (version == 92) {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE IF NOT EXISTS ");
            sb.append(tableName);
            sb.append(" (");
            sb.append("guid");
            sb.append(" VARCHAR(36) PRIMARY KEY,");
            sb.append("usn");
            sb.append(" INTEGER NOT NULL,");
            sb.append("share_name");
            sb.append(" TEXT,");
            sb.append("user_name");
            sb.append(" TEXT,");
            sb.append("shard_id");
            sb.append(" TEXT,");
            sb.append("share_key");
            sb.append(" TEXT,");
            sb.append("uri");
            sb.append(" TEXT,");
            sb.append("uploaded");
            sb.append(" INTEGER NOT NULL,");
            sb.append("sync_mode");
            sb.append(" INTEGER NOT NULL,");
            sb.append("notebook_guid");
            sb.append(" VARCHAR(36),");
            sb.append("notestore_url");
            sb.append(" TEXT,");
            sb.append("web_prefix_url");
            sb.append(" TEXT,");
            sb.append("stack");
            sb.append(" VARCHAR(100),");
            sb.append("dirty");
            sb.append(" INTEGER,");
            sb.append("permissions");
            sb.append(" INTEGER,");
            sb.append("business_id");
            sb.append(" INTEGER,");
            sb.append("subscription_settings");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("are_subscription_settings_dirty");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("share_id");
            sb.append(" INTEGER,");
            sb.append("user_id");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("needs_catch_up");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("note_count");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("nb_order");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("linked_update_count");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("contact");
            sb.append(" TEXT);");
            database.execSQL(sb.toString());
            String indexName = tableName + "_notebook_guid";
            // Dropped first for the same reason as in the 89 branch: the name may already belong
            // to an index on the source table.
            database.execSQL("DROP INDEX IF EXISTS " + indexName);
            StringBuilder indexSql = new StringBuilder();
            indexSql.append("CREATE INDEX IF NOT EXISTS ");
            indexSql.append(indexName);
            indexSql.append(" ON ");
            indexSql.append(tableName);
            indexSql.append(" (");
            indexSql.append("notebook_guid");
            indexSql.append(");");
            database.execSQL(indexSql.toString());
        } else if (version == 94) {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE IF NOT EXISTS ");
            sb.append(tableName);
            sb.append(" (");
            sb.append("guid");
            sb.append(" VARCHAR(36) PRIMARY KEY,");
            sb.append("usn");
            sb.append(" INTEGER NOT NULL,");
            sb.append("share_name");
            sb.append(" TEXT,");
            sb.append("user_name");
            sb.append(" TEXT,");
            sb.append("shard_id");
            sb.append(" TEXT,");
            sb.append("share_key");
            sb.append(" TEXT,");
            sb.append("uri");
            sb.append(" TEXT,");
            sb.append("uploaded");
            sb.append(" INTEGER NOT NULL,");
            sb.append("sync_mode");
            sb.append(" INTEGER NOT NULL,");
            sb.append("notebook_guid");
            sb.append(" VARCHAR(36),");
            sb.append("notestore_url");
            sb.append(" TEXT,");
            sb.append("web_prefix_url");
            sb.append(" TEXT,");
            sb.append("stack");
            sb.append(" VARCHAR(100),");
            sb.append("dirty");
            sb.append(" INTEGER,");
            sb.append("permissions");
            sb.append(" INTEGER,");
            sb.append("business_id");
            sb.append(" INTEGER,");
            sb.append("subscription_settings");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("are_subscription_settings_dirty");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("share_id");
            sb.append(" INTEGER,");
            sb.append("user_id");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("needs_catch_up");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("note_count");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("nb_order");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("linked_update_count");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("contact");
            sb.append(" TEXT,");
            sb.append("user_last_updated");
            sb.append(" INTEGER DEFAULT 0);");
            database.execSQL(sb.toString());
            String indexName = new StringBuilder(tableName).append("_").append("notebook_guid").toString();
            database.execSQL("DROP INDEX IF EXISTS " + indexName);
            StringBuilder indexSql = new StringBuilder();
            indexSql.append("CREATE INDEX IF NOT EXISTS ");
            indexSql.append(indexName);
            indexSql.append(" ON ");
            indexSql.append(tableName);
            indexSql.append(" (");
            indexSql.append("notebook_guid");
            indexSql.append(");");
            database.execSQL(indexSql.toString());
        } else if (version == 95) {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE IF NOT EXISTS ");
            sb.append(tableName);
            sb.append(" (");
            sb.append("guid");
            sb.append(" VARCHAR(36) PRIMARY KEY,");
            sb.append("usn");
            sb.append(" INTEGER NOT NULL,");
            sb.append("share_name");
            sb.append(" TEXT,");
            sb.append("user_name");
            sb.append(" TEXT,");
            sb.append("shard_id");
            sb.append(" TEXT,");
            sb.append("share_key");
            sb.append(" TEXT,");
            sb.append("uri");
            sb.append(" TEXT,");
            sb.append("uploaded");
            sb.append(" INTEGER NOT NULL,");
            sb.append("sync_mode");
            sb.append(" INTEGER NOT NULL,");
            sb.append("notebook_guid");
            sb.append(" VARCHAR(36),");
            sb.append("notestore_url");
            sb.append(" TEXT,");
            sb.append("web_prefix_url");
            sb.append(" TEXT,");
            sb.append("stack");
            sb.append(" VARCHAR(100),");
            sb.append("dirty");
            sb.append(" INTEGER,");
            sb.append("permissions");
            sb.append(" INTEGER,");
            sb.append("business_id");
            sb.append(" INTEGER,");
            sb.append("subscription_settings");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("are_subscription_settings_dirty");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("share_id");
            sb.append(" INTEGER,");
            sb.append("user_id");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("needs_catch_up");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("note_count");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("nb_order");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("linked_update_count");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("contact");
            sb.append(" TEXT,");
            sb.append("user_last_updated");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("published_to_business");
            sb.append(" INTEGER DEFAULT 0);");
            database.execSQL(sb.toString());
            String indexName = tableName + "_notebook_guid";
            database.execSQL("DROP INDEX IF EXISTS " + indexName);
            StringBuilder indexSql = new StringBuilder();
            indexSql.append("CREATE INDEX IF NOT EXISTS ");
            indexSql.append(indexName);
            indexSql.append(" ON ");
            indexSql.append(tableName);
            indexSql.append(" (");
            indexSql.append("notebook_guid");
            indexSql.append(");");
            database.execSQL(indexSql.toString());
        } else if (version == 110) {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE IF NOT EXISTS ");
            sb.append(tableName);
            sb.append(" (");
            sb.append("guid");
            sb.append(" VARCHAR(36) PRIMARY KEY,");
            sb.append("usn");
            sb.append(" INTEGER NOT NULL,");
            sb.append("share_name");
            sb.append(" TEXT,");
            sb.append("user_name");
            sb.append(" TEXT,");
            sb.append("shard_id");
            sb.append(" TEXT,");
            sb.append("share_key");
            sb.append(" TEXT,");
            sb.append("uri");
            sb.append(" TEXT,");
            sb.append("uploaded");
            sb.append(" INTEGER NOT NULL,");
            sb.append("sync_mode");
            sb.append(" INTEGER NOT NULL,");
            sb.append("notebook_guid");
            sb.append(" VARCHAR(36),");
            sb.append("notestore_url");
            sb.append(" TEXT,");
            sb.append("web_prefix_url");
            sb.append(" TEXT,");
            sb.append("stack");
            sb.append(" VARCHAR(100),");
            sb.append("dirty");
            sb.append(" INTEGER,");
            sb.append("permissions");
            sb.append(" INTEGER,");
            sb.append("business_id");
            sb.append(" INTEGER,");
            sb.append("subscription_settings");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("are_subscription_settings_dirty");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("share_id");
            sb.append(" INTEGER,");
            sb.append("user_id");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("needs_catch_up");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("note_count");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("nb_order");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("linked_update_count");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("contact");
            sb.append(" TEXT,");
            sb.append("user_last_updated");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("published_to_business");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("share_name_dirty");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("stack_dirty");
            sb.append(" INTEGER DEFAULT 0);");
            database.execSQL(sb.toString());
            String indexName = tableName + "_notebook_guid";
            database.execSQL("DROP INDEX IF EXISTS " + indexName);
            StringBuilder indexSql = new StringBuilder();
            indexSql.append("CREATE INDEX IF NOT EXISTS ");
            indexSql.append(indexName);
            indexSql.append(" ON ");
            indexSql.append(tableName);
            indexSql.append(" (");
            indexSql.append("notebook_guid");
            indexSql.append(");");
            database.execSQL(indexSql.toString());
        } else if (version == 112) {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE IF NOT EXISTS ");
            sb.append(tableName);
            sb.append(" (");
            sb.append("guid");
            sb.append(" VARCHAR(36) PRIMARY KEY,");
            sb.append("usn");
            sb.append(" INTEGER NOT NULL,");
            sb.append("share_name");
            sb.append(" TEXT,");
            sb.append("user_name");
            sb.append(" TEXT,");
            sb.append("shard_id");
            sb.append(" TEXT,");
            sb.append("share_key");
            sb.append(" TEXT,");
            sb.append("uri");
            sb.append(" TEXT,");
            sb.append("uploaded");
            sb.append(" INTEGER NOT NULL,");
            sb.append("sync_mode");
            sb.append(" INTEGER NOT NULL,");
            sb.append("notebook_guid");
            sb.append(" VARCHAR(36),");
            sb.append("notestore_url");
            sb.append(" TEXT,");
            sb.append("web_prefix_url");
            sb.append(" TEXT,");
            sb.append("stack");
            sb.append(" VARCHAR(100),");
            sb.append("dirty");
            sb.append(" INTEGER,");
            sb.append("permissions");
            sb.append(" INTEGER,");
            sb.append("business_id");
            sb.append(" INTEGER,");
            sb.append("subscription_settings");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("are_subscription_settings_dirty");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("share_id");
            sb.append(" INTEGER,");
            sb.append("user_id");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("needs_catch_up");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("note_count");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("nb_order");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("linked_update_count");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("contact");
            sb.append(" TEXT,");
            sb.append("user_last_updated");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("published_to_business");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("share_name_dirty");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("stack_dirty");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("downloaded");
            sb.append(" INTEGER DEFAULT 0);");
            database.execSQL(sb.toString());
            String indexName = new StringBuilder(tableName).append("_").append("notebook_guid").toString();
            database.execSQL("DROP INDEX IF EXISTS " + indexName);
            StringBuilder indexSql = new StringBuilder();
            indexSql.append("CREATE INDEX IF NOT EXISTS ");
            indexSql.append(indexName);
            indexSql.append(" ON ");
            indexSql.append(tableName);
            indexSql.append(" (");
            indexSql.append("notebook_guid");
            indexSql.append(");");
            database.execSQL(indexSql.toString());
        } else if (version == 118) {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE IF NOT EXISTS ");
            sb.append(tableName);
            sb.append(" (");
            sb.append("guid");
            sb.append(" VARCHAR(36) PRIMARY KEY,");
            sb.append("usn");
            sb.append(" INTEGER NOT NULL,");
            sb.append("share_name");
            sb.append(" TEXT,");
            sb.append("user_name");
            sb.append(" TEXT,");
            sb.append("shard_id");
            sb.append(" TEXT,");
            sb.append("share_key");
            sb.append(" TEXT,");
            sb.append("uri");
            sb.append(" TEXT,");
            sb.append("uploaded");
            sb.append(" INTEGER NOT NULL,");
            sb.append("sync_mode");
            sb.append(" INTEGER NOT NULL,");
            sb.append("notebook_guid");
            sb.append(" VARCHAR(36),");
            sb.append("notestore_url");
            sb.append(" TEXT,");
            sb.append("web_prefix_url");
            sb.append(" TEXT,");
            sb.append("stack");
            sb.append(" VARCHAR(100),");
            sb.append("dirty");
            sb.append(" INTEGER,");
            sb.append("permissions");
            sb.append(" INTEGER,");
            sb.append("business_id");
            sb.append(" INTEGER,");
            sb.append("subscription_settings");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("are_subscription_settings_dirty");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("share_id");
            sb.append(" INTEGER,");
            sb.append("user_id");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("needs_catch_up");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("note_count");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("nb_order");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("linked_update_count");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("contact");
            sb.append(" TEXT,");
            sb.append("user_last_updated");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("published_to_business");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("share_name_dirty");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("stack_dirty");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("downloaded");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("name_string_group");
            sb.append(" TEXT,");
            sb.append("name_num_val");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("stack_string_group");
            sb.append(" TEXT, ");
            sb.append("stack_num_val");
            sb.append(" INTEGER DEFAULT 0);");
            database.execSQL(sb.toString());
        } else if (version == 122) {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE IF NOT EXISTS ");
            sb.append(tableName);
            sb.append(" (");
            sb.append("guid");
            sb.append(" VARCHAR(36) PRIMARY KEY,");
            sb.append("usn");
            sb.append(" INTEGER NOT NULL,");
            sb.append("share_name");
            sb.append(" TEXT,");
            sb.append("user_name");
            sb.append(" TEXT,");
            sb.append("shard_id");
            sb.append(" TEXT,");
            sb.append("share_key");
            sb.append(" TEXT,");
            sb.append("uri");
            sb.append(" TEXT,");
            sb.append("uploaded");
            sb.append(" INTEGER NOT NULL,");
            sb.append("sync_mode");
            sb.append(" INTEGER NOT NULL,");
            sb.append("notebook_guid");
            sb.append(" VARCHAR(36),");
            sb.append("notestore_url");
            sb.append(" TEXT,");
            sb.append("web_prefix_url");
            sb.append(" TEXT,");
            sb.append("stack");
            sb.append(" VARCHAR(100),");
            sb.append("dirty");
            sb.append(" INTEGER,");
            sb.append("permissions");
            sb.append(" INTEGER,");
            sb.append("business_id");
            sb.append(" INTEGER,");
            sb.append("subscription_settings");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("are_subscription_settings_dirty");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("share_id");
            sb.append(" INTEGER,");
            sb.append("user_id");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("needs_catch_up");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("note_count");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("nb_order");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("linked_update_count");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("contact");
            sb.append(" TEXT,");
            sb.append("user_last_updated");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("published_to_business");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("share_name_dirty");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("stack_dirty");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("downloaded");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("name_string_group");
            sb.append(" TEXT,");
            sb.append("name_num_val");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("stack_string_group");
            sb.append(" TEXT, ");
            sb.append("stack_num_val");
            sb.append(" INTEGER DEFAULT 0, ");
            sb.append("remote_source");
            sb.append(" INTEGER NOT NULL, ");
            sb.append("notebook_usn");
            sb.append(" INTEGER DEFAULT 0, ");
            sb.append("service_created");
            sb.append(" INTEGER DEFAULT 0, ");
            sb.append("service_updated");
            sb.append(" INTEGER DEFAULT 0);");
            database.execSQL(sb.toString());
        } else if (version != 123) {
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE IF NOT EXISTS ");
            sb.append(tableName);
            sb.append(" (");
            sb.append("guid");
            sb.append(" VARCHAR(36) PRIMARY KEY,");
            sb.append("usn");
            sb.append(" INTEGER NOT NULL,");
            sb.append("share_name");
            sb.append(" TEXT,");
            sb.append("user_name");
            sb.append(" TEXT,");
            sb.append("shard_id");
            sb.append(" TEXT,");
            sb.append("share_key");
            sb.append(" TEXT,");
            sb.append("uri");
            sb.append(" TEXT,");
            sb.append("uploaded");
            sb.append(" INTEGER NOT NULL,");
            sb.append("sync_mode");
            sb.append(" INTEGER NOT NULL,");
            sb.append("notebook_guid");
            sb.append(" VARCHAR(36),");
            sb.append("notestore_url");
            sb.append(" TEXT,");
            sb.append("web_prefix_url");
            sb.append(" TEXT,");
            sb.append("stack");
            sb.append(" VARCHAR(100),");
            sb.append("dirty");
            sb.append(" INTEGER,");
            sb.append("permissions");
            sb.append(" INTEGER,");
            sb.append("business_id");
            sb.append(" INTEGER,");
            sb.append("subscription_settings");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("are_subscription_settings_dirty");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("share_id");
            sb.append(" INTEGER,");
            sb.append("user_id");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("needs_catch_up");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("note_count");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("nb_order");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("linked_update_count");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("contact");
            sb.append(" TEXT,");
            sb.append("user_last_updated");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("published_to_business");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("share_name_dirty");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("stack_dirty");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("downloaded");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("name_string_group");
            sb.append(" TEXT,");
            sb.append("name_num_val");
            sb.append(" INTEGER DEFAULT 0,");
            sb.append("stack_string_group");
            sb.append(" TEXT, ");
            sb.append("stack_num_val");
            sb.append(" INTEGER DEFAULT 0, ");
            sb.append("remote_source");
            sb.append(" INTEGER NOT NULL, ");
            sb.append("notebook_usn");
            sb.append(" INTEGER DEFAULT 0, ");
            sb.append("service_created");
            sb.append(" INTEGER DEFAULT 0, ");
            sb.append("service_updated");
            sb.append(" INTEGER DEFAULT 0, ");
            sb.append("workspace_association_dirty");
            sb.append(" INTEGER DEFAULT 0);");
            database.execSQL(sb.toString());
        }
    }
}
