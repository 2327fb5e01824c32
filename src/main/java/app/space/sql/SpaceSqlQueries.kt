/*
 * Supplies raw SQLite query text for shared spaces: their members, notebooks and notes. A few
 * builders splice an escaped GUID or an integer straight into the SQL, while the others return
 * fixed strings with ? placeholders that the caller must bind in order. The fixed strings are made
 * once, when the companion loads, by filling %s slots in shared templates with optional filters,
 * so each active variant differs from its plain twin only by extra is_active conditions and so
 * extra placeholders. One shared instance is reached through the companion.
 */
package app.space.sql

import android.database.DatabaseUtils

class SpaceSqlQueries private constructor() {

    /**
     * sqlEscapeString quotes the GUID and doubles any single quote in it, so ab'c becomes 'ab''c';
     * only members with is_active=1 are counted, each user once.
     */
    fun buildSpaceMemberCountSql(spaceGuid: String): String {
        return "SELECT COUNT(DISTINCT user_id) FROM co_space_member WHERE space_id=" + DatabaseUtils.sqlEscapeString(spaceGuid) + " AND is_active=1;"
    }

    /**
     * The integer is written between single quotes, so user 42 gives user_id='42'.
     */
    fun buildMemberUserNameSql(userId: Int): String {
        return "SELECT user_name FROM co_space_member WHERE user_id='" + userId + "';"
    }

    /**
     * Builds the same SQL as buildMemberUserNameSql.
     */
    fun buildMemberUserNameByIdSql(userId: Int): String {
        return "SELECT user_name FROM co_space_member WHERE user_id='" + userId + "';"
    }

    /**
     * Counts distinct active notebook GUIDs in a space, quoting the GUID the same way as the
     * member count.
     */
    fun buildNotebookCountSql(spaceGuid: String): String {
        return "SELECT COUNT(DISTINCT guid) FROM co_space_notebook WHERE space_id=" + DatabaseUtils.sqlEscapeString(spaceGuid) + " AND is_active=1;"
    }

    /**
     * Binds one argument, the space id; each row gives a notebook GUID with its note count,
     * skipping notes with a null or empty notebook GUID.
     */
    fun getNoteCountsByNotebook(): String {
        return Companion.NOTE_COUNTS_BY_NOTEBOOK
    }

    /**
     * Binds two arguments: space id, then the is_active value.
     */
    fun getNoteCountsByNotebookActive(): String {
        return Companion.NOTE_COUNTS_BY_NOTEBOOK_ACTIVE
    }

    /**
     * Binds only the space id and returns every notebook of the space, whatever its is_active
     * value.
     */
    fun getNotebooksInSpace(): String {
        return Companion.NOTEBOOKS_IN_SPACE
    }

    /**
     * Binds the space id, then the is_active value.
     */
    fun getNotebooksInSpaceActive(): String {
        return Companion.NOTEBOOKS_IN_SPACE_ACTIVE
    }

    /**
     * Binds one argument, the notebook GUID.
     */
    fun getNotebookNotesQuery(): String {
        return Companion.NOTEBOOK_NOTES_QUERY
    }

    /**
     * Binds the notebook GUID, then the note is_active value.
     */
    fun getNotebookNotesActiveQuery(): String {
        return Companion.NOTEBOOK_NOTES_ACTIVE_QUERY
    }

    /**
     * Binds the space id, then the is_active value that picks the notebooks whose notes are left
     * out.
     */
    fun getSpaceNotesQuery(): String {
        return Companion.SPACE_NOTES_QUERY
    }

    /**
     * Binds three arguments in order: space id, note is_active, then notebook is_active.
     */
    fun getSpaceActiveNotesQuery(): String {
        return Companion.SPACE_ACTIVE_NOTES_QUERY
    }

    companion object {
        /**
         * Sole instance; the private constructor keeps other code from making more.
         */
        @JvmField
        val instance = SpaceSqlQueries()

        /**
         * Filling the %s slot gives WHERE co_space_note.space_id=? AND co_space_note.is_active=?,
         * so the space id binds first and the active flag second. The inner JOIN with notes drops
         * space notes that have no notes row.
         */
        private val NOTE_COUNTS_BY_NOTEBOOK_ACTIVE =
            "SELECT co_space_note.space_notebook_guid, COUNT(DISTINCT co_space_note.guid) AS notebook_note_count FROM co_space_note JOIN notes ON co_space_note.guid=notes.guid WHERE co_space_note.space_id=? %s AND co_space_note.space_notebook_guid IS NOT NULL AND co_space_note.space_notebook_guid <> ''GROUP BY co_space_note.space_notebook_guid;"
                .format(*arrayOf("AND co_space_note.is_active=?"))

        /**
         * The empty filter leaves a single placeholder, for the space id.
         */
        private val NOTE_COUNTS_BY_NOTEBOOK =
            "SELECT co_space_note.space_notebook_guid, COUNT(DISTINCT co_space_note.guid) AS notebook_note_count FROM co_space_note JOIN notes ON co_space_note.guid=notes.guid WHERE co_space_note.space_id=? %s AND co_space_note.space_notebook_guid IS NOT NULL AND co_space_note.space_notebook_guid <> ''GROUP BY co_space_note.space_notebook_guid;"
                .format(*arrayOf(""))

        /**
         * Each notebook row carries its space name and the count of distinct members of its space;
         * the LEFT JOINs keep a notebook whose space or member rows are missing, with a null name
         * and a count of 0.
         */
        private val NOTEBOOKS_IN_SPACE_ACTIVE =
            "SELECT co_space_notebook.guid AS notebook_guid, co_space_notebook.space_id AS notebook_space_id, co_space_notebook.name AS notebook_name, co_space_notebook.update_time AS notebook_update_time, co_space_notebook.create_time AS notebook_create_time, co_space_notebook.has_outer AS notebook_has_outer, co_space_notebook.create_user_id, co_space_notebook.update_user_id, co_space.name AS note_space_name, COUNT(DISTINCT co_space_member.user_id) AS notebook_member_count FROM co_space_notebook LEFT JOIN co_space ON co_space_notebook.space_id=co_space.guid LEFT JOIN co_space_member ON co_space_notebook.space_id=co_space_member.space_id WHERE co_space_notebook.space_id=? %s GROUP BY co_space_notebook.guid;"
                .format(*arrayOf("AND co_space_notebook.is_active=?"))

        /**
         * Same columns as NOTEBOOKS_IN_SPACE_ACTIVE, without the active filter.
         */
        private val NOTEBOOKS_IN_SPACE =
            "SELECT co_space_notebook.guid AS notebook_guid, co_space_notebook.space_id AS notebook_space_id, co_space_notebook.name AS notebook_name, co_space_notebook.update_time AS notebook_update_time, co_space_notebook.create_time AS notebook_create_time, co_space_notebook.has_outer AS notebook_has_outer, co_space_notebook.create_user_id, co_space_notebook.update_user_id, co_space.name AS note_space_name, COUNT(DISTINCT co_space_member.user_id) AS notebook_member_count FROM co_space_notebook LEFT JOIN co_space ON co_space_notebook.space_id=co_space.guid LEFT JOIN co_space_member ON co_space_notebook.space_id=co_space_member.space_id WHERE co_space_notebook.space_id=? %s GROUP BY co_space_notebook.guid;"
                .format(*arrayOf(""))

        /**
         * Template slots are the column matched by the first ?, a note active filter and a
         * notebook filter. Here the notebook filter keeps only notes whose notebook GUID is null,
         * empty, or not an active-flagged notebook, so notes filed in such notebooks are left out.
         * total_user_count adds outer_user_count to the space's distinct member count, and GROUP
         * BY yields one row per note even when several member or resource rows join.
         */
        private val SPACE_ACTIVE_NOTES_QUERY =
            "SELECT co_space_note.guid AS note_guid, co_space_note.space_id AS note_space_guid, co_space_note.has_outer_user AS has_outer_user, co_space_note.outer_user_count+COUNT(DISTINCT co_space_member.user_id) AS total_user_count, co_space.name AS note_space_name, notes.title AS note_title,notes.created AS note_create_time, notes.updated AS note_update_time, notes.dirty AS note_status, notes.state_mask AS note_status_mask, notes.task_due_date AS reminder_due_date, notes.task_complete_date AS reminder_complete_date, notes.task_date AS reminder_order, snippets_table.mime_type AS note_mime_type, snippets_table.snippet AS note_snippet, snippets_table.note_mime_types AS note_combined_mime_type, snippets_table.res_count AS note_res_count, resources.guid AS note_resource_id, resources.usn AS note_resource_usn FROM co_space_note JOIN notes ON notes.guid=co_space_note.guid LEFT JOIN co_space ON co_space_note.space_id=co_space.guid LEFT JOIN co_space_member ON co_space.guid=co_space_member.space_id LEFT JOIN snippets_table ON snippets_table.note_guid=co_space_note.guid LEFT JOIN resources ON resources.note_guid=co_space_note.guid AND resources.mime=note_mime_type WHERE %s=? %s %s GROUP BY co_space_note.guid;"
                .format(*arrayOf("co_space_note.space_id", "AND co_space_note.is_active=?", "AND (co_space_note.space_notebook_guid IS NULL OR co_space_note.space_notebook_guid='' OR co_space_note.space_notebook_guid NOT IN (SELECT co_space_notebook.guid FROM co_space_notebook WHERE co_space_note.space_notebook_guid=co_space_notebook.guid AND co_space_notebook.is_active=?))"))

        /**
         * Like SPACE_ACTIVE_NOTES_QUERY without the note is_active filter, leaving two
         * placeholders: space id, then notebook is_active.
         */
        private val SPACE_NOTES_QUERY =
            "SELECT co_space_note.guid AS note_guid, co_space_note.space_id AS note_space_guid, co_space_note.has_outer_user AS has_outer_user, co_space_note.outer_user_count+COUNT(DISTINCT co_space_member.user_id) AS total_user_count, co_space.name AS note_space_name, notes.title AS note_title,notes.created AS note_create_time, notes.updated AS note_update_time, notes.dirty AS note_status, notes.state_mask AS note_status_mask, notes.task_due_date AS reminder_due_date, notes.task_complete_date AS reminder_complete_date, notes.task_date AS reminder_order, snippets_table.mime_type AS note_mime_type, snippets_table.snippet AS note_snippet, snippets_table.note_mime_types AS note_combined_mime_type, snippets_table.res_count AS note_res_count, resources.guid AS note_resource_id, resources.usn AS note_resource_usn FROM co_space_note JOIN notes ON notes.guid=co_space_note.guid LEFT JOIN co_space ON co_space_note.space_id=co_space.guid LEFT JOIN co_space_member ON co_space.guid=co_space_member.space_id LEFT JOIN snippets_table ON snippets_table.note_guid=co_space_note.guid LEFT JOIN resources ON resources.note_guid=co_space_note.guid AND resources.mime=note_mime_type WHERE %s=? %s %s GROUP BY co_space_note.guid;"
                .format(*arrayOf("co_space_note.space_id", "", "AND (co_space_note.space_notebook_guid IS NULL OR co_space_note.space_notebook_guid='' OR co_space_note.space_notebook_guid NOT IN (SELECT co_space_notebook.guid FROM co_space_notebook WHERE co_space_note.space_notebook_guid=co_space_notebook.guid AND co_space_notebook.is_active=?))"))

        /**
         * The first slot becomes co_space_note.space_notebook_guid, so the query lists one
         * notebook's notes with no notebook filter.
         */
        private val NOTEBOOK_NOTES_ACTIVE_QUERY =
            "SELECT co_space_note.guid AS note_guid, co_space_note.space_id AS note_space_guid, co_space_note.has_outer_user AS has_outer_user, co_space_note.outer_user_count+COUNT(DISTINCT co_space_member.user_id) AS total_user_count, co_space.name AS note_space_name, notes.title AS note_title,notes.created AS note_create_time, notes.updated AS note_update_time, notes.dirty AS note_status, notes.state_mask AS note_status_mask, notes.task_due_date AS reminder_due_date, notes.task_complete_date AS reminder_complete_date, notes.task_date AS reminder_order, snippets_table.mime_type AS note_mime_type, snippets_table.snippet AS note_snippet, snippets_table.note_mime_types AS note_combined_mime_type, snippets_table.res_count AS note_res_count, resources.guid AS note_resource_id, resources.usn AS note_resource_usn FROM co_space_note JOIN notes ON notes.guid=co_space_note.guid LEFT JOIN co_space ON co_space_note.space_id=co_space.guid LEFT JOIN co_space_member ON co_space.guid=co_space_member.space_id LEFT JOIN snippets_table ON snippets_table.note_guid=co_space_note.guid LEFT JOIN resources ON resources.note_guid=co_space_note.guid AND resources.mime=note_mime_type WHERE %s=? %s %s GROUP BY co_space_note.guid;"
                .format(*arrayOf("co_space_note.space_notebook_guid", "AND co_space_note.is_active=?", ""))

        /**
         * The notebook GUID is the only placeholder; notes of any active state are listed.
         */
        private val NOTEBOOK_NOTES_QUERY =
            "SELECT co_space_note.guid AS note_guid, co_space_note.space_id AS note_space_guid, co_space_note.has_outer_user AS has_outer_user, co_space_note.outer_user_count+COUNT(DISTINCT co_space_member.user_id) AS total_user_count, co_space.name AS note_space_name, notes.title AS note_title,notes.created AS note_create_time, notes.updated AS note_update_time, notes.dirty AS note_status, notes.state_mask AS note_status_mask, notes.task_due_date AS reminder_due_date, notes.task_complete_date AS reminder_complete_date, notes.task_date AS reminder_order, snippets_table.mime_type AS note_mime_type, snippets_table.snippet AS note_snippet, snippets_table.note_mime_types AS note_combined_mime_type, snippets_table.res_count AS note_res_count, resources.guid AS note_resource_id, resources.usn AS note_resource_usn FROM co_space_note JOIN notes ON notes.guid=co_space_note.guid LEFT JOIN co_space ON co_space_note.space_id=co_space.guid LEFT JOIN co_space_member ON co_space.guid=co_space_member.space_id LEFT JOIN snippets_table ON snippets_table.note_guid=co_space_note.guid LEFT JOIN resources ON resources.note_guid=co_space_note.guid AND resources.mime=note_mime_type WHERE %s=? %s %s GROUP BY co_space_note.guid;"
                .format(*arrayOf("co_space_note.space_notebook_guid", "", ""))
    }
}
