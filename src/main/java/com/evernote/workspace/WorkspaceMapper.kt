/*
 * Builds a workspace model from the row the cursor is currently on, looking up each column by
 * name. The cursor must already sit on a row, since fromCursor never moves it. Integer columns are
 * decoded into restriction objects, a dirty flag and a workspace type before everything goes into
 * the model's constructor.
 */
package com.evernote.workspace

import android.database.Cursor
import com.evernote.client.NotebookRestrictionsMapper
import com.evernote.data.restrictions.NotebookRestrictionsUtil
import workspace.WorkspaceType
import app.model3.WorkspaceModel as Workspace

object WorkspaceMapper {

    /**
     * JvmStatic lets Java callers write WorkspaceMapper.fromCursor without going through INSTANCE.
     */
    @JvmStatic
    fun fromCursor(cursor: Cursor): Workspace {

        val guid = cursor.getString(cursor.getColumnIndex("guid"))
        val contactId = cursor.getInt(cursor.getColumnIndex("contact_id"))
        val name = cursor.getString(cursor.getColumnIndex("name"))
        val backingNotebookGuid = cursor.getString(cursor.getColumnIndex("backing_notebook_guid"))
        val serviceCreated = cursor.getLong(cursor.getColumnIndex("service_created"))
        val serviceUpdated = cursor.getLong(cursor.getColumnIndex("service_updated"))
        val userId = cursor.getInt(cursor.getColumnIndex("user_id"))
        val usn = cursor.getInt(cursor.getColumnIndex("usn"))
        val sharingUpdateCounter = cursor.getInt(cursor.getColumnIndex("sharing_update_counter"))
        // Each set of restrictions is stored as one integer column, and the two are decoded by
        // different helpers.
        val workspaceRestrictions = NotebookRestrictionsMapper.decodeRestrictions(cursor.getInt(cursor.getColumnIndex("workspace_restrictions")))
        val notebookRestrictions = NotebookRestrictionsUtil.fromInt(cursor.getInt(cursor.getColumnIndex("notebook_restrictions")))
        // Only a stored value of exactly 1 counts as dirty, so 0 or any other number gives false.
        val isDirty = cursor.getInt(cursor.getColumnIndex("is_dirty")) == 1
        val descriptionText = cursor.getString(cursor.getColumnIndex("description_text"))
        val workspaceType = WorkspaceType.findByValue(cursor.getInt(cursor.getColumnIndex("workspace_type")))


        // Arguments are positional, so their order must match the model's constructor; the two
        // nulls fill the twelfth and thirteenth parameters, which no column here supplies.
        return Workspace(guid, contactId, name, backingNotebookGuid, serviceCreated, serviceUpdated,
                userId, usn, sharingUpdateCounter, workspaceRestrictions, notebookRestrictions, null, null,
                isDirty, descriptionText, workspaceType)
    }

}
