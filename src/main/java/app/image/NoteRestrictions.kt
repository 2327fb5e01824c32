package app.image

import java.io.Serializable

/**
 * What the user may not do to a note: each flag set forbids one kind of change. A new object
 * forbids nothing. Compared by value, so a note's restrictions from the service can be checked
 * against the stored ones; Serializable, as a note travels in parcels with it.
 */
data class NoteRestrictions(
    var isNoUpdateTitle: Boolean = false,
    var isNoUpdateContent: Boolean = false,
    var isNoEmail: Boolean = false,
    var isNoShare: Boolean = false,
    var isNoSharePublicly: Boolean = false
) : Serializable
