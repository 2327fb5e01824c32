/*
 * Carries a notebook's business-publish state as a presenter list item whose item type is fixed at
 * 1 and whose value is always Unit.
 */
package com.evernote.sharing

import app.image.NotebookPermissionType

data class BusinessPublishItem(
    val businessName: String,
    val isPublished: Boolean,
    val sharedPrivilegeLevel: NotebookPermissionType?,
    val notebookDesc: String?,
    val canPublishToBusiness: Boolean
) : NewSharingPresenter.PublishItem {
    override val value: Any
        get() = Unit
    override val itemType: Int
        get() = 1
}
