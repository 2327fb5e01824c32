/*
 * Holds a notebook's fields as mutable, nullable properties that all default to null, so an empty
 * instance can be created and filled in later.
 */
package app.model3

/**
 * Equality, hashing and copy cover all twenty-two properties, since every one sits in the primary
 * constructor.
 */
data class NotebookModel(
    var guid: String? = null,
    var isRemote: Boolean? = null,
    var remoteGuid: String? = null,
    var name: String? = null,
    var usn: Int? = null,
    var dirty: Boolean? = null,
    var stack: String? = null,
    var offline: Boolean? = null,
    var published: Boolean? = null,
    var publishedUri: String? = null,
    var publishedDescription: String? = null,
    var noteCount: Int? = null,
    var nbOrder: Long? = null,
    var deleted: Boolean? = null,
    var size: Int? = null,
    var downloaded: Boolean? = null,
    var syncMode: Int? = null,
    var permissions: Int? = null,
    var nameStringGroup: String? = null,
    var nameNumVal: Int? = null,
    var stackStringGroup: String? = null,
    var stackNumVal: Int? = null
)
