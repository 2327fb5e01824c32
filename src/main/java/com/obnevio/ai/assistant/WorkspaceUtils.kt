/*
 * Collects static helpers: a GUID length check, a mapping from one workspace cursor row to a
 * WorkspaceModel, and a way to attach a throttled click listener to a view. Each helper is
 * @JvmStatic, so Java callers can reach them as plain static methods.
 */
package com.obnevio.ai.assistant

import android.database.Cursor
import android.view.View
import com.evernote.client.NotebookRestrictionsMapper
import com.obnevio.utils.ThrottledClickListener
import app.model3.WorkspaceModel
import workspace.WorkspaceType

object WorkspaceUtils {
    /**
     * Only the length is checked, from 1 to 36 characters; any content of that length passes.
     */
    @JvmStatic
    fun isValidGuid(guid: String): Boolean = guid.isNotEmpty() && guid.length <= MAX_GUID_LENGTH

    @JvmStatic
    fun workspaceFromCursor(c: Cursor): WorkspaceModel {
        // Columns are looked up by name on the current row, so the cursor must already sit on a
        // row that has all of them. The two restriction ints are decoded into their model types,
        // and is_dirty counts as true only when it equals 1.
        return WorkspaceModel(
            c.getString(c.getColumnIndex("guid")),
            c.getInt(c.getColumnIndex("contact_id")),
            c.getString(c.getColumnIndex("name")),
            c.getString(c.getColumnIndex("backing_notebook_guid")),
            c.getLong(c.getColumnIndex("service_created")),
            c.getLong(c.getColumnIndex("service_updated")),
            c.getInt(c.getColumnIndex("user_id")),
            c.getInt(c.getColumnIndex("usn")),
            c.getInt(c.getColumnIndex("sharing_update_counter")),
            NotebookRestrictionsMapper.decodeRestrictions(c.getInt(c.getColumnIndex("workspace_restrictions"))),
            com.evernote.data.restrictions.NotebookRestrictionsUtil.fromInt(c.getInt(c.getColumnIndex("notebook_restrictions"))),
            isDirty = c.getInt(c.getColumnIndex("is_dirty")) == 1,
            descriptionText = c.getString(c.getColumnIndex("description_text")),
            workspaceType = WorkspaceType.findByValue(c.getInt(c.getColumnIndex("workspace_type")))
        )
    }

    /**
     * For example, with 500 ms passed in, flag 3 gives 3000 ms and flag 2 gives 500 ms, because
     * only the lowest bit is tested.
     */
    @JvmStatic
    fun View.setDebouncedClickListener(
        intervalMillisecond: Long,
        consumer: (View) -> Unit,
        flag: Int
    ) {
        // flag 最低位置位时使用默认的 3000ms 间隔
        val interval = if ((flag and 1) != 0) {
            3000L
        } else {
            intervalMillisecond
        }
        setOnClickListener(ThrottledClickListener(interval, consumer))
    }
    private const val MAX_GUID_LENGTH = 36
}
