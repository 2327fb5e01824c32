/*
 * Holds one workspace row and converts it two ways: into ContentValues keyed by snake_case column
 * names for database writes, and into a NotebookRecord. Nullable properties are written only when
 * set, so a partly filled model yields only the keys it has.
 */
package app.model3

import android.content.ContentValues
import workspace.NotebookRecord
import workspace.WorkspaceRestrictions as NotebookRestrictions
import workspace.WorkspaceType
import com.evernote.data.restrictions.NotebookRestrictionsUtil
import com.evernote.client.NotebookRestrictionsMapper

/**
 * workspaceRestrictions uses the workspace restrictions type imported under the alias
 * NotebookRestrictions, while notebookRestrictions is the unrelated
 * app.image.NotebookRestrictions, named in full because the alias takes the short name.
 */
data class WorkspaceModel(
    val guid: String,
    val contactId: Int? = null,
    var name: String? = null,
    var backingNotebookGuid: String? = null,
    private val serviceCreated: Long? = null,
    private val serviceUpdated: Long? = null,
    val userId: Int? = null,
    val usn: Int,
    private val sharingUpdateCounter: Int? = null,
    val workspaceRestrictions: NotebookRestrictions? = null,
    private val notebookRestrictions: app.image.NotebookRestrictions? = null,
    var workspaceUpdateCount: Int? = null,
    var needsCatchUp: Boolean? = null,
    var isDirty: Boolean = false,
    var descriptionText: String? = null,
    var workspaceType: WorkspaceType? = null
) {

    /**
     * guid, usn and is_dirty are always put, and every other column only when its property is
     * non-null, so a null adds no key rather than an explicit SQL NULL; a model with just guid and
     * usn yields three entries.
     */
    fun toContentValues(): ContentValues {
        val values = ContentValues()
        values.put("guid", guid)
        contactId?.run { values.put("contact_id", this) }
        name?.run { values.put("name", this) }
        backingNotebookGuid?.run { values.put("backing_notebook_guid", this) }
        serviceCreated?.run { values.put("service_created", this) }
        serviceUpdated?.run { values.put("service_updated", this) }
        userId?.run { values.put("user_id", this) }

        values.put("usn", this.usn)
        sharingUpdateCounter?.run { values.put("sharing_update_counter", this) }
        workspaceRestrictions?.run { values.put("workspace_restrictions", NotebookRestrictionsMapper.encodeRestrictions(this)) }
        notebookRestrictions?.run { values.put("notebook_restrictions", NotebookRestrictionsUtil.toInt(this)) }
        workspaceUpdateCount?.run { values.put("workspace_update_count", this) }
        needsCatchUp?.run { values.put("needs_catch_up", this) }
        descriptionText?.run { values.put("description_text", this) }
        workspaceType?.run { values.put("workspace_type", this.value) }
        values.put("is_dirty", this.isDirty)
        return values
    }

    /**
     * Copies only guid, name, description text and workspace type; ids, counters, restrictions and
     * flags are not carried over, and null fields leave their setters uncalled.
     */
    fun toWorkspace(): NotebookRecord {
        return NotebookRecord().also {
            it.setGuid(guid)
            name?.run(it::setName)
            descriptionText?.run(it::setDescriptionText)
            workspaceType?.run(it::setWorkspaceType)
        }
    }
}
